/* Stand-in for the host platform: an entity (the main entity or an entry) of a form's metadata. */
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.MulBasedataProp;

public class EntityType extends DynamicObjectType {
    private static final long serialVersionUID = 1L;

    public EntityType() {
    }

    public EntityType(String name) {
        super(name);
    }

    /** The fields of this entity itself, by name: every property except the primary key and the entries. */
    public Map<String, IDataEntityProperty> getFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        for (IDataEntityProperty property : getProperties()) {
            boolean entry = property instanceof DynamicCollectionProperty
                    && !(property instanceof MulBasedataProp);
            if (!entry && !property.getName().equals(getPrimaryKeyName())) {
                fields.put(property.getName(), property);
            }
        }
        return fields;
    }

    @Override
    public Object clone() {
        EntityType copy = new EntityType(getName());
        copyTo(copy);
        return copy;
    }
}
