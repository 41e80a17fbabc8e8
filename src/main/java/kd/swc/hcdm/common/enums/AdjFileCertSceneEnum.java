/*
 * Scenes in which salary-adjustment files are checked against the licence (certificate) platform,
 * each with the operation name and the message for a file whose person's licence was revoked. The
 * apply-bill messages take file number, employee name and employee number as {0}, {1} and {2}.
 */
package kd.swc.hcdm.common.enums;

import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;

public enum AdjFileCertSceneEnum {
    HCDM_APPLYBILL_ADD_ADJFILE(
        new MultiLangEnumBridge("添加定调薪档案", "AdjFileCertSceneEnum_0", "swc-hcdm-common"),
        new MultiLangEnumBridge("定调薪档案{0}（{1}，{2}）的人员已撤销授权，不能添加到定调薪申请单。", "AdjFileCertSceneEnum_1",
            "swc-hcdm-common")),
    HCDM_APPLYBILL_ENTRY_IMPORT(
        new MultiLangEnumBridge("引入明细", "AdjFileCertSceneEnum_2", "swc-hcdm-common"),
        new MultiLangEnumBridge("定调薪档案{0}（{1}，{2}）的人员已撤销授权，不能引入到定调薪申请单。", "AdjFileCertSceneEnum_3",
            "swc-hcdm-common")),
    HCDM_APPLYBILL_SAVE_VALIDATE(
        new MultiLangEnumBridge("保存", "AdjFileCertSceneEnum_4", "swc-hcdm-common"),
        new MultiLangEnumBridge("定调薪档案{0}（{1}，{2}）的人员已撤销授权，定调薪申请单不能保存。", "AdjFileCertSceneEnum_5",
            "swc-hcdm-common"));

    private final MultiLangEnumBridge opName;

    private final MultiLangEnumBridge i18nName;

    AdjFileCertSceneEnum(MultiLangEnumBridge opName, MultiLangEnumBridge i18nName) {
        this.opName = opName;
        this.i18nName = i18nName;
    }

    public MultiLangEnumBridge getOpName() {
        return opName;
    }

    public MultiLangEnumBridge getI18nName() {
        return i18nName;
    }
}
