/*
 * Stand-in for the payroll platform: the data types of a condition field, as stored with a filter
 * condition. The codes are those of kd.swc.hcdm.common.applybill.enums.FetchDataCondFieldTypeEnum,
 * which compares the same stored values.
 */
package kd.swc.hsbp.common.enums;

public enum ConditionFieldTypeEnum {
    TYPE_TEXT("text"),
    TYPE_NUM("num"),
    TYPE_ENUM("enum"),
    TYPE_DATE("date"),
    TYPE_ID("id");

    private final String code;

    ConditionFieldTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
