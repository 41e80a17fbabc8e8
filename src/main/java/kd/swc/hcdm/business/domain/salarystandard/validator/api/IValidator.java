/*
 * Single-method contract for a rule that runs through validate with no arguments and no return
 * value.
 */
package kd.swc.hcdm.business.domain.salarystandard.validator.api;

public interface IValidator<T> {

    void validate();

}
