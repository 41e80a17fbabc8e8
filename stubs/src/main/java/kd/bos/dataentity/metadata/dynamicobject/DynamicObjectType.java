/*
 * Stand-in for the host platform: the type of a DynamicObject, its properties in order, its primary
 * key and the table that holds its rows.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType implements IDataEntityType, Serializable {
    private static final long serialVersionUID = 1L;
    private String name;
    private LocaleString displayName;
    private String alias;
    private String primaryKeyName = "id";
    private DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public DynamicObjectType() {
    }

    public DynamicObjectType(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public LocaleString getDisplayName() {
        return displayName == null ? new LocaleString(name) : displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    /** The table that holds the rows of this type. */
    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getPrimaryKeyName() {
        return primaryKeyName;
    }

    public void setPrimaryKeyName(String primaryKeyName) {
        this.primaryKeyName = primaryKeyName;
    }

    @Override
    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public DynamicProperty getProperty(String name) {
        return (DynamicProperty) properties.get(name);
    }

    public void addProperty(DynamicProperty property) {
        property.setParent(this);
        properties.add(property);
    }

    public DynamicObject createInstance() {
        return new DynamicObject(this);
    }

    @Override
    public Object clone() {
        DynamicObjectType copy = new DynamicObjectType(name);
        copyTo(copy);
        return copy;
    }

    protected void copyTo(DynamicObjectType copy) {
        copy.displayName = displayName;
        copy.alias = alias;
        copy.primaryKeyName = primaryKeyName;
        copy.properties = new DataEntityPropertyCollection();
        copy.properties.addAll(properties);
    }

    @Override
    public String toString() {
        return name;
    }
}
