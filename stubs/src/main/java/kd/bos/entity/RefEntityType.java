/*
 * Stand-in for the host platform: the type of a base-data reference, a copy of the referenced entity's
 * type (same name, table and properties).
 */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class RefEntityType extends MainEntityType {
    private static final long serialVersionUID = 1L;

    public RefEntityType(String name) {
        super(name);
    }

    /** A reference type carrying every property of the given type. */
    public static RefEntityType of(DynamicObjectType type) {
        RefEntityType ref = new RefEntityType(type.getName());
        ref.setAlias(type.getAlias());
        ref.setDisplayName(type.getDisplayName());
        ref.setPrimaryKeyName(type.getPrimaryKeyName());
        ref.getProperties().addAll(type.getProperties());
        return ref;
    }

    /** The referenced entity and the fields a reference carries: "entity[field1,field2]". */
    public String getExtendName() {
        List<String> fields = new ArrayList<>();
        for (IDataEntityProperty property : getProperties()) {
            if (!(property instanceof DynamicCollectionProperty) && !property.getName().equals(getPrimaryKeyName())) {
                fields.add(property.getName());
            }
        }
        return getName() + "[" + String.join(",", fields) + "]";
    }
}
