/*
 * Stand-in for the host platform: a data entity, a property bag bound to a DynamicObjectType.
 * Typed getters convert; get("a.b.c") follows references; a base-data field holds a DynamicObject and
 * also answers "x_id". A reference read from the store is filled from the store when first read.
 */
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.exception.KDBizException;
import kd.bos.host.DataStore;
import kd.bos.host.Values;

public class DynamicObject implements Serializable {
    private static final long serialVersionUID = 1L;
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final DataEntityState state = new DataEntityState();
    private boolean reference;

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        for (IDataEntityProperty property : type.getProperties()) {
            if (!(property instanceof DynamicCollectionProperty)) {
                values.put(property.getName(), ((DynamicProperty) property).getDefaultValue());
            }
        }
    }

    public DynamicObject(DynamicObjectType type, Object pkValue) {
        this(type);
        set(type.getPrimaryKeyName(), pkValue);
    }

    /** A reference to the stored row with this primary key, filled from the store when first read. */
    private static DynamicObject reference(DynamicObjectType type, Object pkValue) {
        DynamicObject ref = new DynamicObject(type, pkValue);
        ref.reference = true;
        return ref;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DataEntityState getDataEntityState() {
        return state;
    }

    public Object getPkValue() {
        return values.get(type.getPrimaryKeyName());
    }

    public boolean containsProperty(String name) {
        return type.getProperty(name) != null;
    }

    public Object get(String name) {
        IDataEntityProperty property = type.getProperty(name);
        if (property != null) {
            return value(property);
        }
        if (name.endsWith("_id")) {
            IDataEntityProperty refProperty = type.getProperty(name.substring(0, name.length() - 3));
            if (refProperty instanceof DynamicComplexProperty) {
                Object ref = value(refProperty);
                return ref == null ? 0L : ((DynamicObject) ref).getPkValue();
            }
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object head = get(name.substring(0, dot));
            return head instanceof DynamicObject ? ((DynamicObject) head).get(name.substring(dot + 1)) : null;
        }
        throw new KDBizException("Entity " + type.getName() + " has no property " + name + ".");
    }

    private Object value(IDataEntityProperty property) {
        if (reference && !property.getName().equals(type.getPrimaryKeyName())) {
            fillReference();
        }
        if (property instanceof DynamicCollectionProperty) {
            return values.computeIfAbsent(property.getName(), key -> newCollection((DynamicCollectionProperty) property));
        }
        return values.get(property.getName());
    }

    private DynamicObjectCollection newCollection(DynamicCollectionProperty property) {
        return property instanceof MulBasedataProp
                ? new MulBasedataDynamicObjectCollection(property.getItemType(), this)
                : new DynamicObjectCollection(property.getItemType(), this);
    }

    private void fillReference() {
        reference = false;
        DynamicObject stored = DataStore.find(type.getName(), getPkValue());
        if (stored != null) {
            for (IDataEntityProperty property : type.getProperties()) {
                if (stored.containsProperty(property.getName())) {
                    values.put(property.getName(), stored.get(property.getName()));
                }
            }
            state.setFromDatabase(true);
        }
    }

    public void set(String name, Object value) {
        IDataEntityProperty property = type.getProperty(name);
        if (property == null) {
            String refName = name.endsWith("_id") ? name.substring(0, name.length() - 3)
                    : name.endsWith(".id") ? name.substring(0, name.length() - 3) : null;
            property = refName == null ? null : type.getProperty(refName);
            if (!(property instanceof DynamicComplexProperty)) {
                throw new KDBizException("Entity " + type.getName() + " has no property " + name + ".");
            }
        }
        if (reference) {
            fillReference();
        }
        Object stored;
        if (property instanceof DynamicComplexProperty) {
            if (value == null || value instanceof DynamicObject) {
                stored = value;
            } else if (Values.isEmpty(value) || Long.valueOf(0L).equals(Values.key(value))) {
                stored = null;
            } else {
                stored = reference(((DynamicComplexProperty) property).getComplexType(), value);
            }
        } else if (property instanceof DynamicCollectionProperty) {
            stored = value == null ? newCollection((DynamicCollectionProperty) property) : value;
        } else {
            stored = ((DynamicSimpleProperty) property).convert(value);
        }
        values.put(property.getName(), stored);
        state.setDirty(true);
    }

    public String getString(String name) {
        return Values.toStr(get(name));
    }

    public long getLong(String name) {
        return Values.toLong(get(name));
    }

    public int getInt(String name) {
        return (int) Values.toLong(get(name));
    }

    public boolean getBoolean(String name) {
        return Values.toBoolean(get(name));
    }

    public BigDecimal getBigDecimal(String name) {
        return Values.toBigDecimal(get(name));
    }

    public Date getDate(String name) {
        return Values.toDate(get(name));
    }

    public DynamicObject getDynamicObject(String name) {
        Object value = get(name);
        return value instanceof DynamicObject ? (DynamicObject) value : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object value = get(name);
        return value instanceof DynamicObjectCollection ? (DynamicObjectCollection) value : null;
    }

    /**
     * A deep copy: entry rows are copied, and a referenced data entity becomes a reference to the stored
     * row with the same primary key.
     */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(type);
        if (reference) {
            copy.values.put(type.getPrimaryKeyName(), getPkValue());
            copy.reference = true;
            return copy;
        }
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection source = (DynamicObjectCollection) value;
                DynamicObjectCollection rows = source instanceof MulBasedataDynamicObjectCollection
                        ? new MulBasedataDynamicObjectCollection(source.getDynamicObjectType(), copy)
                        : new DynamicObjectCollection(source.getDynamicObjectType(), copy);
                for (DynamicObject row : source) {
                    rows.add(row.copy());
                }
                value = rows;
            } else if (value instanceof DynamicObject) {
                DynamicObject ref = (DynamicObject) value;
                value = reference(ref.getDynamicObjectType(), ref.getPkValue());
            } else if (value instanceof Date) {
                value = new Date(((Date) value).getTime());
            }
            copy.values.put(entry.getKey(), value);
        }
        copy.state.setFromDatabase(state.getFromDatabase());
        return copy;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(String.valueOf(type.getName())).append('{');
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof DynamicObject) {
                value = ((DynamicObject) value).getPkValue();
            }
            text.append(text.charAt(text.length() - 1) == '{' ? "" : ", ").append(entry.getKey()).append('=').append(value);
        }
        return text.append('}').toString();
    }
}
