/*
 * Abstract base for required-field rules. It adds a helper that turns the names of missing fields
 * into a single localized error message on a result. Subclasses collect the names in doValidate
 * and pass them in with their result.
 */
package kd.swc.hcdm.business.domain.salarystandard.validator.impl;

import java.util.List;
import java.util.StringJoiner;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hcdm.business.domain.salarystandard.validator.bean.ValidateContext;
import kd.swc.hcdm.business.domain.salarystandard.validator.bean.ValidateResult;
import kd.swc.hsbp.common.util.SWCStringUtils;

public abstract class MustInputValidator<T> extends Validator<T> {

    public MustInputValidator(ValidateContext<T> context, ErrorLevel level){
        super(context, level);
    }

    protected abstract ValidateResult doValidate();

    protected void mergeMustInputErr(List<String> mustInputFieldNames, ValidateResult result) {
        // A null or empty list leaves the result untouched.
        if(CollectionUtils.isEmpty(mustInputFieldNames)) {
            return;
        }

        String notAsRequiredContent = ResManager.loadKDString("有内容未按要求填写。", "SalaryStandardVeriHelper_17",
                "swc-hcdm-business");

        notAsRequiredContent = notAsRequiredContent + "：";

        // The non-empty names are joined with the ideographic comma between the prefix and a
        // full-width period. For names a and b the message is the prefix followed by a、b。
        StringJoiner sj = new StringJoiner("、", notAsRequiredContent, "。");

        boolean flag = false;
        for(String fieldName : mustInputFieldNames) {
            if(SWCStringUtils.isNotEmpty(fieldName)) {
                sj.add(fieldName);
                flag = true;
            }
        }

        // The message is added only if at least one name was non-empty, so a list of blank names
        // does not fail the result.
        if(flag){
            result.addErrorMsg(sj.toString());
        }
    }

}
