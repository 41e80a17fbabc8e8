/*
 * Groups of salary standard items as the grid shows them: standard items that are fixed salary,
 * standard items that are not, and special items; the first two get a header group with the
 * localized name.
 */
package kd.swc.hcdm.common.enums;

import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;

public enum ItemGroupTypeEnum {
    FIXED(new MultiLangEnumBridge("固定薪酬", "ItemGroupTypeEnum_0", "swc-hcdm-common")),
    UNFIXED(new MultiLangEnumBridge("非固定薪酬", "ItemGroupTypeEnum_1", "swc-hcdm-common")),
    SPECIAL(new MultiLangEnumBridge("特殊项目", "ItemGroupTypeEnum_2", "swc-hcdm-common"));

    private final MultiLangEnumBridge i18nName;

    ItemGroupTypeEnum(MultiLangEnumBridge i18nName) {
        this.i18nName = i18nName;
    }

    public MultiLangEnumBridge getI18nName() {
        return i18nName;
    }
}
