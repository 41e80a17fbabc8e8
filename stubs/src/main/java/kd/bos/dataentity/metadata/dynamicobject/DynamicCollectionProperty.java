/* Stand-in for the host platform: a property holding a collection of rows of an item type. */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.ICollectionProperty;

public class DynamicCollectionProperty extends DynamicProperty implements ICollectionProperty {
    private static final long serialVersionUID = 1L;
    public transient DynamicObjectType _collectionItemPropertyType;

    public DynamicObjectType getDynamicCollectionItemPropertyType() {
        return _collectionItemPropertyType;
    }

    public DynamicObjectType getItemType() {
        return _collectionItemPropertyType;
    }

    public void setItemType(DynamicObjectType itemType) {
        this._collectionItemPropertyType = itemType;
    }
}
