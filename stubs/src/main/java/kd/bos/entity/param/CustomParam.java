/* Stand-in for the host platform: a request for custom system parameters, by key. */
package kd.bos.entity.param;

import java.util.LinkedHashSet;
import java.util.Set;

public class CustomParam {
    private final Set<String> searchKeySet = new LinkedHashSet<>();

    /** The keys of the parameters to read. */
    public Set<String> getSearchKeySet() {
        return searchKeySet;
    }
}
