/*
 * The fetch sources configured for one template field, kept ordered by source entity priority.
 */
package kd.swc.hcdm.common.entity.decadjtemp;

import java.util.ArrayList;
import java.util.List;

public class FetchDataFieldCfgParam {

    private final List<FetchDataFieldEntity> fieldEntityList = new ArrayList<>(3);

    /**
     * Inserts the source before the first one of lower priority, so the list runs from highest to
     * lowest priority and sources of equal priority keep the order they were added in.
     */
    public void addFieldEntityOrderByPriority(FetchDataFieldEntity fieldEntity) {
        int index = 0;
        while (index < fieldEntityList.size()
                && fieldEntityList.get(index).getSourceEntityPriority() >= fieldEntity.getSourceEntityPriority()) {
            index++;
        }
        fieldEntityList.add(index, fieldEntity);
    }

    public List<FetchDataFieldEntity> getFieldEntityList() {
        return fieldEntityList;
    }
}
