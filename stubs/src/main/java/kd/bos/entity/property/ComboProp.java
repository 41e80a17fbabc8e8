/* Stand-in for the host platform: a drop-down field whose value is one of its items' codes; unset, it holds the platform's blank " ". */
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ValueMapItem;

public class ComboProp extends FieldProp {
    private static final long serialVersionUID = 1L;
    private final List<ValueMapItem> comboItems = new ArrayList<>();

    public List<ValueMapItem> getComboItems() {
        return comboItems;
    }

    /** The display name of the item whose value is given, or null. */
    public String getItemByName(String value) {
        for (ValueMapItem item : comboItems) {
            if (item.getValue().equals(value)) {
                return item.getName() == null ? null : item.getName().getLocaleValue();
            }
        }
        return null;
    }

    @Override
    public Object getDefaultValue() {
        return getDefValue() == null ? " " : getDefValue();
    }

    @Override
    public Object convert(Object value) {
        return value == null || value instanceof String ? value : String.valueOf(value);
    }
}
