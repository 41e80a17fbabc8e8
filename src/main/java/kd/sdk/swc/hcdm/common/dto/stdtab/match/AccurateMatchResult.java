/*
 * Result of accurate matching by strategy (and of a custom IStdTableService plugin): the one grade
 * and rank chosen within a matched range.
 */
package kd.sdk.swc.hcdm.common.dto.stdtab.match;

public class AccurateMatchResult extends BaseMatchResult {

    private static final long serialVersionUID = 1L;

    private Long gradeId;
    private Long rankId;

    public Long getGradeId() {
        return gradeId;
    }

    public void setGradeId(Long gradeId) {
        this.gradeId = gradeId;
    }

    public Long getRankId() {
        return rankId;
    }

    public void setRankId(Long rankId) {
        this.rankId = rankId;
    }
}
