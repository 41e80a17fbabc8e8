/*
 * Mutable holder passed through the processors. It carries the standard table data, which they
 * change in place, and the parameter map read during post-processing.
 */
package kd.swc.hcdm.business.domain.salarystandard.calculate;

import java.util.Map;

import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStandardEntryData;

/**
 * description: 计算上下文
 */
public class SalaryStdCalcContext {

    /**
     * 当前的补充信息
     */
    private SalaryStandardEntryData currentData;

    /**
     *  计算过程中需要用到的参数
     */
    private Map<String, Object> params;



    /**
     * This constructor leaves both fields null. Set them through the setters before a processor
     * runs, because processors read both without checks.
     */
    public SalaryStdCalcContext() {

    }

    public SalaryStdCalcContext(SalaryStandardEntryData currentData, Map<String, Object> params) {
        this.currentData = currentData;
        this.params = params;
    }

    public SalaryStandardEntryData getCurrentData() {
        return currentData;
    }

    public void setCurrentData(SalaryStandardEntryData currentData) {
        this.currentData = currentData;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }
}
