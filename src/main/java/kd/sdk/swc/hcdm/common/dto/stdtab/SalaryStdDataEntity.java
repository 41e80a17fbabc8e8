/*
 * One cell of a salary standard: the values of a salary item at a grade and rank (rank 0 when the
 * item does not use ranks): salary count, minimum, middle and maximum. The values are also reached
 * by the grid field sequence: 0 salary count, 1 minimum, 2 middle, 3 maximum.
 */
package kd.sdk.swc.hcdm.common.dto.stdtab;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Objects;

/**
 * A cell is located by stdId, itemId, gradeId and rankId. However, equals and hashCode also
 * include the four values, so two cells at the same position with different amounts are not equal.
 * Because all fields are mutable, changing one after putting the cell in a HashSet or as a HashMap
 * key makes it unfindable there.
 */
public class SalaryStdDataEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * These four numbers are the only sequences getValueBySeq and setValueBySeq accept. Adding a
     * field needs a new constant and a case in both switches.
     */
    private static final int SALARY_COUNT_SEQ = 0;
    private static final int MIN_SEQ = 1;
    private static final int MIDDLE_SEQ = 2;
    private static final int MAX_SEQ = 3;

    private Long stdId;
    private Long itemId;
    private Long gradeId;
    private Long rankId;
    private BigDecimal salaryCount;
    private BigDecimal min;
    private BigDecimal middle;
    private BigDecimal max;

    public SalaryStdDataEntity() {
    }

    /**
     * Fixes only the position. stdId and all four values stay null until set.
     */
    public SalaryStdDataEntity(Long itemId, Long gradeId, Long rankId) {
        this.itemId = itemId;
        this.gradeId = gradeId;
        this.rankId = rankId;
    }

    public SalaryStdDataEntity(Long stdId, Long itemId, Long gradeId, Long rankId, BigDecimal salaryCount,
            BigDecimal min, BigDecimal middle, BigDecimal max) {
        this.stdId = stdId;
        this.itemId = itemId;
        this.gradeId = gradeId;
        this.rankId = rankId;
        this.salaryCount = salaryCount;
        this.min = min;
        this.middle = middle;
        this.max = max;
    }

    /** A new cell with the same ids and values. */
    public SalaryStdDataEntity cloneBy() {
        // Long and BigDecimal are immutable, so sharing their references still makes the copy
        // independent of this cell. The copy equals the original.
        return new SalaryStdDataEntity(stdId, itemId, gradeId, rankId, salaryCount, min, middle, max);
    }

    /** The value at a grid field sequence; null for a sequence the cell does not hold. */
    public BigDecimal getValueBySeq(int seq) {
        // For example, seq 2 returns middle. An unknown seq such as 4 or -1 returns null, which
        // cannot be told apart from a known field that is still unset.
        switch (seq) {
            case SALARY_COUNT_SEQ:
                return salaryCount;
            case MIN_SEQ:
                return min;
            case MIDDLE_SEQ:
                return middle;
            case MAX_SEQ:
                return max;
            default:
                return null;
        }
    }

    /** Sets the value at a grid field sequence. */
    public void setValueBySeq(BigDecimal value, int seq) {
        // Unlike the getter, an unknown seq throws here; for example, seq 4 raises
        // IllegalArgumentException. A null value is accepted and clears the field.
        switch (seq) {
            case SALARY_COUNT_SEQ:
                salaryCount = value;
                break;
            case MIN_SEQ:
                min = value;
                break;
            case MIDDLE_SEQ:
                middle = value;
                break;
            case MAX_SEQ:
                max = value;
                break;
            default:
                throw new IllegalArgumentException("unknown salary standard field sequence: " + seq);
        }
    }

    public Long getStdId() {
        return stdId;
    }

    public void setStdId(Long stdId) {
        this.stdId = stdId;
    }

    public Long getItemId() {
        return itemId;
    }

    public void setItemId(Long itemId) {
        this.itemId = itemId;
    }

    public Long getGradeId() {
        return gradeId;
    }

    public void setGradeId(Long gradeId) {
        this.gradeId = gradeId;
    }

    public Long getRankId() {
        return rankId;
    }

    public void setRankId(Long rankId) {
        this.rankId = rankId;
    }

    public BigDecimal getSalaryCount() {
        return salaryCount;
    }

    public void setSalaryCount(BigDecimal salaryCount) {
        this.salaryCount = salaryCount;
    }

    public BigDecimal getMin() {
        return min;
    }

    public void setMin(BigDecimal min) {
        this.min = min;
    }

    public BigDecimal getMiddle() {
        return middle;
    }

    public void setMiddle(BigDecimal middle) {
        this.middle = middle;
    }

    public BigDecimal getMax() {
        return max;
    }

    public void setMax(BigDecimal max) {
        this.max = max;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SalaryStdDataEntity)) {
            return false;
        }
        SalaryStdDataEntity other = (SalaryStdDataEntity) o;
        // Objects.equals treats two nulls as equal. BigDecimal.equals also compares scale, so a
        // min of 100 and one of 100.00 make the cells unequal.
        return Objects.equals(stdId, other.stdId) && Objects.equals(itemId, other.itemId)
                && Objects.equals(gradeId, other.gradeId) && Objects.equals(rankId, other.rankId)
                && Objects.equals(salaryCount, other.salaryCount) && Objects.equals(min, other.min)
                && Objects.equals(middle, other.middle) && Objects.equals(max, other.max);
    }

    @Override
    public int hashCode() {
        // Hashes the same eight fields that equals compares, keeping the two consistent.
        // BigDecimal.hashCode is scale-sensitive too, so 100 and 100.00 usually hash differently.
        return Objects.hash(stdId, itemId, gradeId, rankId, salaryCount, min, middle, max);
    }
}
