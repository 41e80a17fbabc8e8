/* Stand-in for the host platform: the metadata of a flex panel, holding the metadata of its child controls. */
package kd.bos.metadata.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.Style;

public class FlexPanelAp {
    private String key;
    private LocaleString width;
    private Style style;
    private final List<Object> items = new ArrayList<>();

    public void setKey(String key) {
        this.key = key;
    }

    public void setWidth(LocaleString width) {
        this.width = width;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    /** The metadata of the child controls, in order. */
    public List<Object> getItems() {
        return items;
    }
}
