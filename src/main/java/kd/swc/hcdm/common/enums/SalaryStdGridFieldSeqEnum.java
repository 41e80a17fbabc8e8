/*
 * Sequence numbers of the interval columns of a salary standard grid: salary grade count,
 * minimum, middle and maximum value, each with its localized column name. The sequence ends the
 * key of a grid data column and indexes the values of a salary standard data row.
 */
package kd.swc.hcdm.common.enums;

import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;

public enum SalaryStdGridFieldSeqEnum {
    SALARY_COUNT_SEQ(0, new MultiLangEnumBridge("薪等", "SalaryStdGridFieldSeqEnum_0", "swc-hcdm-common")),
    MIN_SEQ(1, new MultiLangEnumBridge("最小值", "SalaryStdGridFieldSeqEnum_1", "swc-hcdm-common")),
    MIDDLE_SEQ(2, new MultiLangEnumBridge("中间值", "SalaryStdGridFieldSeqEnum_2", "swc-hcdm-common")),
    MAX_SEQ(3, new MultiLangEnumBridge("最大值", "SalaryStdGridFieldSeqEnum_3", "swc-hcdm-common"));

    private final int code;

    private final MultiLangEnumBridge i18nName;

    SalaryStdGridFieldSeqEnum(int code, MultiLangEnumBridge i18nName) {
        this.code = code;
        this.i18nName = i18nName;
    }

    public int getCode() {
        return code;
    }

    public MultiLangEnumBridge getI18nName() {
        return i18nName;
    }
}
