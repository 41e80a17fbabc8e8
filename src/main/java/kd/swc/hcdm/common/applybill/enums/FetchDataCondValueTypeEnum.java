/*
 * Value types of a filter condition in a fetch configuration ("valuetype"): a person parameter,
 * a fixed value, or a bill parameter.
 */
package kd.swc.hcdm.common.applybill.enums;

public enum FetchDataCondValueTypeEnum {
    TYPE_PERSON("1"),
    TYPE_FIXED("2"),
    TYPE_BILL("3");

    private final String code;

    FetchDataCondValueTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
