/*
 * Event of the standard-table page plugins that decide whether a grid cell is locked; a plugin
 * answers by setting lockStatus, and null means no decision.
 */
package kd.sdk.swc.hcdm.business.extpoint.salarystd.event;

import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStdItemEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.StdCalculationMethodEntity;
import kd.sdk.swc.hcdm.common.enums.SalaryStdGridDisplayTypeEnum;

/**
 * The cell arrives as the standard, item, rank and seq, plus the calculation method and grid
 * display type. Each getter returns the stored reference as it is, with no copy or check, so
 * changing a returned entity changes the same object that was passed to the setter.
 */
public class OnGetFieldLockStatusEventArgs {
    /**
     * Final and set only by the constructor, so it is the one value here that cannot change after
     * the event is built.
     */
    private final Object source;
    private SalaryStandardBaseEntity stdBaseEntity;
    private SalaryStdItemEntity itemEntity;
    private SalaryRankEntity rankEntity;
    /**
     * A primitive int, so it reads 0 when never set rather than null, and an unset seq looks the
     * same as a seq of 0.
     */
    private int seq;
    private StdCalculationMethodEntity calcMethodEntity;
    private SalaryStdGridDisplayTypeEnum gridType;
    /**
     * The boxed Boolean gives three states: null until setLockStatus is called, then TRUE or
     * FALSE. A second call overwrites the first.
     */
    private Boolean lockStatus;

    public OnGetFieldLockStatusEventArgs(Object source) {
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

    public SalaryRankEntity getRankEntity() {
        return rankEntity;
    }

    public void setRankEntity(SalaryRankEntity rankEntity) {
        this.rankEntity = rankEntity;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public StdCalculationMethodEntity getCalcMethodEntity() {
        return calcMethodEntity;
    }

    public void setCalcMethodEntity(StdCalculationMethodEntity calcMethodEntity) {
        this.calcMethodEntity = calcMethodEntity;
    }

    public SalaryStdGridDisplayTypeEnum getGridType() {
        return gridType;
    }

    public void setGridType(SalaryStdGridDisplayTypeEnum gridType) {
        this.gridType = gridType;
    }

    /**
     * Null-check before unboxing: assigning this to a boolean when nothing was set throws
     * NullPointerException.
     */
    public Boolean getLockStatus() {
        return lockStatus;
    }

    public void setLockStatus(Boolean lockStatus) {
        this.lockStatus = lockStatus;
    }
}
