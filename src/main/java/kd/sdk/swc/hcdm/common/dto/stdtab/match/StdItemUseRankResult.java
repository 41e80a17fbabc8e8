/*
 * Result of asking which standard ranks a salary item of a standard table may use.
 */
package kd.sdk.swc.hcdm.common.dto.stdtab.match;

import java.util.List;

public class StdItemUseRankResult extends BaseMatchResult {

    private static final long serialVersionUID = 1L;

    private List<Long> rankIds;

    public List<Long> getRankIds() {
        return rankIds;
    }

    public void setRankIds(List<Long> rankIds) {
        this.rankIds = rankIds;
    }
}
