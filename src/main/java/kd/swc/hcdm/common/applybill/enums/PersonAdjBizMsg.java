/*
 * The business messages of person matching and adjustment. Each message carries a MessageFormat
 * text and the row keys that fill its {0}, {1}, ... placeholders; an entity may have its own text.
 * Messages that name the standard item can be merged per file into one message listing the items.
 */
package kd.swc.hcdm.common.applybill.enums;

import java.util.EnumMap;
import java.util.Map;

import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;

public enum PersonAdjBizMsg {
    ERROR_001("001", new MsgDataDesc(
        new MultiLangEnumBridge("开始日期不能为空。", "PersonAdjBizMsg_0", "swc-hcdm-common"), false)),
    ERROR_002("002", new MsgDataDesc(
        new MultiLangEnumBridge("定调薪项目不能为空。", "PersonAdjBizMsg_1", "swc-hcdm-common"), false)),
    ERROR_003("003", new MsgDataDesc(
        new MultiLangEnumBridge("定调薪项目“{0}”未获取到币种，请填写币种。", "PersonAdjBizMsg_2", "swc-hcdm-common"), true,
        "standarditem.name")),
    ERROR_004("004", new MsgDataDesc(
        new MultiLangEnumBridge("当前开始日期找不到有效的定调薪档案版本，请调整开始日期后重试。", "PersonAdjBizMsg_3", "swc-hcdm-common"),
        false)),
    ERROR_005("005", new MsgDataDesc(
        new MultiLangEnumBridge("定调薪档案的薪酬体系不是已审核状态，无法匹配薪酬标准表。", "PersonAdjBizMsg_4", "swc-hcdm-common"),
        false)),
    ERROR_006("006", new MsgDataDesc(
        new MultiLangEnumBridge("定调薪项目“{0}”匹配到的薪酬标准表不是已审核状态。", "PersonAdjBizMsg_5", "swc-hcdm-common"), true,
        "standarditem.name")),
    ERROR_007("007", new MsgDataDesc(
        new MultiLangEnumBridge("定调薪项目“{0}”未匹配到薪酬标准。", "PersonAdjBizMsg_6", "swc-hcdm-common"), true,
        "standarditem.name")),
    ERROR_008("008", new MsgDataDesc(
        new MultiLangEnumBridge("定调薪项目“{0}”原薪等薪档不在匹配到的薪等薪档范围内，已按匹配结果重新取值。", "PersonAdjBizMsg_7",
            "swc-hcdm-common"), true, "standarditem.name")),
    ERROR_009("009", new MsgDataDesc(
        new MultiLangEnumBridge("定调薪项目“{0}”不在定调薪档案的薪酬体系中。", "PersonAdjBizMsg_8", "swc-hcdm-common"), true,
        "standarditem.name")),
    ERROR_010("010", new MsgDataDesc(
        new MultiLangEnumBridge("薪酬标准表“{1}”中没有定调薪项目“{0}”。", "PersonAdjBizMsg_9", "swc-hcdm-common"), false,
        "standarditem.name", "salarystdv.name")),
    ERROR_011("011", new MsgDataDesc(
        new MultiLangEnumBridge("未找到币种“{0}”到币种“{1}”的汇率，请检查汇率表。", "PersonAdjBizMsg_10", "swc-hcdm-common"), false,
        "_sourceCurrencyName", "_targetCurrencyName")),
    ERROR_012("012", new MsgDataDesc(
        new MultiLangEnumBridge("定调薪项目“{0}”的金额为空，无法计算。", "PersonAdjBizMsg_11", "swc-hcdm-common"), true,
        "standarditem.name")),
    ERROR_013("013", new MsgDataDesc(
        new MultiLangEnumBridge("定调薪项目为空，无法计算。", "PersonAdjBizMsg_12", "swc-hcdm-common"), false)),
    ERROR_014("014", new MsgDataDesc(
        new MultiLangEnumBridge("定调薪项目“{0}”未匹配到薪等薪档范围，无法计算。", "PersonAdjBizMsg_13", "swc-hcdm-common"), true,
        "standarditem.name")),
    ERROR_016("016", new MsgDataDesc(
        new MultiLangEnumBridge("您没有员工{0}（{1}）所在行政组织“{2}”的定调薪档案权限。", "PersonAdjBizMsg_14", "swc-hcdm-common"),
        false, "employee.name", "employee.empnumber", "_matchAdminOrgName")),
    ERROR_018("018", new MsgDataDesc(
        new MultiLangEnumBridge("定调薪档案的薪酬体系不是已审核状态。", "PersonAdjBizMsg_15", "swc-hcdm-common"), false));

    static {
        // The decision record is generated from the file, so its text speaks of the record.
        ERROR_016.entityMsgDataDesc.put(AdjBizEntityType.ADJ_RECORD, new MsgDataDesc(
            new MultiLangEnumBridge("您没有员工{0}（{1}）所在行政组织“{2}”的定调薪档案权限，无法生成定调薪记录。", "PersonAdjBizMsg_16",
                "swc-hcdm-common"), false, "employee.name", "employee.empnumber", "_matchAdminOrgName"));
    }

    private final String code;

    private final MsgDataDesc msgDataDesc;

    private final Map<AdjBizEntityType, MsgDataDesc> entityMsgDataDesc = new EnumMap<>(AdjBizEntityType.class);

    PersonAdjBizMsg(String code, MsgDataDesc msgDataDesc) {
        this.code = code;
        this.msgDataDesc = msgDataDesc;
    }

    public String getCode() {
        return code;
    }

    /**
     * The text for the given entity, or the common text when the entity has none of its own or is
     * null.
     */
    public MsgDataDesc getMsgDataDesc(AdjBizEntityType entityType) {
        MsgDataDesc desc = entityType == null ? null : entityMsgDataDesc.get(entityType);
        return desc == null ? msgDataDesc : desc;
    }

    /**
     * A message text and the row keys that fill its placeholders, in placeholder order.
     */
    public static class MsgDataDesc {
        private final MultiLangEnumBridge localeName;

        private final boolean needItemGroup;

        private final String[] paramNames;

        public MsgDataDesc(MultiLangEnumBridge localeName, boolean needItemGroup, String... paramNames) {
            this.localeName = localeName;
            this.needItemGroup = needItemGroup;
            this.paramNames = paramNames;
        }

        public MultiLangEnumBridge getLocaleName() {
            return localeName;
        }

        /**
         * True when the message names one standard item ("standarditem.name"), so the rows of one
         * file with the same message can be shown once with all their item names.
         */
        public boolean isNeedItemGroup() {
            return needItemGroup;
        }

        public String[] getParamNames() {
            return paramNames.clone();
        }
    }
}
