/*
 * Extra labels of salary rank rows built for a grid: the rows copied from the smallest and the
 * largest standard rank are shown as minimum and maximum.
 */
package kd.swc.hcdm.common.enums;

import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;

public enum SalaryRankExtLabelEnum {
    MIN(new MultiLangEnumBridge("最小值", "SalaryRankExtLabelEnum_0", "swc-hcdm-common")),
    MAX(new MultiLangEnumBridge("最大值", "SalaryRankExtLabelEnum_1", "swc-hcdm-common"));

    private final MultiLangEnumBridge i18nName;

    SalaryRankExtLabelEnum(MultiLangEnumBridge i18nName) {
        this.i18nName = i18nName;
    }

    public MultiLangEnumBridge getI18nName() {
        return i18nName;
    }
}
