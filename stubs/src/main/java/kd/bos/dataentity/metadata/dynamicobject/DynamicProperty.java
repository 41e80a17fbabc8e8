/* Stand-in for the host platform: a property of a DynamicObjectType, with its column alias and display name. */
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicProperty implements IDataEntityProperty, Serializable {
    private static final long serialVersionUID = 1L;
    private String name;
    private String alias;
    private LocaleString displayName;
    private transient IDataEntityType parent;
    private int ordinal;

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    @Override
    public LocaleString getDisplayName() {
        return displayName == null ? new LocaleString(name) : displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    @Override
    public IDataEntityType getParent() {
        return parent;
    }

    public void setParent(IDataEntityType parent) {
        this.parent = parent;
    }

    public void setOrdinal(int ordinal) {
        this.ordinal = ordinal;
    }

    /** The value a new data entity holds for this property. */
    public Object getDefaultValue() {
        return null;
    }

    @Override
    public String toString() {
        return name;
    }
}
