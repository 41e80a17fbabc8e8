/*
 * Contrast properties configured on one standard table, each with the field it maps to in the
 * requested entity.
 */
package kd.sdk.swc.hcdm.common.dto.stdtab.match;

import java.util.ArrayList;
import java.util.List;

public class StdTableContrastPropResult extends BaseMatchResult {

    private static final long serialVersionUID = 1L;

    private Long stdTableId;
    /**
     * Starts as an empty ArrayList (10 is only its initial capacity), so
     * addStdTableContrastPropEntity works without calling the setter first.
     */
    private List<StdTableContrastPropEntity> stdTableContrastPropEntity = new ArrayList<>(10);

    public Long getStdTableId() {
        return stdTableId;
    }

    public void setStdTableId(Long stdTableId) {
        this.stdTableId = stdTableId;
    }

    /**
     * Returns the live list, so changes made through it show in this result.
     */
    public List<StdTableContrastPropEntity> getStdTableContrastPropEntity() {
        return stdTableContrastPropEntity;
    }

    /**
     * Replaces the live list; passing null makes later adds throw NullPointerException, and an
     * unmodifiable list makes them throw UnsupportedOperationException.
     */
    public void setStdTableContrastPropEntity(List<StdTableContrastPropEntity> stdTableContrastPropEntity) {
        this.stdTableContrastPropEntity = stdTableContrastPropEntity;
    }

    public void addStdTableContrastPropEntity(StdTableContrastPropEntity propEntity) {
        stdTableContrastPropEntity.add(propEntity);
    }
}
