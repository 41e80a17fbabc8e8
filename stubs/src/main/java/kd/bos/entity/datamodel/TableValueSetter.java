/* Stand-in for the host platform: rows of field values to create as entry rows in one batch; column i of a row goes to the i-th field. */
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TableValueSetter {
    private final List<String> fields = new ArrayList<>();
    private final List<List<Object>> columns = new ArrayList<>();

    public TableValueSetter(String... fields) {
        for (String field : fields) {
            addField(field);
        }
    }

    /** Adds a field, with the values of its first rows if given. */
    public void addField(String field, Object... values) {
        fields.add(field);
        columns.add(new ArrayList<>(Arrays.asList(values)));
    }

    /** Adds a row: the i-th value belongs to the i-th field. */
    public void addRow(Object... values) {
        for (int i = 0; i < columns.size(); i++) {
            columns.get(i).add(i < values.length ? values[i] : null);
        }
    }

    public List<String> getFields() {
        return fields;
    }

    /** The number of rows: the longest field column. */
    public int getCount() {
        int count = 0;
        for (List<Object> column : columns) {
            count = Math.max(count, column.size());
        }
        return count;
    }

    public Object getValue(String field, int row) {
        List<Object> column = columns.get(fields.indexOf(field));
        return row < column.size() ? column.get(row) : null;
    }
}
