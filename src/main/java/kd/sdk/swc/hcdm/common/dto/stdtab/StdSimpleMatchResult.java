/*
 * Positions an amount matched on a standard table: per grade id the matched (low, high) rank id
 * pairs when the item uses ranks, otherwise the matched (low, high) grade id pairs.
 */
package kd.sdk.swc.hcdm.common.dto.stdtab;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import kd.sdk.swc.hcdm.common.Pair;

public class StdSimpleMatchResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private Map<Long, List<Pair<Long, Long>>> positionInfo;
    private List<Pair<Long, Long>> positionInfoOfNotUseRank;

    public StdSimpleMatchResult() {
    }

    public Map<Long, List<Pair<Long, Long>>> getPositionInfo() {
        return positionInfo;
    }

    public void setPositionInfo(Map<Long, List<Pair<Long, Long>>> positionInfo) {
        this.positionInfo = positionInfo;
    }

    public List<Pair<Long, Long>> getPositionInfoOfNotUseRank() {
        return positionInfoOfNotUseRank;
    }

    public void setPositionInfoOfNotUseRank(List<Pair<Long, Long>> positionInfoOfNotUseRank) {
        this.positionInfoOfNotUseRank = positionInfoOfNotUseRank;
    }
}
