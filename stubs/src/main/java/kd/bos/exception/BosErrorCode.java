/* Stand-in for the host platform: the platform's own error codes. */
package kd.bos.exception;

public class BosErrorCode {
    public static final ErrorCode paramError = new ErrorCode("bos.paramError", "Parameter error: {0}");

    private BosErrorCode() {
    }
}
