/* Stand-in for the host platform: the outcome of an operation: success, a message, the rows' errors. */
package kd.bos.entity.operate.result;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OperationResult implements Serializable {
    private static final long serialVersionUID = 1L;
    private boolean success = true;
    private String message;
    private final List<IOperateInfo> errors = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /** Adds a row's error; the operation then has not succeeded. */
    public void addErrorInfo(OperateErrorInfo errorInfo) {
        errors.add(errorInfo);
        success = false;
    }

    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        return errors;
    }
}
