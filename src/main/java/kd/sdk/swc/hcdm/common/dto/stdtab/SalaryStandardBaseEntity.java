/*
 * The header of a salary standard: type, currency and monetary unit, salary count and rank flags
 * (1 = used, 0 = not used), calculation method, country, frequency and the grade sequence map.
 */
package kd.sdk.swc.hcdm.common.dto.stdtab;

import java.io.Serializable;
import java.math.BigDecimal;

import com.alibaba.fastjson.annotation.JSONField;

import kd.sdk.swc.hcdm.common.enums.SalaryStandardTypeEnum;

/**
 * Plain serializable bean with no logic of its own except the boolean view of the rank flag. Both
 * flags are plain ints, so the no-arg constructor leaves them at 0, meaning not used. Every
 * reference field starts as null.
 */
public class SalaryStandardBaseEntity implements Serializable {

    /**
     * Kept fixed so that Java serialization of this bean stays compatible. Changing it makes
     * instances serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private Long id;
    private SalaryStandardTypeEnum type;
    private Long currencyId;
    /**
     * currencyId and currencyEntity are independent fields. Setting one never fills or clears the
     * other, so callers must keep the two consistent themselves.
     */
    private CurrencyEntity currencyEntity;
    private String monetaryUnit;
    /**
     * Unlike the rank flag, the salary count flag has no boolean accessor. Callers compare the int
     * value themselves.
     */
    private int isUseSalaryCount;
    private BigDecimal salaryCountAmount;
    private int isUseSalaryRank;
    private Long jobScmId;
    private StdCalculationMethodEntity calcMethodEntity;
    private Long countryId;
    private Long frequencyId;
    /**
     * Stays null until set. Nothing in this class derives it from the grades or ranks.
     */
    private GradeRankSeqMapEntity gradeRankSeqMapEntity;

    public SalaryStandardBaseEntity() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public SalaryStandardTypeEnum getType() {
        return type;
    }

    public void setType(SalaryStandardTypeEnum type) {
        this.type = type;
    }

    public Long getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(Long currencyId) {
        this.currencyId = currencyId;
    }

    public CurrencyEntity getCurrencyEntity() {
        return currencyEntity;
    }

    public void setCurrencyEntity(CurrencyEntity currencyEntity) {
        this.currencyEntity = currencyEntity;
    }

    public String getMonetaryUnit() {
        return monetaryUnit;
    }

    public void setMonetaryUnit(String monetaryUnit) {
        this.monetaryUnit = monetaryUnit;
    }

    public int getIsUseSalaryCount() {
        return isUseSalaryCount;
    }

    public void setIsUseSalaryCount(int isUseSalaryCount) {
        this.isUseSalaryCount = isUseSalaryCount;
    }

    public BigDecimal getSalaryCountAmount() {
        return salaryCountAmount;
    }

    public void setSalaryCountAmount(BigDecimal salaryCountAmount) {
        this.salaryCountAmount = salaryCountAmount;
    }

    public int getIsUseSalaryRank() {
        return isUseSalaryRank;
    }

    public void setIsUseSalaryRank(int isUseSalaryRank) {
        this.isUseSalaryRank = isUseSalaryRank;
    }

    /** Whether the standard uses salary ranks (flag 1). */
    @JSONField(serialize = false, deserialize = false)
    public boolean isUseSalaryRank() {
        // Only the exact value 1 gives true; 0, 2 or -1 all give false. The annotation keeps this
        // accessor out of fastjson output and input, so JSON carries only the int property
        // getIsUseSalaryRank.
        return isUseSalaryRank == 1;
    }

    public Long getJobScmId() {
        return jobScmId;
    }

    public void setJobScmId(Long jobScmId) {
        this.jobScmId = jobScmId;
    }

    public StdCalculationMethodEntity getCalcMethodEntity() {
        return calcMethodEntity;
    }

    public void setCalcMethodEntity(StdCalculationMethodEntity calcMethodEntity) {
        this.calcMethodEntity = calcMethodEntity;
    }

    public Long getCountryId() {
        return countryId;
    }

    public void setCountryId(Long countryId) {
        this.countryId = countryId;
    }

    public Long getFrequencyId() {
        return frequencyId;
    }

    public void setFrequencyId(Long frequencyId) {
        this.frequencyId = frequencyId;
    }

    public GradeRankSeqMapEntity getGradeRankSeqMapEntity() {
        return gradeRankSeqMapEntity;
    }

    public void setGradeRankSeqMapEntity(GradeRankSeqMapEntity gradeRankSeqMapEntity) {
        this.gradeRankSeqMapEntity = gradeRankSeqMapEntity;
    }
}
