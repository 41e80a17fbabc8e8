/*
 * Result of matching an amount or headcount against a standard table item: the matched positions
 * (grade to rank pairs, or grade pairs when the item uses no ranks), the grade and item intervals,
 * all grade and rank ids, and the grade and rank chosen.
 */
package kd.sdk.swc.hcdm.common.dto.stdtab.match;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import kd.sdk.swc.hcdm.common.Pair;

/**
 * Declares only a one-argument constructor, so there is no no-arg constructor for tools that need
 * one; Java serialization still works because the nearest non-serializable superclass is Object.
 */
public class SalaryCountAmountMatchResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private String unionId;
    /**
     * A Boolean, so null means not set; readers should treat null apart from false rather than
     * unbox it, which would throw a NullPointerException.
     */
    private Boolean itemUseRank;
    /**
     * Positions for an item that uses ranks, keyed by a Long id with a list of id pairs;
     * positionInfoOfNotUseRank holds the flat pair list for the other case, and this class does
     * not keep the two consistent with itemUseRank.
     */
    private Map<Long, List<Pair<Long, Long>>> positionInfo;
    private List<Pair<Long, Long>> positionInfoOfNotUseRank;
    /**
     * Interval values are keyed by String names that this class does not define; a lookup with an
     * unexpected key returns null.
     */
    private Map<Long, Map<String, BigDecimal>> gradeIntervalInfo;
    private Map<String, BigDecimal> itemIntervalInfo;
    /**
     * Full lists of ids, separate from the single gradeId and rankId below, which need not be set
     * even when these lists are.
     */
    private List<Long> allGradeIds;
    private List<Long> allRankIds;
    private Long gradeId;
    private Long rankId;

    public SalaryCountAmountMatchResult(String unionId) {
        this.unionId = unionId;
    }

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public Boolean getItemUseRank() {
        return itemUseRank;
    }

    public void setItemUseRank(Boolean itemUseRank) {
        this.itemUseRank = itemUseRank;
    }

    public Map<Long, List<Pair<Long, Long>>> getPositionInfo() {
        return positionInfo;
    }

    public void setPositionInfo(Map<Long, List<Pair<Long, Long>>> positionInfo) {
        this.positionInfo = positionInfo;
    }

    public List<Pair<Long, Long>> getPositionInfoOfNotUseRank() {
        return positionInfoOfNotUseRank;
    }

    public void setPositionInfoOfNotUseRank(List<Pair<Long, Long>> positionInfoOfNotUseRank) {
        this.positionInfoOfNotUseRank = positionInfoOfNotUseRank;
    }

    public Map<Long, Map<String, BigDecimal>> getGradeIntervalInfo() {
        return gradeIntervalInfo;
    }

    public void setGradeIntervalInfo(Map<Long, Map<String, BigDecimal>> gradeIntervalInfo) {
        this.gradeIntervalInfo = gradeIntervalInfo;
    }

    public Map<String, BigDecimal> getItemIntervalInfo() {
        return itemIntervalInfo;
    }

    public void setItemIntervalInfo(Map<String, BigDecimal> itemIntervalInfo) {
        this.itemIntervalInfo = itemIntervalInfo;
    }

    public List<Long> getAllGradeIds() {
        return allGradeIds;
    }

    public void setAllGradeIds(List<Long> allGradeIds) {
        this.allGradeIds = allGradeIds;
    }

    public List<Long> getAllRankIds() {
        return allRankIds;
    }

    public void setAllRankIds(List<Long> allRankIds) {
        this.allRankIds = allRankIds;
    }

    public Long getGradeId() {
        return gradeId;
    }

    public void setGradeId(Long gradeId) {
        this.gradeId = gradeId;
    }

    public Long getRankId() {
        return rankId;
    }

    public void setRankId(Long rankId) {
        this.rankId = rankId;
    }
}
