/*
 * Map key of a salary standard data cell: item id, grade id and rank id (0 for no rank).
 */
package kd.swc.hcdm.common.entity.salarystandard;

import java.util.Objects;

/**
 * Hash map key whose instances are equal exactly when all three ids are equal, with hashCode built
 * from the same three ids.
 */
public class SalaryStdDataEntityKey {

    private final Long itemId;
    private final Long gradeId;
    private final Long rankId;

    public SalaryStdDataEntityKey(Long itemId, Long gradeId, Long rankId) {
        this.itemId = itemId;
        this.gradeId = gradeId;
        this.rankId = rankId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // A null argument fails instanceof, so equals returns false for it.
        if (!(o instanceof SalaryStdDataEntityKey)) {
            return false;
        }
        SalaryStdDataEntityKey other = (SalaryStdDataEntityKey) o;
        // Objects.equals treats two nulls as equal, so a null rankId and a rankId of 0 make
        // different keys.
        return Objects.equals(itemId, other.itemId) && Objects.equals(gradeId, other.gradeId)
                && Objects.equals(rankId, other.rankId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(itemId, gradeId, rankId);
    }
}
