/*
 * Chooses the toolbar strategy for a form from a status code string. Codes A and -5 give the save
 * layout and B gives the submit layout. C and every other code give the audit layout, and each
 * call creates a new strategy bound to the given view.
 */
package kd.swc.hcdm.business.domain.salarystandard.viewStrategy.factory;

import kd.bos.form.IFormView;
import kd.swc.hcdm.business.domain.salarystandard.viewStrategy.strategy.AbstractToolbarStrategy;
import kd.swc.hcdm.business.domain.salarystandard.viewStrategy.strategy.AuditToolbarStrategy;
import kd.swc.hcdm.business.domain.salarystandard.viewStrategy.strategy.SaveToolbarStrategy;
import kd.swc.hcdm.business.domain.salarystandard.viewStrategy.strategy.SubmitToolbarStrategy;

public class ToolBarStrategyFactory {
/**
 * Only static access is intended; the private constructor blocks instances.
 */
private ToolBarStrategyFactory() { }

    public static AbstractToolbarStrategy getInstance(IFormView view,String status) {
        return getStrategyByStatus(view,status);
    }

    private static AbstractToolbarStrategy getStrategyByStatus(IFormView view,String status) {
        AbstractToolbarStrategy strategy ;
        // A switch on a null String throws NullPointerException, so callers must pass a code.
        switch (status) {
            case "A":
            case "-5":
                strategy = new SaveToolbarStrategy(view);
                break;
            case "B":
                strategy = new SubmitToolbarStrategy(view);
                break;
            case "C":
                strategy = new AuditToolbarStrategy(view);
                break;
            // Unknown codes fall back to the same layout as C instead of failing.
            default:
                strategy = new AuditToolbarStrategy(view);
                break;

        }
        return strategy;
    }

}
