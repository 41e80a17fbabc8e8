/*
 * Request to check whether an amount or headcount lies within the cells of a grade-rank range of a
 * standard table, after coefficients and, for another currency, an exchange rate.
 */
package kd.sdk.swc.hcdm.common.dto.stdtab.match;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * Holds the request as plain settable fields with no validation, so any field may be null when it
 * reaches the checker; setters keep the caller's objects rather than copies.
 */
public class OverStandardParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long stdTableId;
    private Long stdItemId;
    /**
     * The grade-rank range to check against, as a string; this class stores it unparsed and does
     * not check its format.
     */
    private String binaryString;
    /**
     * Amount and salaryCount are independent fields; nothing here requires that exactly one of
     * them be set.
     */
    private BigDecimal amount;
    private BigDecimal salaryCount;
    /**
     * Kept by reference: clearing or adding to the caller's list after setCoefficientIds changes
     * this request too.
     */
    private List<Long> coefficientIds;
    private Long currency;
    private Long exchangeTableId;
    /**
     * Date is mutable and is stored by reference, like the list above, so a caller that reuses one
     * Date object across requests shares it with each of them.
     */
    private Date exchangeRateDate;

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

    public String getBinaryString() {
        return binaryString;
    }

    public void setBinaryString(String binaryString) {
        this.binaryString = binaryString;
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

    public List<Long> getCoefficientIds() {
        return coefficientIds;
    }

    public void setCoefficientIds(List<Long> coefficientIds) {
        this.coefficientIds = coefficientIds;
    }

    public Long getCurrency() {
        return currency;
    }

    public void setCurrency(Long currency) {
        this.currency = currency;
    }

    public Long getExchangeTableId() {
        return exchangeTableId;
    }

    public void setExchangeTableId(Long exchangeTableId) {
        this.exchangeTableId = exchangeTableId;
    }

    public Date getExchangeRateDate() {
        return exchangeRateDate;
    }

    public void setExchangeRateDate(Date exchangeRateDate) {
        this.exchangeRateDate = exchangeRateDate;
    }
}
