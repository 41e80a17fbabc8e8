/*
 * A cell position of a salary standard: a grade and a rank (the rank is null when ranks are not
 * used). Two keys are equal when their grades and ranks are equal.
 */
package kd.sdk.swc.hcdm.common.dto.stdtab;

import java.io.Serializable;
import java.util.Objects;

public class GradeRankKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private SalaryGradeEntity gradeEntity;
    private SalaryRankEntity rankEntity;

    public GradeRankKey() {
    }

    public GradeRankKey(SalaryGradeEntity gradeEntity, SalaryRankEntity rankEntity) {
        this.gradeEntity = gradeEntity;
        this.rankEntity = rankEntity;
    }

    public SalaryGradeEntity getGradeEntity() {
        return gradeEntity;
    }

    public void setGradeEntity(SalaryGradeEntity gradeEntity) {
        this.gradeEntity = gradeEntity;
    }

    public SalaryRankEntity getRankEntity() {
        return rankEntity;
    }

    public void setRankEntity(SalaryRankEntity rankEntity) {
        this.rankEntity = rankEntity;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GradeRankKey)) {
            return false;
        }
        GradeRankKey other = (GradeRankKey) o;
        return Objects.equals(gradeEntity, other.gradeEntity) && Objects.equals(rankEntity, other.rankEntity);
    }

    @Override
    public int hashCode() {
        return Objects.hash(gradeEntity, rankEntity);
    }
}
