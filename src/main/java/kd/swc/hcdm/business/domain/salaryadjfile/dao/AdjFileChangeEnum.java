/*
 * Maps each of three result codes to an operation type string, and resolves a constant back from
 * its code.
 */
package kd.swc.hcdm.business.domain.salaryadjfile.dao;

import org.apache.commons.lang3.StringUtils;

/**
 * 调薪档案的最新变动枚举类
 */
public enum AdjFileChangeEnum {
    CAN_CHANGE("SUCCESS", "change"),
    NOT_FILE("A", "new"),
    ERROR("ERROR", "error_000");


    private String code;
    private String opType;

    private AdjFileChangeEnum(String code, String opType) {
        this.code = code;
        this.opType = opType;
    }

    public String getCode() {
        return code;
    }

    public String getOpType() {
        return opType;
    }

    /**
     * Linear scan over all constants; StringUtils.equals is null-safe, so a null or unknown code
     * returns null rather than throwing, and callers must check for it.
     */
    public static AdjFileChangeEnum getByCode(String code) {
        for (AdjFileChangeEnum value : AdjFileChangeEnum.values()) {
            if (StringUtils.equals(value.code, code)) {
                return value;
            }
        }
        return null;
    }
}
