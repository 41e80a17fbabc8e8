/*
 * Abstract base for completeness rules that only forwards the context and error level to
 * Validator; subclasses supply doValidate, whose result validate records.
 */
package kd.swc.hcdm.business.domain.salarystandard.validator.impl;

import kd.bos.entity.validate.ErrorLevel;
import kd.swc.hcdm.business.domain.salarystandard.validator.bean.ValidateContext;
import kd.swc.hcdm.business.domain.salarystandard.validator.bean.ValidateResult;

public abstract class CompleteValidator<T> extends Validator<T> {
    public CompleteValidator(ValidateContext<T> context, ErrorLevel level){
        super(context, level);
    }

    protected abstract ValidateResult doValidate();
}
