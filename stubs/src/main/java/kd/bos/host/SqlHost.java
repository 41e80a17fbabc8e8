/*
 * Stand-in for the host platform's database engine: a query runs on a new in-memory H2 database that
 * holds the tables it names, filled from the DataStore. Tables and columns come from the entity
 * metadata: the main table holds fid and the fields' columns; an entry table holds fentryid, fid (the
 * parent row), fseq and its fields' columns; a reference column holds the referenced row's id; a
 * check box holds '1' or '0'. A multi-select base-data field whose metadata names a table gets that
 * table: fpkid, the owning row's key (fid, or fentryid in an entry) and fbasedataid.
 */
package kd.bos.host;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;

public final class SqlHost {
    private static final Pattern TABLE = Pattern.compile("\\bt_[a-z0-9_]+\\b", Pattern.CASE_INSENSITIVE);

    private SqlHost() {
    }

    public static DataSet query(String sql, Object[] params) {
        // Each call opens an unnamed in-memory H2 database, which H2 keeps private to this
        // connection and drops when it closes, so the tables hold the DataStore rows as they are
        // at this call and nothing the SQL writes outlives the call, unlike the platform's
        // database.
        try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:")) {
            Map<String, String[]> tables = tables();
            Matcher matcher = TABLE.matcher(sql);
            List<String> created = new ArrayList<>();
            // Tables are found only as words starting with t_ anywhere in the SQL text, so a table
            // named otherwise is never created here and H2 fails the query with a SQLException,
            // which is rethrown below as a KDBizException.
            while (matcher.find()) {
                String table = matcher.group().toLowerCase(Locale.ROOT);
                if (!created.contains(table)) {
                    String[] owner = tables.get(table);
                    if (owner == null) {
                        throw new KDBizException("No entity metadata names the table " + table + ".");
                    }
                    if (owner.length > 2) {
                        fillMulti(connection, table, owner[0], owner[1], owner[2]);
                    } else {
                        fill(connection, table, owner[0], owner[1]);
                    }
                    created.add(table);
                }
            }
            try (PreparedStatement statement = connection.prepareStatement(sql)) {
                for (int i = 0; params != null && i < params.length; i++) {
                    statement.setObject(i + 1, params[i] instanceof Date ? new Timestamp(((Date) params[i]).getTime()) : params[i]);
                }
                try (ResultSet result = statement.executeQuery()) {
                    ResultSetMetaData meta = result.getMetaData();
                    List<Object[]> rows = new ArrayList<>();
                    while (result.next()) {
                        Object[] row = new Object[meta.getColumnCount()];
                        for (int i = 0; i < row.length; i++) {
                            row[i] = result.getObject(i + 1);
                        }
                        rows.add(row);
                    }
                    Map<String, Integer> columns = new HashMap<>();
                    for (int i = meta.getColumnCount(); i >= 1; i--) {
                        columns.put(meta.getColumnLabel(i).toLowerCase(Locale.ROOT), i - 1);
                    }
                    return new ListDataSet(columns, rows);
                }
            }
        } catch (SQLException e) {
            throw new KDBizException(e, new ErrorCode("sql", "SQL failed: " + e.getMessage()));
        }
    }

    /** Table name -> {entity number, entry name or null}. */
    private static Map<String, String[]> tables() {
        Map<String, String[]> tables = new HashMap<>();
        for (String number : EntityMetadataCache.allNumbers()) {
            MainEntityType type = EntityMetadataCache.getDataEntityType(number);
            if (type.getAlias() != null) {
                tables.put(type.getAlias().toLowerCase(Locale.ROOT), new String[] {number, null});
            }
            for (IDataEntityProperty property : type.getProperties()) {
                if (property instanceof EntryProp && property.getAlias() != null) {
                    tables.put(property.getAlias().toLowerCase(Locale.ROOT), new String[] {number, property.getName()});
                    for (IDataEntityProperty inner : ((EntryProp) property).getItemType().getProperties()) {
                        putMulti(tables, inner, number, property.getName());
                    }
                }
                putMulti(tables, property, number, null);
            }
        }
        return tables;
    }

    private static void putMulti(Map<String, String[]> tables, IDataEntityProperty property, String number, String entry) {
        String alias = property.getAlias();
        if (property instanceof MulBasedataProp && alias != null && alias.toLowerCase(Locale.ROOT).startsWith("t_")) {
            tables.put(alias.toLowerCase(Locale.ROOT), new String[] {number, entry, property.getName()});
        }
    }

    private static void fillMulti(Connection connection, String table, String entity, String entry, String field)
            throws SQLException {
        String owner = entry == null ? "fid" : "fentryid";
        try (PreparedStatement create = connection.prepareStatement(
                "CREATE TABLE " + table + " (fpkid BIGINT, " + owner + " BIGINT, fbasedataid BIGINT)")) {
            create.execute();
        }
        try (PreparedStatement statement = connection.prepareStatement("INSERT INTO " + table + " VALUES (?,?,?)")) {
            for (DynamicObject row : DataStore.rows(entity)) {
                List<DynamicObject> owners = entry == null ? List.of(row) : row.getDynamicObjectCollection(entry);
                for (DynamicObject target : owners) {
                    for (DynamicObject item : target.getDynamicObjectCollection(field)) {
                        statement.setObject(1, Values.plain(item.getPkValue()));
                        statement.setObject(2, Values.plain(target.getPkValue()));
                        statement.setObject(3, Values.plain(item.get("fbasedataid_id")));
                        statement.addBatch();
                    }
                }
            }
            statement.executeBatch();
        }
    }

    private static void fill(Connection connection, String table, String entity, String entry) throws SQLException {
        MainEntityType main = EntityMetadataCache.getDataEntityType(entity);
        DynamicObjectType type = entry == null ? main
                : ((DynamicCollectionProperty) main.getProperty(entry)).getItemType();
        Map<String, IDataEntityProperty> columns = new LinkedHashMap<>();
        for (IDataEntityProperty property : type.getProperties()) {
            if (!(property instanceof DynamicCollectionProperty) && property.getAlias() != null) {
                columns.put(property.getAlias().toLowerCase(Locale.ROOT), property);
            }
        }
        StringBuilder ddl = new StringBuilder("CREATE TABLE ").append(table).append(" (");
        for (Map.Entry<String, IDataEntityProperty> column : columns.entrySet()) {
            ddl.append(column.getKey()).append(' ').append(sqlType(column.getValue())).append(", ");
        }
        if (entry != null) {
            ddl.append("fid BIGINT, ");
        }
        ddl.setLength(ddl.length() - 2);
        try (PreparedStatement create = connection.prepareStatement(ddl.append(')').toString())) {
            create.execute();
        }
        int count = columns.size() + (entry == null ? 0 : 1);
        String insert = "INSERT INTO " + table + " VALUES (" + "?,".repeat(count - 1) + "?)";
        try (PreparedStatement statement = connection.prepareStatement(insert)) {
            for (DynamicObject row : DataStore.rows(entity)) {
                List<DynamicObject> targets = entry == null ? List.of(row) : row.getDynamicObjectCollection(entry);
                for (DynamicObject target : targets) {
                    int index = 1;
                    for (IDataEntityProperty property : columns.values()) {
                        statement.setObject(index++, sqlValue(property, target.get(property.getName())));
                    }
                    if (entry != null) {
                        statement.setObject(index, Values.plain(row.getPkValue()));
                    }
                    statement.addBatch();
                }
            }
            statement.executeBatch();
        }
    }

    private static String sqlType(IDataEntityProperty property) {
        if (property instanceof DynamicComplexProperty) {
            DynamicObjectType refType = ((DynamicComplexProperty) property).getComplexType();
            return refType.getProperty(refType.getPrimaryKeyName()) instanceof LongProp ? "BIGINT" : "VARCHAR";
        }
        if (property instanceof LongProp) {
            return "BIGINT";
        }
        if (property instanceof IntegerProp) {
            return "INT";
        }
        if (property instanceof DecimalProp) {
            return "DECIMAL(38, 10)";
        }
        if (property instanceof DateTimeProp) {
            return "TIMESTAMP";
        }
        if (property instanceof BooleanProp) {
            return "CHAR(1)";
        }
        return "VARCHAR";
    }

    private static Object sqlValue(IDataEntityProperty property, Object value) {
        if (property instanceof BooleanProp) {
            return Values.toBoolean(value) ? "1" : "0";
        }
        if (value instanceof Date) {
            return new Timestamp(((Date) value).getTime());
        }
        Object plain = Values.plain(value);
        if (plain == null && property instanceof DynamicComplexProperty) {
            return 0L;
        }
        return plain;
    }

    /** The rows of a finished query. */
    private static final class ListDataSet implements DataSet {
        private final Map<String, Integer> columns;
        private final List<Object[]> rows;
        private int next;

        ListDataSet(Map<String, Integer> columns, List<Object[]> rows) {
            this.columns = columns;
            this.rows = rows;
        }

        @Override
        public boolean hasNext() {
            return next < rows.size();
        }

        @Override
        public Row next() {
            Object[] values = rows.get(next++);
            return new Row() {
                @Override
                public Object get(int index) {
                    return values[index];
                }

                @Override
                public Object get(String column) {
                    Integer index = columns.get(column.toLowerCase(Locale.ROOT));
                    if (index == null) {
                        throw new KDBizException("The query has no column " + column + ".");
                    }
                    return values[index];
                }
            };
        }

        @Override
        public DataSet union(DataSet other) {
            List<Object[]> all = new ArrayList<>(rows.subList(next, rows.size()));
            ListDataSet second = (ListDataSet) other;
            all.addAll(second.rows.subList(second.next, second.rows.size()));
            return new ListDataSet(columns, all);
        }

        @Override
        public void close() {
            next = rows.size();
        }
    }
}
