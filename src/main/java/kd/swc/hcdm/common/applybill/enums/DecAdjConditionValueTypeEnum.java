/*
 * Value types of a filter condition in the adjustment/confirmation fetch configuration: the
 * compare value names a field of the adjustment/confirmation data, or it is a fixed value. The
 * fixed type has the same code as FetchDataCondValueTypeEnum.TYPE_FIXED.
 */
package kd.swc.hcdm.common.applybill.enums;

public enum DecAdjConditionValueTypeEnum {
    TYPE_DECADJCONFIRM("1"),
    TYPE_FIXED("2");

    private final String code;

    DecAdjConditionValueTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
