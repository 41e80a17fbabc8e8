/*
 * Error and confirmation messages of this product, each with an error code and a localized text.
 * The two common ones go with the country policies for clearing field data: deleting only the
 * data, or deleting the data together with its references.
 */
package kd.swc.hcdm.common.enums;

import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;

public enum HCDMErrInfoEnum {
    COMMON_DELETE_DATA_ONLY("HCDM_COMMON_001",
        new MultiLangEnumBridge("删除后数据将无法恢复，是否继续？", "HCDMErrInfoEnum_0", "swc-hcdm-common")),
    COMMON_DELETE_ENTITY_REFERENCE("HCDM_COMMON_002",
        new MultiLangEnumBridge("删除后数据及其引用关系将一并清除且无法恢复，是否继续？", "HCDMErrInfoEnum_1", "swc-hcdm-common"));

    private final String errCode;

    private final MultiLangEnumBridge errMsg;

    HCDMErrInfoEnum(String errCode, MultiLangEnumBridge errMsg) {
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    public String getErrCode() {
        return errCode;
    }

    public MultiLangEnumBridge getErrMsg() {
        return errMsg;
    }
}
