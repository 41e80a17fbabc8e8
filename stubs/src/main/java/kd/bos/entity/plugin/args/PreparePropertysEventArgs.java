/* Stand-in for the host platform: the fields an operation plug-in asks to have loaded on its rows. */
package kd.bos.entity.plugin.args;

import java.util.ArrayList;
import java.util.List;

public class PreparePropertysEventArgs {
    private final List<String> fieldKeys = new ArrayList<>();

    public List<String> getFieldKeys() {
        return fieldKeys;
    }
}
