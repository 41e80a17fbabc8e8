/* Stand-in for the host platform: a row selected in a list, by primary key. */
package kd.bos.entity.datamodel;

public class ListSelectedRow {
    private final Object primaryKeyValue;
    private String name;

    public ListSelectedRow(Object primaryKeyValue) {
        this.primaryKeyValue = primaryKeyValue;
    }

    public Object getPrimaryKeyValue() {
        return primaryKeyValue;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
