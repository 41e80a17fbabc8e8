/* Stand-in for the host platform: an error that a validation found in one row. */
package kd.bos.entity.validate;

import kd.bos.entity.operate.result.OperateErrorInfo;

public class ValidationErrorInfo extends OperateErrorInfo {
    private static final long serialVersionUID = 1L;
}
