/*
 * A value fetched for a template field, with the priority of its source entity and of its source
 * field within that entity.
 */
package kd.swc.hcdm.common.entity.decadjtemp;

public class DataValuePriorityEntity {

    private final Object value;
    private final int entityPriority;
    private final int fieldPriority;

    public DataValuePriorityEntity(Object value, int entityPriority, int fieldPriority) {
        this.value = value;
        this.entityPriority = entityPriority;
        this.fieldPriority = fieldPriority;
    }

    public Object getValue() {
        return value;
    }

    public int getEntityPriority() {
        return entityPriority;
    }

    public int getFieldPriority() {
        return fieldPriority;
    }
}
