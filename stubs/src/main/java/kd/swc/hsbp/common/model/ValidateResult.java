/* Stand-in for the payroll platform: the outcome of a check (passed or not, a message, and data). */
package kd.swc.hsbp.common.model;

public class ValidateResult<T> {
    private final boolean success;
    private final String message;
    private final T data;

    public ValidateResult(boolean success, String message, T data) {
        this.success = success;
        this.message = message;
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
