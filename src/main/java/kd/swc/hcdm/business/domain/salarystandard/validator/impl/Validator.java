/*
 * Base class of every rule. It holds the shared context, an error level, a list of child rules and
 * the latest result. validate is final and fixes the sequence: run the subclass's doValidate, keep
 * its result on the rule, then append it to the context's result list. As a result, every run of a
 * rule adds exactly one entry to the context.
 */
package kd.swc.hcdm.business.domain.salarystandard.validator.impl;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.validate.ErrorLevel;
import kd.swc.hcdm.business.domain.salarystandard.validator.api.IValidator;
import kd.swc.hcdm.business.domain.salarystandard.validator.bean.ValidateContext;
import kd.swc.hcdm.business.domain.salarystandard.validator.bean.ValidateResult;

/**
 * 校验规则基类
 *
 * @param <T>
 */
public abstract class Validator<T> implements IValidator<T> {

    /**
     * 校验错误级别
     */
    private ErrorLevel level;

    /**
     * 校验上下文
     */
    private ValidateContext<T> context;

    /**
     * 子验证规则
     */
    private List<Validator<T>> child = new ArrayList<>(10);

    /**
     * 校验结果
     */
    private ValidateResult result;

    /**
     * 构造方法
     *
     * @param context
     * @param level
     */
    public Validator(ValidateContext<T> context, ErrorLevel level) {
        this.context = context;
        this.level = level;
        // A result with the same level exists before validate runs, so getResult is not null until
        // doValidate itself returns null.
        this.result = new ValidateResult(level);
    }

    /**
     * 校验方法，校验后把结果放入校验上下文的结果中，统一返回
     */
    public final void validate() {
        ValidateResult result = doValidate();
        this.setResult(result);
        // The context must be set and its results list must accept additions; calling validate
        // twice appends two results.
        this.context.getResults().add(result);
    }

    /**
     * 校验方法，返回校验结果
     *
     * @return 校验结果
     */
    protected abstract ValidateResult doValidate();

    public ErrorLevel getLevel() {
        return level;
    }

    public void setLevel(ErrorLevel level) {
        this.level = level;
    }

    public ValidateContext<T> getContext(){
        return context;
    }

    public void setContext(ValidateContext<T> context){
        this.context = context;
    }

    /**
     * Child rules are only stored here; validate does not run them.
     */
    public List<Validator<T>> getChild() {
        return child;
    }

    public void setChild(List<Validator<T>> child) {
        this.child = child;
    }

    public ValidateResult getResult() {
        return result;
    }

    public void setResult(ValidateResult result) {
        this.result = result;
    }
}
