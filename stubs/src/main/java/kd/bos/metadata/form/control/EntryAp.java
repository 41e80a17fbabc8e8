/*
 * Stand-in for the host platform: the metadata of an entry grid. Its items are the columns in order:
 * an EntryFieldAp per field, and per column group a map with its key, name, hidden flag and items.
 */
package kd.bos.metadata.form.control;

import java.util.ArrayList;
import java.util.List;

public class EntryAp {
    private String key;
    private boolean showSeq;
    private boolean showSelChexkbox;
    private final List<Object> items = new ArrayList<>();

    public void setKey(String key) {
        this.key = key;
    }

    public void setShowSeq(boolean showSeq) {
        this.showSeq = showSeq;
    }

    public void setShowSelChexkbox(boolean showSelChexkbox) {
        this.showSelChexkbox = showSelChexkbox;
    }

    public List<Object> getItems() {
        return items;
    }
}
