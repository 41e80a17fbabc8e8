/*
 * A salary item of a salary standard (entry salarystditem) with the rank settings of the item:
 * flags are 1 (yes) or 0 (no); the standard and special rank ids list the ranks an APPOINT item
 * and a special-rank item use.
 */
package kd.sdk.swc.hcdm.common.dto.stdtab;

import java.io.Serializable;
import java.util.List;

import kd.sdk.swc.hcdm.common.enums.SalaryItemLabelEnum;
import kd.sdk.swc.hcdm.common.enums.StdItemUseRankRangeEnum;
import kd.sdk.swc.hcdm.common.enums.VarPredictItemType;

/**
 * Carries no logic. All flags are plain ints with no boolean accessors, and unlike the lists in
 * the entry data classes, the two rank id lists are not initialised.
 */
public class SalaryStdItemEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long stdId;
    /**
     * A primitive int, so an item never given an index reads as 0.
     */
    private int itemIndex;
    private Long salaryItemId;
    private String itemName;
    private String itemNumber;
    private SalaryItemLabelEnum itemLabel;
    private VarPredictItemType varPredictItemType;
    private int isFixedItem;
    private int itemIsUseSalaryRank;
    private int itemIsUseSalaryCount;
    private int itemIsUseSpecialRank;
    /**
     * Null until set; neither constructor fills it.
     */
    private StdItemUseRankRangeEnum itemUseRankRange;
    /**
     * Both rank id lists stay null until set, so readers must check for null before iterating.
     */
    private List<Long> itemUseStandardRankIds;
    private List<Long> itemUseSpecialRankIds;
    private Long dataType;
    private Long dataPrecision;
    private Long dataRound;

    public SalaryStdItemEntity() {
    }

    /**
     * Sets only the standard, the index, the salary item and two flags. Name, number, label,
     * predict type, rank range, rank id lists and data settings stay null, and isFixedItem and
     * itemIsUseSpecialRank stay 0.
     */
    public SalaryStdItemEntity(Long stdId, int itemIndex, Long salaryItemId, int itemIsUseSalaryRank,
            int itemIsUseSalaryCount) {
        this.stdId = stdId;
        this.itemIndex = itemIndex;
        this.salaryItemId = salaryItemId;
        this.itemIsUseSalaryRank = itemIsUseSalaryRank;
        this.itemIsUseSalaryCount = itemIsUseSalaryCount;
    }

    public Long getStdId() {
        return stdId;
    }

    public void setStdId(Long stdId) {
        this.stdId = stdId;
    }

    public int getItemIndex() {
        return itemIndex;
    }

    public void setItemIndex(int itemIndex) {
        this.itemIndex = itemIndex;
    }

    public Long getSalaryItemId() {
        return salaryItemId;
    }

    public void setSalaryItemId(Long salaryItemId) {
        this.salaryItemId = salaryItemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemNumber() {
        return itemNumber;
    }

    public void setItemNumber(String itemNumber) {
        this.itemNumber = itemNumber;
    }

    public SalaryItemLabelEnum getItemLabel() {
        return itemLabel;
    }

    public void setItemLabel(SalaryItemLabelEnum itemLabel) {
        this.itemLabel = itemLabel;
    }

    public VarPredictItemType getVarPredictItemType() {
        return varPredictItemType;
    }

    public void setVarPredictItemType(VarPredictItemType varPredictItemType) {
        this.varPredictItemType = varPredictItemType;
    }

    public int getIsFixedItem() {
        return isFixedItem;
    }

    public void setIsFixedItem(int isFixedItem) {
        this.isFixedItem = isFixedItem;
    }

    public int getItemIsUseSalaryRank() {
        return itemIsUseSalaryRank;
    }

    public void setItemIsUseSalaryRank(int itemIsUseSalaryRank) {
        this.itemIsUseSalaryRank = itemIsUseSalaryRank;
    }

    public int getItemIsUseSalaryCount() {
        return itemIsUseSalaryCount;
    }

    public void setItemIsUseSalaryCount(int itemIsUseSalaryCount) {
        this.itemIsUseSalaryCount = itemIsUseSalaryCount;
    }

    public int getItemIsUseSpecialRank() {
        return itemIsUseSpecialRank;
    }

    public void setItemIsUseSpecialRank(int itemIsUseSpecialRank) {
        this.itemIsUseSpecialRank = itemIsUseSpecialRank;
    }

    public StdItemUseRankRangeEnum getItemUseRankRange() {
        return itemUseRankRange;
    }

    public void setItemUseRankRange(StdItemUseRankRangeEnum itemUseRankRange) {
        this.itemUseRankRange = itemUseRankRange;
    }

    public List<Long> getItemUseStandardRankIds() {
        return itemUseStandardRankIds;
    }

    /**
     * Stores the caller's list reference, so later changes to that list show through this item.
     */
    public void setItemUseStandardRankIds(List<Long> itemUseStandardRankIds) {
        this.itemUseStandardRankIds = itemUseStandardRankIds;
    }

    public List<Long> getItemUseSpecialRankIds() {
        return itemUseSpecialRankIds;
    }

    public void setItemUseSpecialRankIds(List<Long> itemUseSpecialRankIds) {
        this.itemUseSpecialRankIds = itemUseSpecialRankIds;
    }

    /** Id of the data type base data of the salary item. */
    public Long getDataType() {
        return dataType;
    }

    public void setDataType(Long dataType) {
        this.dataType = dataType;
    }

    public Long getDataPrecision() {
        return dataPrecision;
    }

    public void setDataPrecision(Long dataPrecision) {
        this.dataPrecision = dataPrecision;
    }

    public Long getDataRound() {
        return dataRound;
    }

    public void setDataRound(Long dataRound) {
        this.dataRound = dataRound;
    }
}
