/*
 * Which ranks a standard-table salary item uses: all, the appointed ones, or none. The code equals
 * the constant name, which is the value stored in the item's "userankrange" field.
 */
package kd.sdk.swc.hcdm.common.enums;

public enum StdItemUseRankRangeEnum {
    ALL("ALL"),
    APPOINT("APPOINT"),
    NO("NO");

    private final String code;

    StdItemUseRankRangeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
