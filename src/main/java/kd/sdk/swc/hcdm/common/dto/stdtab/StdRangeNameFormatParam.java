/*
 * Request to turn a grade-to-rank id map of a standard table into the display name of the range;
 * the name is returned under the union id.
 */
package kd.sdk.swc.hcdm.common.dto.stdtab;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class StdRangeNameFormatParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private String unionId;
    private Long stdTableId;
    /** Grade id to the rank ids of the range. */
    private Map<Long, List<Long>> rangeData;
    private boolean splitWithGradeName;
    private boolean useRank;

    public StdRangeNameFormatParam() {
    }

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public Long getStdTableId() {
        return stdTableId;
    }

    public void setStdTableId(Long stdTableId) {
        this.stdTableId = stdTableId;
    }

    public Map<Long, List<Long>> getRangeData() {
        return rangeData;
    }

    public void setRangeData(Map<Long, List<Long>> rangeData) {
        this.rangeData = rangeData;
    }

    public boolean isSplitWithGradeName() {
        return splitWithGradeName;
    }

    public void setSplitWithGradeName(boolean splitWithGradeName) {
        this.splitWithGradeName = splitWithGradeName;
    }

    public boolean isUseRank() {
        return useRank;
    }

    public void setUseRank(boolean useRank) {
        this.useRank = useRank;
    }
}
