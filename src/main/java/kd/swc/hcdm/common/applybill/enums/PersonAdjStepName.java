/*
 * The steps of person matching and adjustment; the constant name keys each step's result on a row.
 */
package kd.swc.hcdm.common.applybill.enums;

public enum PersonAdjStepName {
    MATCH_ADJ_FILE_VERSION,
    QUERY_PERSON_DATA,
    QUERY_LAST_ADJ_FILE_DATA,
    MATCH_STD_TABLE,
    MATCH_STD_SCM_ITEM_ENTRY,
    MATCH_COEFFICIENT_VERSION,
    MATCH_GRADE_RANK_AND_AMOUNT,
    MATCH_STD_AMOUNT,
    RECALC_AMOUNT,
    CALCULATE,
    CALCULATE_OVER_STANDARD
}
