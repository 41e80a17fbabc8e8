/*
 * The HR business flows that carry a salary decision: offer, onboarding, regularization and
 * transfer. The organisation's salary maintenance settings decide per flow whether the
 * salary-adjustment file is used.
 */
package kd.swc.hcdm.common.enums;

public enum HrDecSalaryBizType {
    OFFER,
    ONBRD,
    REGULAR,
    TRANSFER
}
