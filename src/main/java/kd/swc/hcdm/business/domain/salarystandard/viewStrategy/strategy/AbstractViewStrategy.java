/*
 * Holds the form view that every strategy writes to; subclasses provide setViewProperty.
 */
package kd.swc.hcdm.business.domain.salarystandard.viewStrategy.strategy;

import kd.bos.form.IFormView;

public abstract class AbstractViewStrategy implements ViewPropertySetter {

    protected final IFormView view;

    public AbstractViewStrategy(IFormView view){
        this.view = view;
    }
}
