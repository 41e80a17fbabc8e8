/* Stand-in for the host platform: the rows of an entry or of a multi-reference field, a list of DynamicObject. */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private static final long serialVersionUID = 1L;
    private DynamicObjectType itemType;
    private transient Object parent;

    public DynamicObjectCollection() {
    }

    public DynamicObjectCollection(DynamicObjectType itemType, Object parent) {
        this.itemType = itemType;
        this.parent = parent;
    }

    public DynamicObjectType getDynamicObjectType() {
        return itemType;
    }

    public Object getParent() {
        return parent;
    }

    void setParent(Object parent) {
        this.parent = parent;
    }

    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(itemType);
        add(row);
        return row;
    }

    @Override
    public boolean add(DynamicObject row) {
        if (row != null) {
            row.setParent(parent);
        }
        return super.add(row);
    }

    public int getRowCount() {
        return size();
    }
}
