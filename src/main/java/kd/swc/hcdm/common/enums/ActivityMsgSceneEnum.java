/*
 * Message scenes of the salary-setting activity: the task is started, or generating the activity
 * (its number, or the activity as a whole) failed. The scene code also serves as the error code of
 * the failure and as the prefix of the per-bill send counter.
 */
package kd.swc.hcdm.common.enums;

import kd.swc.hsbp.common.entity.SWCI18NParam;

public enum ActivityMsgSceneEnum {
    CANDSETSALACT_START("hcdm_candsetsalact_start",
        new SWCI18NParam("定薪任务已生成，请及时处理。", "ActivityMsgSceneEnum_0", "swc-hcdm-common")),
    GENERATE_NUMBER_ERROR("hcdm_activity_generate_number_error",
        new SWCI18NParam("定薪任务编号生成失败，请检查编码规则。", "ActivityMsgSceneEnum_1", "swc-hcdm-common")),
    GENERATE_START_ERROR("hcdm_activity_generate_start_error",
        new SWCI18NParam("定薪任务生成失败，请联系管理员。", "ActivityMsgSceneEnum_2", "swc-hcdm-common"));

    private final String sceneCode;

    private final SWCI18NParam nameParam;

    ActivityMsgSceneEnum(String sceneCode, SWCI18NParam nameParam) {
        this.sceneCode = sceneCode;
        this.nameParam = nameParam;
    }

    public String getSceneCode() {
        return sceneCode;
    }

    public SWCI18NParam getNameParam() {
        return nameParam;
    }
}
