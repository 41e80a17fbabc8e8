/*
 * Fetch types of a fetch configuration. A configuration stores the types it serves as a
 * comma-wrapped list (",1,3,"), which callers search with like "%,<code>,%".
 */
package kd.swc.hcdm.common.applybill.enums;

public enum FetchDataTypeEnum {
    DECADJ_FETCHDATA_TYPE("1"),
    CANDIDATE_FETCHDATA_TYPE("2"),
    PAY_DEC_ADJ_DATA_TYPE("3"),
    HIS_DEC_ADJ_DATA_TYPE("4"),
    ONBOARD_FETCHDATA_TYPE("5"),
    REGULAR_FETCHDATA_TYPE("6"),
    TRANSFER_FETCHDATA_TYPE("7");

    private final String code;

    FetchDataTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
