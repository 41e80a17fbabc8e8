/*
 * Stored form of a grade-rank range (what GradeRankRangeRunTimeBean.saveChange returns and what is
 * written as JSON): grade and standard rank counts, table version and the encoded ranges.
 */
package kd.sdk.swc.hcdm.common.dto.stdtab.match;

import java.io.Serializable;

/**
 * The counts are Integer rather than int, so a bean from the no-arg constructor reports null,
 * which differs from a real count of 0.
 */
public class GradeRankRangeDBBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer gradeNum;
    private Integer rankNum;
    private Long stdTableVid;
    /**
     * Kept verbatim. This class never parses or builds the code string.
     */
    private String rangeCodeString;

    public GradeRankRangeDBBean() {
    }

    /**
     * Stores the four values as given. There is no check that the counts match rangeCodeString.
     */
    public GradeRankRangeDBBean(Integer gradeNum, Integer rankNum, Long stdTableVid, String rangeCodeString) {
        this.gradeNum = gradeNum;
        this.rankNum = rankNum;
        this.stdTableVid = stdTableVid;
        this.rangeCodeString = rangeCodeString;
    }

    public Integer getGradeNum() {
        return gradeNum;
    }

    public void setGradeNum(Integer gradeNum) {
        this.gradeNum = gradeNum;
    }

    public Integer getRankNum() {
        return rankNum;
    }

    public void setRankNum(Integer rankNum) {
        this.rankNum = rankNum;
    }

    public Long getStdTableVid() {
        return stdTableVid;
    }

    public void setStdTableVid(Long stdTableVid) {
        this.stdTableVid = stdTableVid;
    }

    public String getRangeCodeString() {
        return rangeCodeString;
    }

    public void setRangeCodeString(String rangeCodeString) {
        this.rangeCodeString = rangeCodeString;
    }
}
