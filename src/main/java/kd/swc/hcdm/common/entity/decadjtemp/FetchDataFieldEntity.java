/*
 * One fetch source of a template field: the source entity, its priority and the source fields
 * read from it, in configured order.
 */
package kd.swc.hcdm.common.entity.decadjtemp;

import java.util.ArrayList;
import java.util.List;

public class FetchDataFieldEntity {

    private final String sourceEntity;
    private final int sourceEntityPriority;
    private final List<String> sourceEntityFields = new ArrayList<>(3);

    public FetchDataFieldEntity(String sourceEntity, int sourceEntityPriority) {
        this.sourceEntity = sourceEntity;
        this.sourceEntityPriority = sourceEntityPriority;
    }

    public void addSourceEntityFields(String sourceField) {
        sourceEntityFields.add(sourceField);
    }

    public String getSourceEntity() {
        return sourceEntity;
    }

    public int getSourceEntityPriority() {
        return sourceEntityPriority;
    }

    public List<String> getSourceEntityFields() {
        return sourceEntityFields;
    }
}
