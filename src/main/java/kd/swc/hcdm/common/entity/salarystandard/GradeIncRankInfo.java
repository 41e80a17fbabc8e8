/*
 * A grade together with the ranks found incomplete under it (standard table designer check).
 */
package kd.swc.hcdm.common.entity.salarystandard;

import java.util.List;

import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryGradeEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryRankEntity;

public class GradeIncRankInfo {

    private final SalaryGradeEntity grade;
    private final List<SalaryRankEntity> ranks;

    public GradeIncRankInfo(SalaryGradeEntity grade, List<SalaryRankEntity> ranks) {
        this.grade = grade;
        this.ranks = ranks;
    }

    public SalaryGradeEntity getGrade() {
        return grade;
    }

    public List<SalaryRankEntity> getRanks() {
        return ranks;
    }
}
