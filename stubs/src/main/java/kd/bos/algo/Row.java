/* Stand-in for the host platform: one row of a DataSet, read by column name (any case) or position. */
package kd.bos.algo;

public interface Row {
    Object get(int index);

    Object get(String column);

    Long getLong(int index);

    Long getLong(String column);

    String getString(int index);

    String getString(String column);

    Integer getInteger(String column);
}
