/*
 * Stand-in for the host platform's query layer over the DataStore: rows of an entity that meet the
 * filters, sorted, either as full copies, as copies limited to the select fields, or as flat rows keyed
 * by the select fields as written ("a.b"), with one flat row per entry row where a field is in an entry
 * and one per selected value where a field goes through a multi-select base-data field.
 */
package kd.bos.host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;

public final class Queries {
    private static final Map<String, DynamicObjectType> SELECT_TYPES = new ConcurrentHashMap<>();

    private Queries() {
    }

    /** Full copies of the rows that meet the filters, sorted by orderBy ("a asc, b.c desc"). */
    public static List<DynamicObject> find(String entity, QFilter[] filters, String orderBy) {
        EntityMetadataCache.getDataEntityType(entity);
        List<DynamicObject> rows = DataStore.rows(entity).stream()
                .filter(row -> QFilter.test(filters, row)).collect(Collectors.toList());
        sort(rows, orderBy);
        return rows;
    }

    /** Copies of the rows that meet the filters, limited to the properties that the select fields name. */
    public static DynamicObject[] select(String entity, String fields, QFilter[] filters, String orderBy) {
        List<DynamicObject> rows = find(entity, filters, orderBy);
        if (isAll(fields)) {
            return rows.toArray(new DynamicObject[0]);
        }
        MainEntityType full = EntityMetadataCache.getDataEntityType(entity);
        DynamicObjectType type = SELECT_TYPES.computeIfAbsent(entity + "|" + fields, key -> limitedType(full, fields));
        DynamicObject[] result = new DynamicObject[rows.size()];
        for (int i = 0; i < result.length; i++) {
            DynamicObject limited = new DynamicObject(type);
            for (IDataEntityProperty property : type.getProperties()) {
                limited.set(property.getName(), rows.get(i).get(property.getName()));
            }
            limited.getDataEntityState().setFromDatabase(true);
            limited.getDataEntityState().setDirty(false);
            result[i] = limited;
        }
        return result;
    }

