/* Stand-in for the HR platform: the result of an HR service call; the callers here only report a failure, with its message. */
package kd.hr.hbp.common.mservice;

import java.io.Serializable;

public class HRMServiceResult implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String message;

    private HRMServiceResult(String message) {
        this.message = message;
    }

    public static HRMServiceResult fail(String message) {
        return new HRMServiceResult(message);
    }
}
