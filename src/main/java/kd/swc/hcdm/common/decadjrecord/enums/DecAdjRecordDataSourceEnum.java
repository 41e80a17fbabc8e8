/*
 * Where a salary decision record comes from ("datasource" of the record and its items): an
 * adjustment bill, a candidate decision bill, person information, or an onboarding,
 * regularization or transfer application.
 */
package kd.swc.hcdm.common.decadjrecord.enums;

public enum DecAdjRecordDataSourceEnum {
    APPLY_BILL("1"),
    CANDIDATE_BILL("2"),
    PERSON_INFO("3"),
    ONBOARD_APPLY("4"),
    REGULAR_APPLY("5"),
    TRANSFER_APPLY("6");

    private final String code;

    DecAdjRecordDataSourceEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
