/*
 * Collects the outcome of one validation rule: a success flag, the error messages and the error
 * level. The flag starts true. It turns false only through failed or when at least one message is
 * added, and it never turns back to true.
 */
package kd.swc.hcdm.business.domain.salarystandard.validator.bean;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

import kd.bos.entity.validate.ErrorLevel;
import kd.swc.hsbp.common.util.SWCStringUtils;

public class ValidateResult implements Serializable {
    private static final long serialVersionUID = 7241770250792791631L;

    /**
     * 校验是否成功
     */
    private boolean isSuccess = true;

    /**
     * Mutable list that the add methods append to; it starts empty.
     */
    private List<String> errorList = Lists.newArrayListWithExpectedSize(10);

    private ErrorLevel level;

    public ValidateResult(ErrorLevel level) {
        this.level = level;
    }

    public ErrorLevel getLevel() {
        return level;
    }

    public void setLevel(ErrorLevel level) {
        this.level = level;
    }

    public boolean isSuccess() {
        return this.isSuccess;
    }

    private void setSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    /**
     * Fails the result without adding a message, so isSuccess can be false while the error list is
     * empty.
     */
    public void failed() {
        this.setSuccess(false);
    }

    public List<String> getErrorList() {
        return errorList;
    }

    /**
     * Only the list reference is replaced, so later add calls append to the supplied list, which
     * must accept additions.
     */
    public void setErrorList(List<String> errorList) {
        this.errorList = errorList;
    }

    /**
     * A null or empty message is dropped and leaves the success flag unchanged.
     */
    public void addErrorMsg(String errorMsg) {
        if (SWCStringUtils.isNotEmpty(errorMsg)) {
            this.getErrorList().add(errorMsg);
            this.setSuccess(false);
        }
    }

    /**
     * A null or empty collection is ignored. Otherwise every element is appended as is, blank
     * strings included, and the result is marked failed.
     */
    public void addErrorMsgs(Collection<String> errorList) {
        if (errorList == null || errorList.isEmpty()) {
            return;
        }
        this.getErrorList().addAll(errorList);
        this.setSuccess(false);
    }
}
