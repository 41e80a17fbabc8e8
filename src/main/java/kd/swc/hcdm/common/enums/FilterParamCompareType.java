/*
 * How a FilterParam compares a field with its value; NOT_IN selects the rows whose field value is
 * not among the given values.
 */
package kd.swc.hcdm.common.enums;

public enum FilterParamCompareType {
    NOT_IN
}
