/* Stand-in for the host platform: an error of an operation about one row. */
package kd.bos.entity.operate.result;

import java.io.Serializable;

public class OperateErrorInfo implements IOperateInfo, Serializable {
    private static final long serialVersionUID = 1L;
    private String errorCode;
    private String message;
    private Object pkValue;
    private String errorLevel;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public Object getPkValue() {
        return pkValue;
    }

    public void setPkValue(Object pkValue) {
        this.pkValue = pkValue;
    }

    public void setErrorLevel(String errorLevel) {
        this.errorLevel = errorLevel;
    }
}
