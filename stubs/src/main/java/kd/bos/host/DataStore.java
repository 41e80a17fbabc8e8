/*
 * Stand-in for the host platform's database: one in-memory store, entity number -> rows by primary key.
 * Rows are kept as copies; a saved row whose primary key is empty gets one from the id counter, and so
 * do its entry rows. References are kept by primary key and filled from the store when read.
 */
package kd.bos.host;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;

public final class DataStore {
    private static final Map<String, Map<Object, DynamicObject>> TABLES = new HashMap<>();
    private static final List<Runnable> RESETS = new java.util.concurrent.CopyOnWriteArrayList<>();
    private static final AtomicLong IDS = new AtomicLong(100_000L);

    private DataStore() {
    }

    public static long genId() {
        return IDS.incrementAndGet();
    }

    /** Saves the row and its entry rows, giving each a primary key where it has none. */
    public static synchronized Object save(DynamicObject row) {
        assignIds(row);
        row.getDataEntityState().setFromDatabase(true);
        row.getDataEntityState().setDirty(false);
        String entity = row.getDataEntityType().getName();
        Map<Object, DynamicObject> table = TABLES.computeIfAbsent(entity, key -> new LinkedHashMap<>());
        Object key = Values.key(row.getPkValue());
        DynamicObject stored = row.copy();
        DynamicObjectType full = EntityMetadataCache.exists(entity) ? EntityMetadataCache.getDataEntityType(entity) : null;
        if (full != null && row.getDataEntityType() != full) {
            // a row loaded with some fields only changes those fields of the stored row
            DynamicObject merged = table.containsKey(key) ? table.get(key).copy() : new DynamicObject(full);
            for (IDataEntityProperty property : row.getDataEntityType().getProperties()) {
                if (merged.containsProperty(property.getName())) {
                    merged.set(property.getName(), stored.get(property.getName()));
                }
            }
            stored = merged;
        }
        table.put(key, stored);
        return row.getPkValue();
    }

    /** Copies of the stored rows of the entity, in the order they were first saved. */
    public static synchronized List<DynamicObject> rows(String entity) {
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject row : TABLES.getOrDefault(entity, Map.of()).values()) {
            rows.add(row.copy());
        }
        return rows;
    }

    /** A copy of the stored row, or null. */
    public static synchronized DynamicObject find(String entity, Object pk) {
        DynamicObject row = pk == null ? null : TABLES.getOrDefault(entity, Map.of()).get(Values.key(pk));
        return row == null ? null : row.copy();
    }

    /** Deletes the rows with these primary keys and returns how many there were. */
    public static synchronized int delete(String entity, Collection<?> pks) {
        Map<Object, DynamicObject> table = TABLES.getOrDefault(entity, new HashMap<>());
        int count = 0;
        for (Object pk : pks) {
            if (table.remove(Values.key(pk)) != null) {
                count++;
            }
        }
        return count;
    }

    /** Empties the store, and the other host state kept in memory (parameters) with it. */
    public static synchronized void clear() {
        TABLES.clear();
        RESETS.forEach(Runnable::run);
    }

    /** Registers host state that is emptied with the store. */
    public static void onClear(Runnable reset) {
        RESETS.add(reset);
    }

    private static void assignIds(DynamicObject row) {
        String pkName = row.getDataEntityType().getPrimaryKeyName();
        Object pk = row.getPkValue();
        if (row.containsProperty(pkName) && (Values.isEmpty(pk) || Long.valueOf(0L).equals(Values.key(pk)))) {
            row.set(pkName, genId());
        }
        for (IDataEntityProperty property : row.getDataEntityType().getProperties()) {
            if (property instanceof DynamicCollectionProperty) {
                DynamicObjectCollection rows = row.getDynamicObjectCollection(property.getName());
                int seq = 1;
                for (DynamicObject child : rows) {
                    if (child.containsProperty("seq") && child.getInt("seq") == 0) {
                        child.set("seq", seq);
                    }
                    seq++;
                    assignIds(child);
                }
            }
        }
    }
}
