/*
 * Grade/rank values read from a range entry row, with the row index and the carry used to add
 * grade and rank.
 */
package kd.swc.hcdm.common.entity.salarystandard;

import java.util.List;

import kd.sdk.swc.hcdm.common.dto.stdtab.GradeRankValue;

public class GradeRankValueOutbound {

    private int carryBit;
    private int rowIndex;
    private List<GradeRankValue> valueList;

    public int getCarryBit() {
        return carryBit;
    }

    public void setCarryBit(int carryBit) {
        this.carryBit = carryBit;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public List<GradeRankValue> getValueList() {
        return valueList;
    }

    public void setValueList(List<GradeRankValue> valueList) {
        this.valueList = valueList;
    }
}
