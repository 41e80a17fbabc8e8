/*
 * One row of the contrast grid's Cartesian product: the contrast property ids with their values
 * at matching positions, plus the grade and the ranks the row covers.
 */
package kd.swc.hcdm.common.entity.salarystandard;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryGradeEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryRankEntity;

public class ContrastCartesianGradeItemEntity {

    private final List<Long> contrastPropIds = new ArrayList<>(10);
    private final List<Object> contrastPropValues = new ArrayList<>(10);
    private SalaryGradeEntity gradeEntity;
    private Set<SalaryRankEntity> rankEntities;

    public List<Long> getContrastPropIds() {
        return contrastPropIds;
    }

    public List<Object> getContrastPropValues() {
        return contrastPropValues;
    }

    public SalaryGradeEntity getGradeEntity() {
        return gradeEntity;
    }

    public void setGradeEntity(SalaryGradeEntity gradeEntity) {
        this.gradeEntity = gradeEntity;
    }

    public Set<SalaryRankEntity> getRankEntities() {
        return rankEntities;
    }

    public void setRankEntities(Set<SalaryRankEntity> rankEntities) {
        this.rankEntities = rankEntities;
    }
}
