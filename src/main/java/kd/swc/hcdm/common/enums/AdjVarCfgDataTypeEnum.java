/*
 * Data types of a fetched field of an adjustment confirmation ("fetchfielddatatype"), which decide
 * how the value is rendered into the confirmation text.
 */
package kd.swc.hcdm.common.enums;

import org.apache.commons.lang3.StringUtils;

public enum AdjVarCfgDataTypeEnum {
    STRING("string"),
    LONG("long"),
    ENUM("enum"),
    CHECKBOX("checkbox"),
    DATE("date"),
    AMOUNT("amount"),
    NUMBERIC("numberic"),
    PERCENT("percent");

    private final String dataType;

    AdjVarCfgDataTypeEnum(String dataType) {
        this.dataType = dataType;
    }

    public String getDataType() {
        return dataType;
    }

    /**
     * The type with the given code, or null when none has it.
     */
    public static AdjVarCfgDataTypeEnum getAdjVarCfgDataTypeEnum(String dataType) {
        for (AdjVarCfgDataTypeEnum value : values()) {
            if (StringUtils.equals(value.dataType, dataType)) {
                return value;
            }
        }
        return null;
    }
}
