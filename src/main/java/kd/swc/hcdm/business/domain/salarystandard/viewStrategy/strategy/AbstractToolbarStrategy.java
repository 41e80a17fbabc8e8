/*
 * Base for toolbar strategies. Subclasses list the toolbar item keys to show, hide, enable and
 * disable, and setViewProperty applies those lists to the form view. Each list defaults to empty,
 * so a subclass overrides only the lists it needs.
 */
package kd.swc.hcdm.business.domain.salarystandard.viewStrategy.strategy;

import kd.bos.form.IFormView;

public abstract class AbstractToolbarStrategy extends AbstractViewStrategy {

    public AbstractToolbarStrategy(IFormView view) {
        super(view);
    }

    protected String[] getVisibleBars(){
        return new String[]{};
    }
    protected String[] getInVisibleBars(){
        return new String[]{};
    }
    protected String[] getEnableBars(){
        return new String[]{};
    }
    protected String[] getDisableBars(){
        return new String[]{};
    }

    /**
     * The hide list is applied after the show list and the disable list after the enable list, so
     * a key that sits in both lists ends up hidden or disabled.
     */
    private void setToolBarVisibility(){
        this.view.setVisible(Boolean.TRUE,this.getVisibleBars());
        this.view.setVisible(Boolean.FALSE,this.getInVisibleBars());
        this.view.setEnable(Boolean.TRUE,this.getEnableBars());
        this.view.setEnable(Boolean.FALSE,this.getDisableBars());
    }
    public void setViewProperty(){
        this.setToolBarVisibility();
    }
}