    /**
     * Flat rows keyed by the select fields as written; one row per entry row where a field is in an entry, and
     * one per value of a multi-select base-data field (of the row or of that entry) that a field goes through.
     */
    public static DynamicObjectCollection flat(String entity, String fields, QFilter[] filters, String orderBy) {
        MainEntityType full = EntityMetadataCache.getDataEntityType(entity);
        List<String> names = isAll(fields) ? full.getProperties().stream()
                .filter(p -> !(p instanceof DynamicCollectionProperty)).map(IDataEntityProperty::getName)
                .collect(Collectors.toList()) : split(fields);
        String entry = null;
        for (String name : names) {
            IDataEntityProperty head = full.getProperty(name.split("\\.")[0]);
            if (head instanceof DynamicCollectionProperty && !(head instanceof MulBasedataProp)) {
                entry = head.getName();
                break;
            }
        }
        List<String> multis = multiFields(full, names, entry);
        DynamicObjectType type = new DynamicObjectType(entity);
        for (String name : names) {
            DynamicSimpleProperty property = new DynamicSimpleProperty();
            property.setName(name);
            type.addProperty(property);
        }
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject row : DataStore.rows(entity)) {
            List<DynamicObject> views = new ArrayList<>();
            for (DynamicObject entryView : entry == null ? List.of(row) : entryViews(row, entry)) {
                views.addAll(multiViews(entryView, multis));
            }
            for (DynamicObject view : views) {
                if (QFilter.test(filters, view)) {
                    DynamicObject flatRow = new DynamicObject(type);
                    for (String name : names) {
                        flatRow.set(name, Values.plain(QFilter.resolve(view, name).get(0)));
                    }
                    rows.add(flatRow);
                }
            }
        }
        sort(rows, orderBy);
        DynamicObjectCollection result = new DynamicObjectCollection(type, null);
        result.addAll(rows);
        return result;
    }

    /** The row once for each of its entry rows, each time with only that entry row (or none). */
    private static List<DynamicObject> entryViews(DynamicObject row, String entry) {
        List<DynamicObject> views = new ArrayList<>();
        DynamicObjectCollection entryRows = row.getDynamicObjectCollection(entry);
        if (entryRows.isEmpty()) {
            views.add(row);
        }
        for (DynamicObject entryRow : entryRows) {
            DynamicObject view = row.copy();
            DynamicObjectCollection only = view.getDynamicObjectCollection(entry);
            only.clear();
            only.add(entryRow);
            views.add(view);
        }
        return views;
    }

    /** The multi-select base-data fields that select fields go through: "field" of the row, "entry.field" of the entry. */
    private static List<String> multiFields(MainEntityType full, List<String> names, String entry) {
        Set<String> multis = new LinkedHashSet<>();
        for (String name : names) {
            String[] parts = name.split("\\.");
            IDataEntityProperty head = full.getProperty(parts[0]);
            if (head instanceof MulBasedataProp) {
                multis.add(parts[0]);
            } else if (parts.length > 1 && parts[0].equals(entry) && ((DynamicCollectionProperty) head)
                    .getItemType().getProperty(parts[1]) instanceof MulBasedataProp) {
                multis.add(parts[0] + "." + parts[1]);
            }
        }
        return new ArrayList<>(multis);
    }

    /** The view once for each combination of values of the multi-select fields, each time with only those values. */
    private static List<DynamicObject> multiViews(DynamicObject view, List<String> multis) {
        List<DynamicObject> views = List.of(view);
        for (String multi : multis) {
            List<DynamicObject> next = new ArrayList<>();
            for (DynamicObject current : views) {
                DynamicObjectCollection values = multiRows(current, multi);
                if (values == null || values.size() < 2) {
                    next.add(current);
                    continue;
                }
                for (int i = 0; i < values.size(); i++) {
                    DynamicObject copy = current.copy();
                    DynamicObjectCollection only = multiRows(copy, multi);
                    DynamicObject value = only.get(i);
                    only.clear();
                    only.add(value);
                    next.add(copy);
                }
            }
            views = next;
        }
        return views;
    }

    /** The rows of the multi-select field in the view (of its only entry row for "entry.field"), or null. */
    private static DynamicObjectCollection multiRows(DynamicObject view, String multi) {
        int dot = multi.indexOf('.');
        if (dot < 0) {
            return view.getDynamicObjectCollection(multi);
        }
        DynamicObjectCollection entryRows = view.getDynamicObjectCollection(multi.substring(0, dot));
        return entryRows.isEmpty() ? null : entryRows.get(0).getDynamicObjectCollection(multi.substring(dot + 1));
    }

    private static DynamicObjectType limitedType(MainEntityType full, String fields) {
        Set<String> heads = new LinkedHashSet<>();
        heads.add(full.getPrimaryKeyName());
        for (String field : split(fields)) {
            String head = field.split("\\.")[0];
            if (full.getProperty(head) == null && head.endsWith("_id")) {
                head = head.substring(0, head.length() - 3);
            }
            heads.add(head);
        }
        MainEntityType type = new MainEntityType(full.getName());
        type.setAlias(full.getAlias());
        type.setPrimaryKeyName(full.getPrimaryKeyName());
        for (String head : heads) {
            IDataEntityProperty property = full.getProperty(head);
            if (property == null) {
                throw new KDBizException("Entity " + full.getName() + " has no property " + head + ".");
            }
            type.getProperties().add(property);
        }
        return type;
    }

    private static boolean isAll(String fields) {
        return fields == null || fields.trim().isEmpty() || "*".equals(fields.trim());
    }

    private static List<String> split(String fields) {
        return Arrays.stream(fields.split(",")).map(String::trim).filter(f -> !f.isEmpty())
                .distinct().collect(Collectors.toList());
    }

    private static void sort(List<DynamicObject> rows, String orderBy) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return;
        }
        Comparator<DynamicObject> order = null;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            String field = words[0];
            Comparator<DynamicObject> next = (a, b) -> Values.compare(QFilter.resolve(a, field).get(0),
                    QFilter.resolve(b, field).get(0));
            if (words.length > 1 && "desc".equalsIgnoreCase(words[1])) {
                next = next.reversed();
            }
            order = order == null ? next : order.thenComparing(next);
        }
        rows.sort(order);
    }
}
