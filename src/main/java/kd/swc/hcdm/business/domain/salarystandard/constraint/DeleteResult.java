/*
 * Holds what a delete step produces: the applied-range rows, contrast properties and contrast row
 * data that remain, plus the primary keys to delete. Every field is null until its setter is
 * called, and the getters hand back the stored collections themselves rather than copies, so
 * changes made through them change this object.
 */
package kd.swc.hcdm.business.domain.salarystandard.constraint;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.sdk.swc.hcdm.common.dto.stdtab.AppliedRangeEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.ContrastPropEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.ContrastRowDataEntity;

public class DeleteResult {
    private List<AppliedRangeEntity> applyRangeData;
    private List<ContrastPropEntity> props;
    private List<ContrastRowDataEntity> contrastData;
    /**
     * Primary keys grouped under a string key. Each group is a list, so the same id may appear
     * more than once.
     */
    private Map<String, List<Long>> applyRangeDelPkIds;
    /**
     * Primary keys grouped under a Long key. Each group is a set, so repeated ids under one key
     * are kept only once.
     */
    private Map<Long, Set<Object>> contrastPropDelPkIds;

    public List<AppliedRangeEntity> getApplyRangeData() {
        return applyRangeData;
    }
    public void setApplyRangeData(final List<AppliedRangeEntity> applyRangeData) {
        this.applyRangeData = applyRangeData;
    }
    public List<ContrastPropEntity> getProps() {
        return props;
    }
    public void setProps(final List<ContrastPropEntity> props) {
        this.props = props;
    }
    public List<ContrastRowDataEntity> getContrastData() {
        return contrastData;
    }
    public void setContrastData(final List<ContrastRowDataEntity> contrastData) {
        this.contrastData = contrastData;
    }
    public Map<String, List<Long>> getApplyRangeDelPkIds() {
        return applyRangeDelPkIds;
    }
    public void setApplyRangeDelPkIds(final Map<String, List<Long>> applyRangeDelPkIds) {
        this.applyRangeDelPkIds = applyRangeDelPkIds;
    }
    public Map<Long, Set<Object>> getContrastPropDelPkIds() {
        return contrastPropDelPkIds;
    }
    public void setContrastPropDelPkIds(final  Map<Long, Set<Object>> contrastPropDelPkIds) {
        this.contrastPropDelPkIds = contrastPropDelPkIds;
    }
}
