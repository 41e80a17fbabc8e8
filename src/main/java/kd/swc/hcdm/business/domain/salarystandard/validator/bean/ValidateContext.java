/*
 * What a tree of validation rules works on: the data being validated and the results list to which
 * every rule that runs adds its result.
 */
package kd.swc.hcdm.business.domain.salarystandard.validator.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ValidateContext<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    private final T data;

    private final List<ValidateResult> results = new ArrayList<>(10);

    public ValidateContext(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public List<ValidateResult> getResults() {
        return results;
    }
}
