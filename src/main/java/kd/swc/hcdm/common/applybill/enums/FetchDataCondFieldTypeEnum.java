/*
 * Data types of a filter field in a fetch configuration ("filterdatatype"). "Long" is the type
 * the configuration helpers give big-integer fields; the other codes are those of the platform's
 * ConditionFieldTypeEnum, which types the remaining fields of the same configuration.
 */
package kd.swc.hcdm.common.applybill.enums;

public enum FetchDataCondFieldTypeEnum {
    TYPE_TEXT("text"),
    TYPE_NUM("num"),
    TYPE_ENUM("enum"),
    TYPE_DATE("date"),
    TYPE_ID("id"),
    TYPE_LONG("Long");

    private final String code;

    FetchDataCondFieldTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
