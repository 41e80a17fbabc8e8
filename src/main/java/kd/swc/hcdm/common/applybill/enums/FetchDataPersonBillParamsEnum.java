/*
 * The person and bill parameters a fetch condition can compare with ("comparevalue", and the
 * person parameter type of a fetch request), each with a localized description.
 */
package kd.swc.hcdm.common.applybill.enums;

import kd.swc.hsbp.common.entity.SWCI18NParam;

/**
 * Pairs each fetch parameter code, "1" through "8", with a localized caption: a condition stores
 * the code, and getDesc supplies the caption.
 */
public enum FetchDataPersonBillParamsEnum {
    PARAM_ADJFILE("1", new SWCI18NParam("定调薪档案", "FetchDataPersonBillParamsEnum_0", "swc-hcdm-common")),
    PARAM_EMPPEROSN("2", new SWCI18NParam("雇员", "FetchDataPersonBillParamsEnum_1", "swc-hcdm-common")),
    PARAM_ASSIGN("3", new SWCI18NParam("委任人员", "FetchDataPersonBillParamsEnum_2", "swc-hcdm-common")),
    PARAM_ONBOARD("4", new SWCI18NParam("入职档案", "FetchDataPersonBillParamsEnum_3", "swc-hcdm-common")),
    PARAM_CANDIDATE("5", new SWCI18NParam("入职候选人", "FetchDataPersonBillParamsEnum_4", "swc-hcdm-common")),
    PARAM_BSED("6", new SWCI18NParam("生效日期", "FetchDataPersonBillParamsEnum_5", "swc-hcdm-common")),
    PARAM_REGULAR("7", new SWCI18NParam("转正单", "FetchDataPersonBillParamsEnum_6", "swc-hcdm-common")),
    PARAM_TRANSFER("8", new SWCI18NParam("调动单", "FetchDataPersonBillParamsEnum_7", "swc-hcdm-common"));

    private final String code;

    /**
     * Held as the resource parameter rather than a finished string, so the text is loaded from its
     * resource key each time getDesc runs.
     */
    private final SWCI18NParam desc;

    FetchDataPersonBillParamsEnum(String code, SWCI18NParam desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    /**
     * Calls loadKDString on every invocation; the constant caches no text.
     */
    public String getDesc() {
        return desc.loadKDString();
    }
}
