/*
 * Bills a standard-scheme item applies to ("appscope", a multi-select value searched by code).
 */
package kd.sdk.swc.hcdm.common.enums;

public enum StdScmItemApplicationScopeEnum {
    /** 定调薪申请单 */
    APP_SCOPE_APPLY_BILL("1"),
    /** 候选人定薪审批单 */
    APP_SCOPE_CANDDECAPPR_BILL("2"),
    /** 定调薪记录 */
    APP_SCOPE_DECADJRECORD("3"),
    /** Offer 定薪 */
    APP_SCOPE_DECADJTEMP_OFFER("4");

    private final String code;

    StdScmItemApplicationScopeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
