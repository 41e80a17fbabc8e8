/*
 * Monetary units of a standard table's amounts ("monetaryunit"), with the factor that turns an
 * amount in the unit into plain currency units.
 */
package kd.sdk.swc.hcdm.common.enums;

import org.apache.commons.lang3.StringUtils;

public enum StdMonetaryUnitEnum {
    /** 元 */
    YUAN("1", 1L),
    /** 千元 */
    THOUSAND("2", 1000L),
    /** 万元 */
    TEN_THOUSAND("3", 10000L);

    private final String code;
    private final long coefficient;

    StdMonetaryUnitEnum(String code, long coefficient) {
        this.code = code;
        this.coefficient = coefficient;
    }

    public long getCoefficient() {
        return coefficient;
    }

    /**
     * Returns null for a code that names no unit, null included.
     */
    public static StdMonetaryUnitEnum getByCode(String code) {
        for (StdMonetaryUnitEnum value : values()) {
            if (StringUtils.equals(value.code, code)) {
                return value;
            }
        }
        return null;
    }
}
