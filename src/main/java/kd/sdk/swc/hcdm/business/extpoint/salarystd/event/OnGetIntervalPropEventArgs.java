/*
 * Event of the standard-table page plugins that choose the interval properties (min, middle, max,
 * salary count...) shown for an item, optionally for one special rank; a plugin answers by setting
 * intervalPropList.
 */
package kd.sdk.swc.hcdm.business.extpoint.salarystd.event;

import java.util.List;

import kd.sdk.swc.hcdm.common.dto.stdtab.IntervalPropEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStdItemEntity;

/**
 * Two lists of the same type are kept apart: originalIntervalPropList is the starting list and
 * intervalPropList is the answer. Neither setter copies, so if both are set to the same list,
 * editing one edits the other.
 */
public class OnGetIntervalPropEventArgs {
    private final Object source;
    private SalaryStandardBaseEntity stdBaseEntity;
    private SalaryStdItemEntity itemEntity;
    private SalaryRankEntity specialRank;
    /**
     * Stored as an int rather than a boolean, and it is 0 unless set. The class gives no meaning
     * to any value and accepts any int.
     */
    private int displayOnlySalaryCount;
    private List<IntervalPropEntity> originalIntervalPropList;
    /**
     * Null until setIntervalPropList is called, so a reader cannot tell an unset answer from an
     * explicit null. An empty list, by contrast, is a real value.
     */
    private List<IntervalPropEntity> intervalPropList;

    public OnGetIntervalPropEventArgs(Object source) {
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

    public SalaryRankEntity getSpecialRank() {
        return specialRank;
    }

    public void setSpecialRank(SalaryRankEntity specialRank) {
        this.specialRank = specialRank;
    }

    public int getDisplayOnlySalaryCount() {
        return displayOnlySalaryCount;
    }

    public void setDisplayOnlySalaryCount(int displayOnlySalaryCount) {
        this.displayOnlySalaryCount = displayOnlySalaryCount;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it stay in the event.
     */
    public List<IntervalPropEntity> getOriginalIntervalPropList() {
        return originalIntervalPropList;
    }

    public void setOriginalIntervalPropList(List<IntervalPropEntity> originalIntervalPropList) {
        this.originalIntervalPropList = originalIntervalPropList;
    }

    public List<IntervalPropEntity> getIntervalPropList() {
        return intervalPropList;
    }

    public void setIntervalPropList(List<IntervalPropEntity> intervalPropList) {
        this.intervalPropList = intervalPropList;
    }
}
