/*
 * A fetched value with its absolute priority (entity priority * 1000 + field priority); a higher
 * number wins.
 */
package kd.swc.hcdm.common.entity.decadjtemp;

public class DataValueAbsPriorityEntity {

    private final Object value;
    private final int absPriority;

    public DataValueAbsPriorityEntity(Object value, int absPriority) {
        this.value = value;
        this.absPriority = absPriority;
    }

    public Object getValue() {
        return value;
    }

    public int getAbsPriority() {
        return absPriority;
    }
}
