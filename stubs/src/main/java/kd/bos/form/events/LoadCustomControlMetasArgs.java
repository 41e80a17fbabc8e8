/* Stand-in for the host platform: the event where a form plugin adds control metadata (maps) to the form. */
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LoadCustomControlMetasArgs {
    private final List<Map<String, Object>> items = new ArrayList<>();

    public List<Map<String, Object>> getItems() {
        return items;
    }
}
