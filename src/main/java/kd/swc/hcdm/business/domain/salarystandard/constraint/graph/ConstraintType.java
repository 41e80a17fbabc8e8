/*
 * Kinds of relationship an edge records for each direction, stored as string codes; getByCode maps
 * a code back to its constant and returns null for an unknown or null code.
 */
package kd.swc.hcdm.business.domain.salarystandard.constraint.graph;

import org.apache.commons.lang3.StringUtils;

/**
 * 约束类型
 */
public enum ConstraintType {

    FK_REF("1"),//外键引用委派对象
    REFBY_FK("2"),//委派对象被外键引用
    COMPLEX("3");//复杂多对多关系

    private String code;

    ConstraintType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public static ConstraintType getByCode(String code) {
        for (ConstraintType constraintType : values()) {
            if (StringUtils.equals(constraintType.code, code)) {
                return constraintType;
            }
        }
        return null;
    }
}
