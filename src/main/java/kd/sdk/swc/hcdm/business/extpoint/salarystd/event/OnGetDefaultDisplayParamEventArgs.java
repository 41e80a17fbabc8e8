/*
 * Event of the standard-table page plugins that give the default display parameters of a standard.
 */
package kd.sdk.swc.hcdm.business.extpoint.salarystd.event;

import kd.sdk.swc.hcdm.common.dto.stdtab.DisplayParamEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStandardBaseEntity;

/**
 * Plain data holder with no logic: standardBaseEntity describes the standard and displayParam
 * carries the answer, and both stay null until their setters are called.
 */
public class OnGetDefaultDisplayParamEventArgs {
    /**
     * Set once in the constructor and final, with no setter, so plugins can read the object that
     * raised the event but cannot swap it.
     */
    private final Object source;
    private SalaryStandardBaseEntity standardBaseEntity;
    private DisplayParamEntity displayParam;

    public OnGetDefaultDisplayParamEventArgs(Object source) {
        this.source = source;
    }

    public Object getSource() {
        return source;
    }

    public SalaryStandardBaseEntity getStandardBaseEntity() {
        return standardBaseEntity;
    }

    public void setStandardBaseEntity(SalaryStandardBaseEntity standardBaseEntity) {
        this.standardBaseEntity = standardBaseEntity;
    }

    public DisplayParamEntity getDisplayParam() {
        return displayParam;
    }

    public void setDisplayParam(DisplayParamEntity displayParam) {
        this.displayParam = displayParam;
    }
}
