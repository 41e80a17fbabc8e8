/* Stand-in for the host platform: one row of a DataSet, read by column name (any case) or position. */
package kd.bos.algo;

import kd.bos.host.Values;

public interface Row {
    Object get(int index);

    Object get(String column);

    default Long getLong(int index) {
        return get(index) == null ? null : Values.toLong(get(index));
    }

    default Long getLong(String column) {
        return get(column) == null ? null : Values.toLong(get(column));
    }

    default String getString(int index) {
        return Values.toStr(get(index));
    }

    default String getString(String column) {
        return Values.toStr(get(column));
    }

    default Integer getInteger(String column) {
        return get(column) == null ? null : (int) Values.toLong(get(column));
    }
}
