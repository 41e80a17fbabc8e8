/*
 * Event of the standard-table page plugins that ask for the field type or the column width of a
 * grid cell; a plugin answers by setting fieldType or fieldWidth.
 */
package kd.sdk.swc.hcdm.business.extpoint.salarystd.event;

import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStdItemEntity;
import kd.sdk.swc.hcdm.common.enums.SalaryStandardTypeEnum;

/**
 * One event type serves three hooks of the page plugin interface: onGetFieldTypeForGroupItem,
 * onGetFieldTypeForTabular and onGetFieldColumnWidth. A plugin sets fieldType or fieldWidth to
 * match the hook it is in. Both are plain strings, and no format check is applied.
 */
public class OnGetFieldParamEventArgs {
    private final Object source;
    private SalaryStandardTypeEnum type;
    private SalaryStdItemEntity itemEntity;
    private SalaryRankEntity rankEntity;
    /**
     * A primitive int, so it is 0 unless set, and an unset seq cannot be told apart from a real 0.
     */
    private int seq;
    private String fieldType;
    /**
     * Kept as a String rather than a number, so any width text passes through unchanged. It is
     * null when no width was given.
     */
    private String fieldWidth;

    public OnGetFieldParamEventArgs(Object source) {
        this.source = source;
    }

    public Object getSource() {
        return source;
    }

    public SalaryStandardTypeEnum getType() {
        return type;
    }

    public void setType(SalaryStandardTypeEnum type) {
        this.type = type;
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

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public String getFieldWidth() {
        return fieldWidth;
    }

    public void setFieldWidth(String fieldWidth) {
        this.fieldWidth = fieldWidth;
    }
}
