/*
 * One salary adjustment line to check before calculation: its table, item and range, amounts,
 * excess control, over-standard handling type, salary percent and seeprate.
 */
package kd.sdk.swc.hcdm.common.dto.decadj.calc;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Mutable bean holding one adjustment line's inputs for the check; nothing in it compares or
 * orders its values, so any consistency between them must be enforced by the checking code.
 */
public class DecAdjCalcCheckParam implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Key under which the caller pairs the check outcome with this line.
     */
    private String unionId;
    private Long stdTableId;
    private Long stdItemId;
    /**
     * Range kept as one String; this class neither parses nor validates it.
     */
    private String gradeRankRange;
    /**
     * matchType, excessControl and overStandardType are held as Strings, so any code, including
     * null, is accepted unchecked.
     */
    private String matchType;
    private String excessControl;
    private String overStandardType;
    /**
     * Amounts are BigDecimal, and equals on BigDecimal also compares scale: new
     * BigDecimal("100").equals(new BigDecimal("100.00")) is false while compareTo gives 0, so
     * comparisons against the bounds should use compareTo.
     */
    private BigDecimal amount;
    /**
     * minAmount, middleAmount and maxAmount are not ordered by this class; a line may arrive with
     * min above max or with any bound null.
     */
    private BigDecimal minAmount;
    private BigDecimal middleAmount;
    private BigDecimal maxAmount;
    /**
     * Stored exactly as given; no scale or range is applied here.
     */
    private BigDecimal salaryPercent;
    /**
     * Paired with DecAdjCalcCheckResult.salarySeepratePass; kept as given, with null allowed.
     */
    private BigDecimal salarySeeprate;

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

    public Long getStdItemId() {
        return stdItemId;
    }

    public void setStdItemId(Long stdItemId) {
        this.stdItemId = stdItemId;
    }

    public String getGradeRankRange() {
        return gradeRankRange;
    }

    public void setGradeRankRange(String gradeRankRange) {
        this.gradeRankRange = gradeRankRange;
    }

    public String getMatchType() {
        return matchType;
    }

    public void setMatchType(String matchType) {
        this.matchType = matchType;
    }

    public String getExcessControl() {
        return excessControl;
    }

    public void setExcessControl(String excessControl) {
        this.excessControl = excessControl;
    }

    public String getOverStandardType() {
        return overStandardType;
    }

    public void setOverStandardType(String overStandardType) {
        this.overStandardType = overStandardType;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getMinAmount() {
        return minAmount;
    }

    public void setMinAmount(BigDecimal minAmount) {
        this.minAmount = minAmount;
    }

    public BigDecimal getMiddleAmount() {
        return middleAmount;
    }

    public void setMiddleAmount(BigDecimal middleAmount) {
        this.middleAmount = middleAmount;
    }

    public BigDecimal getMaxAmount() {
        return maxAmount;
    }

    public void setMaxAmount(BigDecimal maxAmount) {
        this.maxAmount = maxAmount;
    }

    public BigDecimal getSalaryPercent() {
        return salaryPercent;
    }

    public void setSalaryPercent(BigDecimal salaryPercent) {
        this.salaryPercent = salaryPercent;
    }

    public BigDecimal getSalarySeeprate() {
        return salarySeeprate;
    }

    public void setSalarySeeprate(BigDecimal salarySeeprate) {
        this.salarySeeprate = salarySeeprate;
    }
}
