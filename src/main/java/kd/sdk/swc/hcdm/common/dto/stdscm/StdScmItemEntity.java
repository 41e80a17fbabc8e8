/*
 * A matched salary scheme entry: its standard table (version, status, name, type, currency,
 * frequency), match type and strategy, excess control, coefficient tables and rank use.
 */
package kd.sdk.swc.hcdm.common.dto.stdscm;

import java.io.Serializable;
import java.util.List;

/**
 * Mutable bean with only the default constructor; each field is set separately, and nothing checks
 * that the table id, version id, name and status describe the same table.
 */
public class StdScmItemEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Copies the unionId of the StdScmItemEntityParam that asked for this entry.
     */
    private String unionId;
    private Long stdScmId;
    private Long structureId;
    /**
     * Matches StdScmItemEntityParam.itemId, which is named differently there.
     */
    private Long stdItemId;
    private Long stdTableId;
    /**
     * Version id of the table in stdTableId; nothing here ties the two together.
     */
    private Long stdTableVid;
    private String stdTableName;
    /**
     * Status and type are free Strings, not enums, so any value is stored unchecked.
     */
    private String stdTableStatus;
    private String stdTableType;
    /**
     * Currency and frequency are held as Long ids, not codes; null when unset.
     */
    private Long stdTableCurrency;
    private Long stdTableFrequency;
    /**
     * Stored as a String without validation.
     */
    private String matchType;
    /**
     * Id of the match strategy whose plugin, an IStdTableService, narrows each matched grade-rank
     * range to one grade and rank.
     */
    private Long matchStrategyId;
    /**
     * Held as a free String, unchecked.
     */
    private String excessControl;
    /**
     * Null when unset, not an empty list; the list is stored and returned by reference.
     */
    private List<Long> coefficientTableIds;
    /**
     * Defaults to false, so an entry never set reads as not using rank.
     */
    private boolean stdUseRank;

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public Long getStdScmId() {
        return stdScmId;
    }

    public void setStdScmId(Long stdScmId) {
        this.stdScmId = stdScmId;
    }

    public Long getStructureId() {
        return structureId;
    }

    public void setStructureId(Long structureId) {
        this.structureId = structureId;
    }

    public Long getStdItemId() {
        return stdItemId;
    }

    public void setStdItemId(Long stdItemId) {
        this.stdItemId = stdItemId;
    }

    public Long getStdTableId() {
        return stdTableId;
    }

    public void setStdTableId(Long stdTableId) {
        this.stdTableId = stdTableId;
    }

    public Long getStdTableVid() {
        return stdTableVid;
    }

    public void setStdTableVid(Long stdTableVid) {
        this.stdTableVid = stdTableVid;
    }

    public String getStdTableName() {
        return stdTableName;
    }

    public void setStdTableName(String stdTableName) {
        this.stdTableName = stdTableName;
    }

    public String getStdTableStatus() {
        return stdTableStatus;
    }

    public void setStdTableStatus(String stdTableStatus) {
        this.stdTableStatus = stdTableStatus;
    }

    public String getStdTableType() {
        return stdTableType;
    }

    public void setStdTableType(String stdTableType) {
        this.stdTableType = stdTableType;
    }

    public Long getStdTableCurrency() {
        return stdTableCurrency;
    }

    public void setStdTableCurrency(Long stdTableCurrency) {
        this.stdTableCurrency = stdTableCurrency;
    }

    public Long getStdTableFrequency() {
        return stdTableFrequency;
    }

    public void setStdTableFrequency(Long stdTableFrequency) {
        this.stdTableFrequency = stdTableFrequency;
    }

    public String getMatchType() {
        return matchType;
    }

    public void setMatchType(String matchType) {
        this.matchType = matchType;
    }

    public Long getMatchStrategyId() {
        return matchStrategyId;
    }

    public void setMatchStrategyId(Long matchStrategyId) {
        this.matchStrategyId = matchStrategyId;
    }

    public String getExcessControl() {
        return excessControl;
    }

    public void setExcessControl(String excessControl) {
        this.excessControl = excessControl;
    }

    public List<Long> getCoefficientTableIds() {
        return coefficientTableIds;
    }

    public void setCoefficientTableIds(List<Long> coefficientTableIds) {
        this.coefficientTableIds = coefficientTableIds;
    }

    public boolean isStdUseRank() {
        return stdUseRank;
    }

    public void setStdUseRank(boolean stdUseRank) {
        this.stdUseRank = stdUseRank;
    }
}
