/*
 * A salary standard item with the grades (and their ranks) that have no data for it.
 */
package kd.swc.hcdm.common.entity.salarystandard;

import java.util.List;

import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStdItemEntity;

public class SalaryStdDataEmptyInfo {

    private final SalaryStdItemEntity item;
    private List<GradeIncRankInfo> gradeRankInfo;

    public SalaryStdDataEmptyInfo(SalaryStdItemEntity item, List<GradeIncRankInfo> gradeRankInfo) {
        this.item = item;
        this.gradeRankInfo = gradeRankInfo;
    }

    public SalaryStdItemEntity getItem() {
        return item;
    }

    public List<GradeIncRankInfo> getGradeRankInfo() {
        return gradeRankInfo;
    }

    public void setGradeRankInfo(List<GradeIncRankInfo> gradeRankInfo) {
        this.gradeRankInfo = gradeRankInfo;
    }
}
