/*
 * A grade of a salary standard (entry gradeentry): the entry row id, the grade base data id, its
 * position, name and number. Two grades are equal when all their values are equal.
 */
package kd.sdk.swc.hcdm.common.dto.stdtab;

import java.io.Serializable;
import java.util.Objects;

/**
 * Equality covers the entry row id, the standard id and the labels as well as the grade id. A
 * grade built with the four-argument constructor has a null id and number, so it is not equal to
 * the same grade after setId(5). A GradeRankKey holding one of them will then not find the other
 * in a map.
 */
public class SalaryGradeEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private Long stdId;
    private Long gradeId;
    private int gradeIndex;
    private String gradeName;
    private String gradeNumber;

    public SalaryGradeEntity() {
    }

    /**
     * Leaves id and gradeNumber null; set them before comparing this grade with grades that carry
     * them.
     */
    public SalaryGradeEntity(Long stdId, Long gradeId, int gradeIndex, String gradeName) {
        this.stdId = stdId;
        this.gradeId = gradeId;
        this.gradeIndex = gradeIndex;
        this.gradeName = gradeName;
    }

    /** Id of the grade entry row. */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getStdId() {
        return stdId;
    }

    public void setStdId(Long stdId) {
        this.stdId = stdId;
    }

    /** Id of the grade base data. */
    public Long getGradeId() {
        return gradeId;
    }

    public void setGradeId(Long gradeId) {
        this.gradeId = gradeId;
    }

    public int getGradeIndex() {
        return gradeIndex;
    }

    public void setGradeIndex(int gradeIndex) {
        this.gradeIndex = gradeIndex;
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public String getGradeNumber() {
        return gradeNumber;
    }

    public void setGradeNumber(String gradeNumber) {
        this.gradeNumber = gradeNumber;
    }

    /**
     * Every field is mutable, so changing one after the grade, or a GradeRankKey holding it, has
     * been put in a hash set or map changes its hash. The entry can then no longer be found.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SalaryGradeEntity)) {
            return false;
        }
        SalaryGradeEntity other = (SalaryGradeEntity) o;
        return Objects.equals(id, other.id) && Objects.equals(stdId, other.stdId) &&
                Objects.equals(gradeId, other.gradeId) && gradeIndex == other.gradeIndex &&
                Objects.equals(gradeName, other.gradeName) && Objects.equals(gradeNumber, other.gradeNumber);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, stdId, gradeId, gradeIndex, gradeName, gradeNumber);
    }
}
