/* Stand-in for the maker's payroll common module: the ids a user may see, or permission over all ids. */
package kd.sdk.swc.common.perm;

import java.util.Collections;
import java.util.Set;

public interface HasPermIdResult {

    /** True when the user may see every id; by default the permitted ids decide. */
    default boolean hasAllIdPerm() {
        return false;
    }

    /** The permitted ids; by default none. */
    default Set<Long> getHasPermIds() {
        return Collections.emptySet();
    }
}
