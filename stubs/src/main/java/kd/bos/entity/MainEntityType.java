/* Stand-in for the host platform: the main entity of a form's metadata, with its entries. */
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.EntryProp;

public class MainEntityType extends EntityType {
    private static final long serialVersionUID = 1L;

    public MainEntityType() {
    }

    public MainEntityType(String name) {
        super(name);
    }

    /** This entity and every entry below it, by name. */
    public Map<String, EntityType> getAllEntities() {
        Map<String, EntityType> entities = new LinkedHashMap<>();
        collectEntities(this, entities);
        return entities;
    }

    /** The fields of this entity and of every entry below it, by name. */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        for (EntityType entity : getAllEntities().values()) {
            fields.putAll(entity.getFields());
        }
        return fields;
    }

    public void registerSimpleProperty(DynamicProperty property) {
        addProperty(property);
    }

    private static void collectEntities(EntityType type, Map<String, EntityType> entities) {
        entities.put(type.getName(), type);
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof EntryProp) {
                DynamicObjectType itemType = ((EntryProp) property).getItemType();
                if (itemType instanceof EntityType) {
                    collectEntities((EntityType) itemType, entities);
                }
            }
        }
    }

    @Override
    public Object clone() {
        MainEntityType copy = new MainEntityType(getName());
        copyTo(copy);
        return copy;
    }
}
