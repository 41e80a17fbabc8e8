/*
 * One matched coefficient table version and its coefficient value (both empty when none matched).
 */
package kd.sdk.swc.hcdm.common.dto.scm;

import java.io.Serializable;
import java.math.BigDecimal;

public class StdCoefficientMatchResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private String unionId;
    /**
     * Version id wrapper; null rather than 0 when no version matched.
     */
    private Long coefficientVId;
    /**
     * Kept as given, with no rounding or scale applied.
     */
    private BigDecimal coefficientValue;

    public StdCoefficientMatchResult() {
    }

    /**
     * Leaves unionId null, so it must be set afterwards for the result to pair with its
     * StdCoefficientMatchParam; both arguments may be null when nothing matched.
     */
    public StdCoefficientMatchResult(Long coefficientVId, BigDecimal coefficientValue) {
        this.coefficientVId = coefficientVId;
        this.coefficientValue = coefficientValue;
    }

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public Long getCoefficientVId() {
        return coefficientVId;
    }

    public void setCoefficientVId(Long coefficientVId) {
        this.coefficientVId = coefficientVId;
    }

    public BigDecimal getCoefficientValue() {
        return coefficientValue;
    }

    public void setCoefficientValue(BigDecimal coefficientValue) {
        this.coefficientValue = coefficientValue;
    }
}
