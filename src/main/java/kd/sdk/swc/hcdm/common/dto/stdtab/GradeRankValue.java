/*
 * An inclusive run [beginValue, endValue] of grade-rank slot codes (code = grade index * rank count
 * + rank index).
 */
package kd.sdk.swc.hcdm.common.dto.stdtab;

import java.io.Serializable;

public class GradeRankValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private int beginValue;
    private int endValue;

    public GradeRankValue() {
    }

    public GradeRankValue(int beginValue, int endValue) {
        this.beginValue = beginValue;
        this.endValue = endValue;
    }

    public int getBeginValue() {
        return beginValue;
    }

    public void setBeginValue(int beginValue) {
        this.beginValue = beginValue;
    }

    public int getEndValue() {
        return endValue;
    }

    public void setEndValue(int endValue) {
        this.endValue = endValue;
    }
}
