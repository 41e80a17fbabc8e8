/*
 * One row of the contrast list's Cartesian product: the contrast property ids with their values
 * at matching positions, plus the grade/rank pair of the row.
 */
package kd.swc.hcdm.common.entity.salarystandard;

import java.util.ArrayList;
import java.util.List;

import kd.sdk.swc.hcdm.common.dto.stdtab.GradeRankKey;

public class ContrastCartesianItemEntity {

    private final List<Long> contrastPropIds = new ArrayList<>(10);
    private final List<Object> contrastPropValues = new ArrayList<>(10);
    private GradeRankKey gradeRankKey;

    public List<Long> getContrastPropIds() {
        return contrastPropIds;
    }

    public List<Object> getContrastPropValues() {
        return contrastPropValues;
    }

    public GradeRankKey getGradeRankKey() {
        return gradeRankKey;
    }

    public void setGradeRankKey(GradeRankKey gradeRankKey) {
        this.gradeRankKey = gradeRankKey;
    }
}
