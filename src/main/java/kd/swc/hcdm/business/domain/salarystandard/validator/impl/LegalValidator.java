/*
 * Abstract base for legality rules that passes the context and level straight to Validator, whose
 * final validate calls the subclass's doValidate and records the result.
 */
package kd.swc.hcdm.business.domain.salarystandard.validator.impl;

import kd.bos.entity.validate.ErrorLevel;
import kd.swc.hcdm.business.domain.salarystandard.validator.bean.ValidateContext;
import kd.swc.hcdm.business.domain.salarystandard.validator.bean.ValidateResult;

public abstract class LegalValidator<T> extends Validator<T> {
    public LegalValidator(ValidateContext<T> context, ErrorLevel level){
        super(context, level);
    }

    protected abstract ValidateResult doValidate();
}
