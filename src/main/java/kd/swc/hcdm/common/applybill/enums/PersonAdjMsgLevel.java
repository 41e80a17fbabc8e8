/*
 * Severity of a person-adjustment message: an ERROR fails the row, a WARN only informs.
 */
package kd.swc.hcdm.common.applybill.enums;

public enum PersonAdjMsgLevel {
    ERROR,
    WARN
}
