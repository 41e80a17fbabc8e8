/*
 * Severity of a message on a salary-standard match or calculation result.
 */
package kd.sdk.swc.hcdm.common.enums;

public enum HCDMMsgLevelEnum {
    ERROR,
    WARN
}
