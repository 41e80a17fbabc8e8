/*
 * Event of the standard-table page plugins that give the tip text shown for a salary item.
 */
package kd.sdk.swc.hcdm.business.extpoint.salarystd.event;

import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStdItemEntity;

/**
 * A plugin reads stdBaseEntity and itemEntity and answers through setTips. tips starts null, and
 * each call to setTips replaces the earlier text rather than adding to it.
 */
public class OnGetItemTipsEventArgs {
    /**
     * Final and set only in the constructor, so it cannot change after the event is built.
     */
    private final Object source;
    private SalaryStandardBaseEntity stdBaseEntity;
    private SalaryStdItemEntity itemEntity;
    private String tips;

    public OnGetItemTipsEventArgs(Object source) {
        this.source = source;
    }

    public Object getSource() {
        return source;
    }

    public SalaryStandardBaseEntity getStdBaseEntity() {
        return stdBaseEntity;
    }

    public void setStdBaseEntity(SalaryStandardBaseEntity stdBaseEntity) {
        this.stdBaseEntity = stdBaseEntity;
    }

    public SalaryStdItemEntity getItemEntity() {
        return itemEntity;
    }

    public void setItemEntity(SalaryStdItemEntity itemEntity) {
        this.itemEntity = itemEntity;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }
}
