/*
 * One applied-range row of a salary standard: the range type and the ids and names it covers.
 */
package kd.sdk.swc.hcdm.common.dto.stdtab;

import java.io.Serializable;
import java.util.List;

/**
 * Mutable bean; names and ids are kept as two separate lists, and nothing checks that they have
 * equal length or that their orders correspond.
 */
public class AppliedRangeEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long stdId;
    private String rangeType;
    /**
     * Null when unset, not an empty list.
     */
    private List<String> rangeNames;
    private List<Long> rangeIds;

    public AppliedRangeEntity() {
    }

    /**
     * Stores both lists by reference without copying, so later changes to the caller's lists show
     * up here.
     */
    public AppliedRangeEntity(Long stdId, String rangeType, List<String> rangeNames, List<Long> rangeIds) {
        this.stdId = stdId;
        this.rangeType = rangeType;
        this.rangeNames = rangeNames;
        this.rangeIds = rangeIds;
    }

    public Long getStdId() {
        return stdId;
    }

    public void setStdId(Long stdId) {
        this.stdId = stdId;
    }

    public String getRangeType() {
        return rangeType;
    }

    public void setRangeType(String rangeType) {
        this.rangeType = rangeType;
    }

    public List<String> getRangeNames() {
        return rangeNames;
    }

    public void setRangeNames(List<String> rangeNames) {
        this.rangeNames = rangeNames;
    }

    public List<Long> getRangeIds() {
        return rangeIds;
    }

    public void setRangeIds(List<Long> rangeIds) {
        this.rangeIds = rangeIds;
    }
}
