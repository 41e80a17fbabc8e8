/*
 * Error types recorded on an activity base ("errortype"). Cancelling a salary-setting activity
 * stops the application workflow and terminates the activity instance; when both fail, the base
 * records APPLYANDACTINS so that a retry repeats both steps.
 */
package kd.swc.hcdm.common.enums;

import org.apache.commons.lang3.StringUtils;

public enum ActivityErrorEnum {
    CREATEAPPLY("1"),
    STOPACTIVITY("2"),
    CANCELAPPLYWORKFLOW("3"),
    TERMINATEACTIVITY("4"),
    APPLYANDACTINS("5"),
    UNKNOW("6");

    private final String code;

    ActivityErrorEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Merges this error into the error type already recorded and returns the new error type. A
     * workflow error and an instance error, in either order or on top of APPLYANDACTINS, give
     * APPLYANDACTINS; otherwise this error replaces the recorded one.
     */
    public String addError(String errorType) {
        boolean recordedCancelStep = StringUtils.equals(errorType, CANCELAPPLYWORKFLOW.code)
            || StringUtils.equals(errorType, TERMINATEACTIVITY.code) || StringUtils.equals(errorType, APPLYANDACTINS.code);
        boolean isCancelStep = this == CANCELAPPLYWORKFLOW || this == TERMINATEACTIVITY || this == APPLYANDACTINS;
        if (recordedCancelStep && isCancelStep && !StringUtils.equals(errorType, code)) {
            return APPLYANDACTINS.code;
        }
        return code;
    }
}
