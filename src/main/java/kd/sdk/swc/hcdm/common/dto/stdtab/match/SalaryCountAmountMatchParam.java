/*
 * Request to find the grade-rank positions of a standard table item that an amount or a headcount
 * falls on, optionally limited to a grade-rank range and scaled by a coefficient version.
 */
package kd.sdk.swc.hcdm.common.dto.stdtab.match;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import kd.sdk.swc.hcdm.common.dto.stdtab.MatchBaseParam;

/**
 * Adds the amount, headcount and narrowing inputs to the shared base request; the fields here have
 * no defaults, so each stays null until set.
 */
public class SalaryCountAmountMatchParam extends MatchBaseParam {

    private static final long serialVersionUID = 1L;

    /**
     * Caller-chosen key; SalaryCountAmountMatchResult is built with a unionId, so the same value
     * can tie each result back to its request.
     */
    private String unionId;
    private Long gradeId;
    /**
     * Maps one Long id to a list of Long ids; the map and its lists are stored as given, and
     * either may be null or empty.
     */
    private Map<Long, List<Long>> gradeRankInfo;
    private Long coeficientVid;
    private BigDecimal amount;
    private BigDecimal salaryCount;
    /**
     * A String here, while StdTableGradeRankRangeMatchParam holds its matchStrategy as a Long, so
     * the two values are not interchangeable without conversion.
     */
    private String matchStrategy;

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public Long getGradeId() {
        return gradeId;
    }

    public void setGradeId(Long gradeId) {
        this.gradeId = gradeId;
    }

    public Map<Long, List<Long>> getGradeRankInfo() {
        return gradeRankInfo;
    }

    public void setGradeRankInfo(Map<Long, List<Long>> gradeRankInfo) {
        this.gradeRankInfo = gradeRankInfo;
    }

    public Long getCoeficientVid() {
        return coeficientVid;
    }

    public void setCoeficientVid(Long coeficientVid) {
        this.coeficientVid = coeficientVid;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getSalaryCount() {
        return salaryCount;
    }

    public void setSalaryCount(BigDecimal salaryCount) {
        this.salaryCount = salaryCount;
    }

    public String getMatchStrategy() {
        return matchStrategy;
    }

    public void setMatchStrategy(String matchStrategy) {
        this.matchStrategy = matchStrategy;
    }
}
