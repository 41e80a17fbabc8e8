/*
 * A whole salary standard as domain data: the grid layout part plus grades, cells (parsed and as
 * the stored per-item strings), applied ranges, stored display settings and contrast rows. It is
 * filled part by part through the build methods; parts never built stay empty.
 */
package kd.sdk.swc.hcdm.common.dto.stdtab;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each build method replaces the whole part with the reference it is given; nothing is appended or
 * merged. The matching setter does the same, so whichever call comes last wins. Parts held by the
 * superclass are stored through its inherited setters.
 */
public class SalaryStandardEntryData extends SalaryStandardSmallEntryData {

    private static final long serialVersionUID = 1L;

    /**
     * The 10 and 16 below are only initial capacities. Until a build or set call replaces them,
     * every list and the map here is empty but never null.
     */
    private List<SalaryGradeEntity> gradeEntities = new ArrayList<>(10);
    private List<SalaryStdDataEntity> stdDataEntities = new ArrayList<>(10);
    /** Salary item id to the stored cell string of the item (entry salarystddata_a). */
    private Map<Long, String> stdDataStrs = new LinkedHashMap<>(16);
    private List<AppliedRangeEntity> appliedRangeEntities = new ArrayList<>(10);
    private List<DisplayParamPropEntity> displayParamPropEntities = new ArrayList<>(10);
    private List<ContrastRowDataEntity> contrastRowEntities = new ArrayList<>(10);

    public SalaryStandardEntryData() {
    }

    /**
     * Same as the constructor. Each call returns a new instance with every part empty or null.
     */
    public static SalaryStandardEntryData instance() {
        return new SalaryStandardEntryData();
    }

    public void buildBase(SalaryStandardBaseEntity stdBaseEntity) {
        setStdBaseEntity(stdBaseEntity);
    }

    public void buildItem(List<SalaryStdItemEntity> itemEntities) {
        setItemEntities(itemEntities);
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list show here.
     * Passing null replaces the empty default with null, and getGradeEntities then returns null.
     */
    public void buildGrade(List<SalaryGradeEntity> gradeEntities) {
        this.gradeEntities = gradeEntities;
    }

    public void buildRank(List<SalaryRankEntity> rankEntities) {
        setRankEntities(rankEntities);
    }

    public void buildStdData(List<SalaryStdDataEntity> stdDataEntities) {
        this.stdDataEntities = stdDataEntities;
    }

    /**
     * Replaces the default LinkedHashMap outright. If the given map has no fixed order, iteration
     * over item ids loses its insertion order.
     */
    public void buildStdDataStrs(Map<Long, String> stdDataStrs) {
        this.stdDataStrs = stdDataStrs;
    }

    public void buildIntervalProp(List<IntervalPropEntity> propEntities) {
        setPropEntities(propEntities);
    }

    public void buildAppliedRange(List<AppliedRangeEntity> appliedRangeEntities) {
        this.appliedRangeEntities = appliedRangeEntities;
    }

    public void buildDisplayParamProp(List<DisplayParamPropEntity> displayParamPropEntities) {
        this.displayParamPropEntities = displayParamPropEntities;
    }

    /**
     * Sets the single DisplayParamEntity held by the superclass. The per-property display list is
     * a separate part, built by buildDisplayParamProp.
     */
    public void buildDisplayParamNew(DisplayParamEntity displayParam) {
        setDisplayParam(displayParam);
    }

    /**
     * Contrast properties belong to the grid layout in the superclass. Contrast rows are kept here
     * in contrastRowEntities, and each of the two is built separately.
     */
    public void buildContrastProp(List<ContrastPropEntity> contrastPropEntities) {
        setContrastPropEntities(contrastPropEntities);
    }

    public void buildContrastRowData(List<ContrastRowDataEntity> contrastRowEntities) {
        this.contrastRowEntities = contrastRowEntities;
    }

    public void buildViewControlParam(ViewControlParam viewControlParam) {
        setViewControlParam(viewControlParam);
    }

    public List<SalaryGradeEntity> getGradeEntities() {
        return gradeEntities;
    }

    public void setGradeEntities(List<SalaryGradeEntity> gradeEntities) {
        this.gradeEntities = gradeEntities;
    }

    public List<SalaryStdDataEntity> getStdDataEntities() {
        return stdDataEntities;
    }

    public void setStdDataEntities(List<SalaryStdDataEntity> stdDataEntities) {
        this.stdDataEntities = stdDataEntities;
    }

    public Map<Long, String> getStdDataStrs() {
        return stdDataStrs;
    }

    public void setStdDataStrs(Map<Long, String> stdDataStrs) {
        this.stdDataStrs = stdDataStrs;
    }

    public List<AppliedRangeEntity> getAppliedRangeEntities() {
        return appliedRangeEntities;
    }

    public void setAppliedRangeEntities(List<AppliedRangeEntity> appliedRangeEntities) {
        this.appliedRangeEntities = appliedRangeEntities;
    }

    public List<DisplayParamPropEntity> getDisplayParamPropEntities() {
        return displayParamPropEntities;
    }

    public void setDisplayParamPropEntities(List<DisplayParamPropEntity> displayParamPropEntities) {
        this.displayParamPropEntities = displayParamPropEntities;
    }

    public List<ContrastRowDataEntity> getContrastRowEntities() {
        return contrastRowEntities;
    }

    public void setContrastRowEntities(List<ContrastRowDataEntity> contrastRowEntities) {
        this.contrastRowEntities = contrastRowEntities;
    }
}
