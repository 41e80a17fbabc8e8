/* Stand-in for the host platform: the base runtime exception, carrying an ErrorCode and its arguments. */
package kd.bos.exception;

import kd.bos.dataentity.resource.ResManager;

public class KDException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    private final ErrorCode errorCode;

    public KDException(ErrorCode errorCode, Object... args) {
        this(null, errorCode, args);
    }

    public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(errorCode == null ? (cause == null ? null : cause.getMessage())
                : ResManager.format(errorCode.getMessage(), args), cause);
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
