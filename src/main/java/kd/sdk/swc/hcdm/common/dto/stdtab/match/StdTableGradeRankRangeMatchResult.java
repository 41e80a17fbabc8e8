/*
 * Result of matching a standard table's grade-rank range for one request: the range string, its
 * display text, whether the item uses ranks, and the grade and rank when the range fixes them.
 */
package kd.sdk.swc.hcdm.common.dto.stdtab.match;

public class StdTableGradeRankRangeMatchResult extends BaseMatchResult {

    private static final long serialVersionUID = 1L;

    private String binaryString;
    private String gradeRankRangeShow;
    private Boolean useRank;
    private Long gradeId;
    private Long rankId;

    public String getBinaryString() {
        return binaryString;
    }

    public void setBinaryString(String binaryString) {
        this.binaryString = binaryString;
    }

    public String getGradeRankRangeShow() {
        return gradeRankRangeShow;
    }

    public void setGradeRankRangeShow(String gradeRankRangeShow) {
        this.gradeRankRangeShow = gradeRankRangeShow;
    }

    public Boolean getUseRank() {
        return useRank;
    }

    public void setUseRank(Boolean useRank) {
        this.useRank = useRank;
    }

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
