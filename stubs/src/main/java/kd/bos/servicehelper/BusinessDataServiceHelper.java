/*
 * Stand-in for the host platform: loads rows from the store. Rows are read from the store each time, so
 * the "cache" loads give the stored rows and there is no cached copy to drop.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.host.DataStore;
import kd.bos.host.Queries;
import kd.bos.host.Values;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    private BusinessDataServiceHelper() {
    }

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }

    /** Rows of the entity meeting the filters, limited to the select fields, sorted by orderBy. */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy) {
        return Queries.select(entityName, selectProperties, filters, orderBy);
    }

    /** The stored rows with these primary keys, in their order, each holding only the properties of the type. */
    public static DynamicObject[] load(Object[] pkArray, DynamicObjectType type) {
        List<DynamicObject> rows = new ArrayList<>();
        for (Object pk : pkArray) {
            DynamicObject stored = DataStore.find(type.getName(), pk);
            if (stored == null) {
                continue;
            }
            if (stored.getDataEntityType() == type) {
                rows.add(stored);
                continue;
            }
            DynamicObject row = new DynamicObject(type);
            for (IDataEntityProperty property : type.getProperties()) {
                if (stored.containsProperty(property.getName())) {
                    row.set(property.getName(), stored.get(property.getName()));
                }
            }
            row.getDataEntityState().setFromDatabase(true);
            row.getDataEntityState().setDirty(false);
            rows.add(row);
        }
        return rows.toArray(new DynamicObject[0]);
    }

    /** The row with this primary key, limited to the select fields, or null. */
    public static DynamicObject loadSingle(Object pk, String entityName, String selectProperties) {
        DynamicObject[] rows = Queries.select(entityName, selectProperties, new QFilter("id", "=", pk).toArray(), null);
        return rows.length == 0 ? null : rows[0];
    }

    /** The full stored row with this primary key, or null. */
    public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
        return DataStore.find(entityName, pk);
    }

    /** Rows of the entity meeting the filters, limited to the select fields, by primary key. */
    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters) {
        Map<Object, DynamicObject> rows = new LinkedHashMap<>();
        for (DynamicObject row : Queries.select(entityName, selectProperties, filters, null)) {
            rows.put(Values.key(row.getPkValue()), row);
        }
        return rows;
    }

    /** Loads read the store each time, so no cached rows of the entity remain to be dropped. */
    public static void removeCache(DynamicObjectType type) {
    }
}
