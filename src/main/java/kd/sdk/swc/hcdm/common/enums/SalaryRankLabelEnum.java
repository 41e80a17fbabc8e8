/*
 * Label of a salary rank: standard or special. The code equals the constant name, which is the
 * value stored in the rank's "type" field; the index orders standard ranks before special ones.
 */
package kd.sdk.swc.hcdm.common.enums;

public enum SalaryRankLabelEnum {
    STANDARD("STANDARD", 0),
    SPECIAL("SPECIAL", 1);

    private final String code;
    private final int index;

    SalaryRankLabelEnum(String code, int index) {
        this.code = code;
        this.index = index;
    }

    public String getCode() {
        return code;
    }

    public int getIndex() {
        return index;
    }
}
