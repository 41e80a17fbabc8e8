/*
 * Kind of a special salary item on a standard table: predicted (uses ranks) or variable.
 */
package kd.sdk.swc.hcdm.common.enums;

public enum VarPredictItemType {
    predict("1"),
    variable("2");

    private final String code;

    VarPredictItemType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
