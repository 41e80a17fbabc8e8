/*
 * Event of the standard-table page plugins that set the number constraint of a grid cell: data
 * scope (e.g. "[0,]"), precision and scale.
 */
package kd.sdk.swc.hcdm.business.extpoint.salarystd.event;

import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStdItemEntity;

/**
 * Uses the same cell coordinates as the lock-status event (standard, item, rank and seq), but the
 * answer is three values. Because precision and scale are primitives, an unset constraint reads as
 * 0 and 0, not as missing.
 */
public class OnGetNumberConstraintEventArgs {
    private final Object source;
    private SalaryStandardBaseEntity stdBaseEntity;
    private SalaryStdItemEntity itemEntity;
    private SalaryRankEntity rankEntity;
    private int seq;
    /**
     * The range text is stored exactly as given. The class neither parses nor validates it, so
     * malformed text passes through unchanged.
     */
    private String dataScope;
    /**
     * Any int is accepted, including negatives. No check ties scale to precision, so a caller must
     * validate the pair itself.
     */
    private int precision;
    private int scale;

    public OnGetNumberConstraintEventArgs(Object source) {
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

    /**
     * Defaults to 0 when never set, the same as a real seq of 0.
     */
    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public String getDataScope() {
        return dataScope;
    }

    public void setDataScope(String dataScope) {
        this.dataScope = dataScope;
    }

    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }
}
