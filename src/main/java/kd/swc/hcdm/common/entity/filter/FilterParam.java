/*
 * A condition on entry rows: field key, comparison and the value to compare with, e.g.
 * ("rank.id", NOT_IN, ids).
 */
package kd.swc.hcdm.common.entity.filter;

import kd.swc.hcdm.common.enums.FilterParamCompareType;

public class FilterParam<T> {

    private final String fieldName;
    private final FilterParamCompareType compareType;
    private final T value;

    public FilterParam(String fieldName, FilterParamCompareType compareType, T value) {
        this.fieldName = fieldName;
        this.compareType = compareType;
        this.value = value;
    }

    public String getFieldName() {
        return fieldName;
    }

    public FilterParamCompareType getCompareType() {
        return compareType;
    }

    public T getValue() {
        return value;
    }
}
