/*
 * Reasons why no usable adjustment-file version was found for a request, each with an error code
 * and a localized message. NOT_EXISIT_FILE and FILE_IS_ABANDON take the file number as {0} inside
 * "（{0}）", which callers strip when they have no number.
 */
package kd.sdk.swc.hcdm.common.enums;

import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;

public enum AdjfileNotFoundErrorEnum {
    /** {0}: file number */
    NOT_EXISIT_FILE("1", new MultiLangEnumBridge("未找到定调薪档案（{0}）。",
            "AdjfileNotFoundErrorEnum_0", "swc-hcdm-sdk")),
    /** {0}: employee number, {1}: name of the start-date field */
    BSED_BEFORE_FILE("2", new MultiLangEnumBridge("工号为{0}的员工的{1}早于定调薪档案的最早生效日期，无法匹配定调薪档案。",
            "AdjfileNotFoundErrorEnum_1", "swc-hcdm-sdk")),
    /** {0}: employee number, {1}: name of the start-date field */
    BSED_NOTHAVE_FILE("3", new MultiLangEnumBridge("工号为{0}的员工在{1}没有生效的定调薪档案。",
            "AdjfileNotFoundErrorEnum_2", "swc-hcdm-sdk")),
    /** {0}: employee number, {1}: periods of the disabled versions */
    COVER_UNABLE_FILE("4", new MultiLangEnumBridge("工号为{0}的员工的定调薪档案在{1}期间未启用，无法匹配定调薪档案。",
            "AdjfileNotFoundErrorEnum_3", "swc-hcdm-sdk")),
    /** {0}: employee number, {1}: periods of the disabled versions, {2}: periods of the enabled versions */
    COVER_UNABLE_FILE_HAVE_ENABLE("5", new MultiLangEnumBridge(
            "工号为{0}的员工的定调薪档案在{1}期间未启用（启用期间：{2}），无法匹配定调薪档案。",
            "AdjfileNotFoundErrorEnum_4", "swc-hcdm-sdk")),
    /** {0}: file number */
    FILE_IS_ABANDON("6", new MultiLangEnumBridge("定调薪档案（{0}）已废弃。",
            "AdjfileNotFoundErrorEnum_5", "swc-hcdm-sdk")),
    FILE_NOT_PERMISSION("7", new MultiLangEnumBridge("无定调薪档案的数据权限。",
            "AdjfileNotFoundErrorEnum_6", "swc-hcdm-sdk"));

    private final String code;
    private final MultiLangEnumBridge localeName;

    AdjfileNotFoundErrorEnum(String code, MultiLangEnumBridge localeName) {
        this.code = code;
        this.localeName = localeName;
    }

    public String getCode() {
        return code;
    }

    public MultiLangEnumBridge getLocaleName() {
        return localeName;
    }
}
