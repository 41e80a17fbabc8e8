/*
 * The part of a salary standard that lays out its grid: header, salary items, ranks, value columns,
 * display settings, contrast properties and view control.
 */
package kd.sdk.swc.hcdm.common.dto.stdtab;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The superclass holds the grid layout; SalaryStandardEntryData adds the grades, cells, ranges and
 * rows on top of it. Lists start empty. stdBaseEntity, displayParam and viewControlParam start as
 * null.
 */
public class SalaryStandardSmallEntryData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Null until set, so callers reading the header from a fresh instance must check for null.
     */
    private SalaryStandardBaseEntity stdBaseEntity;
    private List<SalaryStdItemEntity> itemEntities = new ArrayList<>(10);
    private List<SalaryRankEntity> rankEntities = new ArrayList<>(10);
    private List<IntervalPropEntity> propEntities = new ArrayList<>(10);
    private DisplayParamEntity displayParam;
    private List<ContrastPropEntity> contrastPropEntities = new ArrayList<>(10);
    /**
     * Null until set. The canEdit default of 1 in ViewControlParam applies only once an instance
     * of it is created and stored here.
     */
    private ViewControlParam viewControlParam;

    public SalaryStandardSmallEntryData() {
    }

    public SalaryStandardBaseEntity getStdBaseEntity() {
        return stdBaseEntity;
    }

    public void setStdBaseEntity(SalaryStandardBaseEntity stdBaseEntity) {
        this.stdBaseEntity = stdBaseEntity;
    }

    public List<SalaryStdItemEntity> getItemEntities() {
        return itemEntities;
    }

    /**
     * Stores the given list reference without copying it. Null is accepted and replaces the empty
     * default.
     */
    public void setItemEntities(List<SalaryStdItemEntity> itemEntities) {
        this.itemEntities = itemEntities;
    }

    public List<SalaryRankEntity> getRankEntities() {
        return rankEntities;
    }

    public void setRankEntities(List<SalaryRankEntity> rankEntities) {
        this.rankEntities = rankEntities;
    }

    /** The value columns (interval properties) of the standard. */
    public List<IntervalPropEntity> getPropEntities() {
        return propEntities;
    }

    public void setPropEntities(List<IntervalPropEntity> propEntities) {
        this.propEntities = propEntities;
    }

    public DisplayParamEntity getDisplayParam() {
        return displayParam;
    }

    public void setDisplayParam(DisplayParamEntity displayParam) {
        this.displayParam = displayParam;
    }

    public List<ContrastPropEntity> getContrastPropEntities() {
        return contrastPropEntities;
    }

    public void setContrastPropEntities(List<ContrastPropEntity> contrastPropEntities) {
        this.contrastPropEntities = contrastPropEntities;
    }

    public ViewControlParam getViewControlParam() {
        return viewControlParam;
    }

    public void setViewControlParam(ViewControlParam viewControlParam) {
        this.viewControlParam = viewControlParam;
    }
}
