/*
 * Accurate-match strategies ("matchstrategy"): take the highest or the lowest slot of the matched
 * range, or let a custom plugin choose.
 */
package kd.sdk.swc.hcdm.common.enums;

public enum StdMatchStrategyEnum {
    MAX("1"),
    MIN("2"),
    CUSTOMIZE("3");

    private final String code;

    StdMatchStrategyEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
