/*
 * Event of the standard-table calculation plugins: the standard data being calculated and the
 * calculation parameters.
 */
package kd.sdk.swc.hcdm.business.extpoint.salarystd.event;

import java.util.Map;

import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStandardEntryData;

/**
 * The same type serves both onDoCalculate and afterCalculate in the calculation plugin interface.
 * The getters return the stored references with no copy.
 */
public class StdTableCalculateEventArgs {
    private final Object source;
    private SalaryStandardEntryData currentData;
    /**
     * An untyped String-to-Object map: readers must cast each value they take out. It stays null
     * until setParams is called.
     */
    private Map<String, Object> params;

    public StdTableCalculateEventArgs(Object source) {
        this.source = source;
    }

    public Object getSource() {
        return source;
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
