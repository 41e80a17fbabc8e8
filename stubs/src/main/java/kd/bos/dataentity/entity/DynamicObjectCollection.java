/* Stand-in for the host platform: the rows of an entry or of a multi-reference field, a list of DynamicObject; the parent row is not kept. */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private static final long serialVersionUID = 1L;
    private DynamicObjectType itemType;

    public DynamicObjectCollection() {
    }

    public DynamicObjectCollection(DynamicObjectType itemType, Object parent) {
        this.itemType = itemType;
    }

    public DynamicObjectType getDynamicObjectType() {
        return itemType;
    }

    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(itemType);
        add(row);
        return row;
    }

    public int getRowCount() {
        return size();
    }
}
