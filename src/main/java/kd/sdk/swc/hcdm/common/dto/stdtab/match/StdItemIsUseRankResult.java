/*
 * Result of asking whether a salary item of a standard table uses ranks.
 */
package kd.sdk.swc.hcdm.common.dto.stdtab.match;

public class StdItemIsUseRankResult extends BaseMatchResult {

    private static final long serialVersionUID = 1L;

    private Boolean useRank;

    public Boolean getUseRank() {
        return useRank;
    }

    public void setUseRank(Boolean useRank) {
        this.useRank = useRank;
    }
}
