/*
 * Display settings of a salary standard grid, as integer codes: -1 = option not shown, 1 = checked
 * or ascending, 2 = unchecked or descending; for the grade style 2 = group by rank, 3 = tabular,
 * anything else = group by item.
 */
package kd.sdk.swc.hcdm.common.dto.stdtab;

import java.io.Serializable;

public class DisplayParamEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private int displaySalaryRankSort = 1;
    private int displaySalaryGradeSort = 1;
    private int displayGradeStyle = 1;
    private int displayOnlySalaryCount = -1;

    public DisplayParamEntity() {
    }

    public int getDisplaySalaryRankSort() {
        return displaySalaryRankSort;
    }

    public void setDisplaySalaryRankSort(int displaySalaryRankSort) {
        this.displaySalaryRankSort = displaySalaryRankSort;
    }

    public int getDisplaySalaryGradeSort() {
        return displaySalaryGradeSort;
    }

    public void setDisplaySalaryGradeSort(int displaySalaryGradeSort) {
        this.displaySalaryGradeSort = displaySalaryGradeSort;
    }

    public int getDisplayGradeStyle() {
        return displayGradeStyle;
    }

    public void setDisplayGradeStyle(int displayGradeStyle) {
        this.displayGradeStyle = displayGradeStyle;
    }

    public int getDisplayOnlySalaryCount() {
        return displayOnlySalaryCount;
    }

    public void setDisplayOnlySalaryCount(int displayOnlySalaryCount) {
        this.displayOnlySalaryCount = displayOnlySalaryCount;
    }
}
