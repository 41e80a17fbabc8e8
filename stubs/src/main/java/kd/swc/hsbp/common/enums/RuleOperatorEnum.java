/* Stand-in for the payroll platform: the comparison operators of a rule condition, coded by their operator text. */
package kd.swc.hsbp.common.enums;

public enum RuleOperatorEnum {
    EQUAL("="),
    NOT_EQUAL("!="),
    GREATER_THAN(">"),
    GREATER_OR_EQUAL(">="),
    LESS_THAN("<"),
    LESS_OR_EQUAL("<="),
    IN("in"),
    NOT_IN("not in"),
    IS_NULL("is null"),
    IS_NOT_NULL("is not null"),
    CONTAINS("contains"),
    NOT_CONTAINS("not contains"),
    STARTS_WITH("starts with"),
    ENDS_WITH("ends with");

    private final String value;

    RuleOperatorEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
