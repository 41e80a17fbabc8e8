/*
 * Result of looking up one cell of a standard table: the table's currency, frequency and country,
 * the cell amount and headcount, and the lowest, middle and highest values of the grade.
 */
package kd.sdk.swc.hcdm.common.dto.stdtab.match;

import java.math.BigDecimal;

/**
 * Every field starts null and is set one at a time by the producer, so a reader should expect any
 * of them, the grade bounds included, to be missing.
 */
public class StdTableDataMatchResult extends BaseMatchResult {

    private static final long serialVersionUID = 1L;

    /**
     * Currency, frequency and country are held as Long ids, not resolved objects.
     */
    private Long currency;
    private Long frequency;
    private Long country;
    /**
     * Three separate values: salaryCountAmount, amount and salaryCount are not derived from one
     * another in this class, so setting one leaves the others unchanged.
     */
    private BigDecimal salaryCountAmount;
    private BigDecimal amount;
    private BigDecimal salaryCount;
    /**
     * Grade bounds come in two sets of three, for amount and for count; nothing here enforces that
     * min is not above middle and middle is not above max.
     */
    private BigDecimal gradeMinAmount;
    private BigDecimal gradeMiddleAmount;
    /**
     * Compare these BigDecimal values with compareTo, not equals: equals also compares scale, so
     * 100.0 and 100.00 are unequal under it.
     */
    private BigDecimal gradeMaxAmount;
    private BigDecimal gradeMinCount;
    private BigDecimal gradeMiddleCount;
    /**
     * The count bounds are independent of the amount bounds; filling one set does not fill the
     * other.
     */
    private BigDecimal gradeMaxCount;

    public Long getCurrency() {
        return currency;
    }

    public void setCurrency(Long currency) {
        this.currency = currency;
    }

    public Long getFrequency() {
        return frequency;
    }

    public void setFrequency(Long frequency) {
        this.frequency = frequency;
    }

    public Long getCountry() {
        return country;
    }

    public void setCountry(Long country) {
        this.country = country;
    }

    public BigDecimal getSalaryCountAmount() {
        return salaryCountAmount;
    }

    public void setSalaryCountAmount(BigDecimal salaryCountAmount) {
        this.salaryCountAmount = salaryCountAmount;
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

    public BigDecimal getGradeMinAmount() {
        return gradeMinAmount;
    }

    public void setGradeMinAmount(BigDecimal gradeMinAmount) {
        this.gradeMinAmount = gradeMinAmount;
    }

    public BigDecimal getGradeMiddleAmount() {
        return gradeMiddleAmount;
    }

    public void setGradeMiddleAmount(BigDecimal gradeMiddleAmount) {
        this.gradeMiddleAmount = gradeMiddleAmount;
    }

    public BigDecimal getGradeMaxAmount() {
        return gradeMaxAmount;
    }

    public void setGradeMaxAmount(BigDecimal gradeMaxAmount) {
        this.gradeMaxAmount = gradeMaxAmount;
    }

    public BigDecimal getGradeMinCount() {
        return gradeMinCount;
    }

    public void setGradeMinCount(BigDecimal gradeMinCount) {
        this.gradeMinCount = gradeMinCount;
    }

    public BigDecimal getGradeMiddleCount() {
        return gradeMiddleCount;
    }

    public void setGradeMiddleCount(BigDecimal gradeMiddleCount) {
        this.gradeMiddleCount = gradeMiddleCount;
    }

    public BigDecimal getGradeMaxCount() {
        return gradeMaxCount;
    }

    public void setGradeMaxCount(BigDecimal gradeMaxCount) {
        this.gradeMaxCount = gradeMaxCount;
    }
}
