/*
 * Stand-in for the host platform's ORM: ids from the store's counter, and entity queries over the store
 * as a DataSet of flat rows keyed by the select fields as written ("a.b"), one row per entry row.
 */
package kd.bos.orm;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.exception.KDBizException;
import kd.bos.host.DataStore;
import kd.bos.host.Queries;
import kd.bos.host.Values;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.WithEntityEntryDistinctable;

public class ORM {
    private ORM() {
    }

    public static ORM create() {
        return new ORM();
    }

    public long genLongId(String entityName) {
        return DataStore.genId();
    }

    /** Rows start to start + limit (all from start when limit is not positive); repeated rows dropped when distinct is given. */
    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBy,
            int start, int limit, WithEntityEntryDistinctable distinct) {
        DynamicObjectCollection flat = Queries.flat(entityName, selectFields, filters, orderBy);
        List<DynamicObject> rows = new ArrayList<>();
        Set<List<Object>> seen = new HashSet<>();
        for (DynamicObject row : flat) {
            List<Object> values = new ArrayList<>();
            for (IDataEntityProperty property : flat.getDynamicObjectType().getProperties()) {
                values.add(Values.plain(row.get(property.getName())));
            }
            if (distinct == null || seen.add(values)) {
                rows.add(row);
            }
        }
        int from = Math.min(Math.max(start, 0), rows.size());
        int to = limit > 0 ? Math.min(from + limit, rows.size()) : rows.size();
        return new FlatDataSet(flat.getDynamicObjectType(), new ArrayList<>(rows.subList(from, to)));
    }

    /** The rows of a DataSet from queryDataSet that are not read yet. */
    public DynamicObjectCollection toPlainDynamicObjectCollection(DataSet dataSet) {
        // Unlike the platform, whose ORM turns any DataSet into a collection, this stub accepts
        // only a DataSet made by queryDataSet and throws for any other.
        if (!(dataSet instanceof FlatDataSet)) {
            throw new KDBizException("The data set does not come from an entity query.");
        }
        FlatDataSet flat = (FlatDataSet) dataSet;
        DynamicObjectCollection result = new DynamicObjectCollection(flat.type, null);
        while (flat.next < flat.rows.size()) {
            result.add(flat.rows.get(flat.next++));
        }
        return result;
    }

    /** A DataSet over flat rows. */
    private static final class FlatDataSet implements DataSet {
        private final DynamicObjectType type;
        private final List<DynamicObject> rows;
        private int next;

        FlatDataSet(DynamicObjectType type, List<DynamicObject> rows) {
            this.type = type;
            this.rows = rows;
        }

        @Override
        public boolean hasNext() {
            return next < rows.size();
        }

        @Override
        public Row next() {
            DynamicObject values = rows.get(next++);
            return new Row() {
                @Override
                public Object get(int index) {
                    return Values.plain(values.get(values.getDataEntityType().getProperties().get(index).getName()));
                }

                @Override
                public Object get(String column) {
                    for (IDataEntityProperty property : values.getDataEntityType().getProperties()) {
                        if (property.getName().toLowerCase(Locale.ROOT).equals(column.toLowerCase(Locale.ROOT))) {
                            return Values.plain(values.get(property.getName()));
                        }
                    }
                    throw new KDBizException("The query has no column " + column + ".");
                }
            };
        }

        @Override
        public DataSet union(DataSet other) {
            List<DynamicObject> all = new ArrayList<>(rows.subList(next, rows.size()));
            // This cast means only another DataSet from queryDataSet can be joined: any other
            // DataSet fails with a ClassCastException here, while the platform's DataSet union
            // accepts any DataSet.
            FlatDataSet second = (FlatDataSet) other;
            all.addAll(second.rows.subList(second.next, second.rows.size()));
            return new FlatDataSet(type, all);
        }

        @Override
        public void close() {
            next = rows.size();
        }
    }
}
