/*
 * Toolbar layout the factory uses for statuses A and -5. It shows the modify, delete, submit and
 * unsubmit items, with submit enabled and unsubmit disabled. The check, disable, abandon,
 * post-audit modify and history items are hidden.
 */
package kd.swc.hcdm.business.domain.salarystandard.viewStrategy.strategy;

import kd.bos.form.IFormView;

public class SaveToolbarStrategy extends AbstractToolbarStrategy{
    public SaveToolbarStrategy(IFormView view) {
        super(view);
    }

    @Override
    public String[] getVisibleBars() {
        return new String[]{"bar_addnew","baritemap_modify","baritemap_delete","baritemap_submit","baritem_unsubmit","bar_contrastquery","baritemap_refresh","bar_close"};
    }

    @Override
    public String[] getInVisibleBars() {
        return new String[]{"bar_check","bar_disable","bar_abandon","bar_modifyafteraudit","bar_viewhis"};
    }

    @Override
    public String[] getEnableBars() {
        return new String[]{"baritemap_submit"};
    }

    @Override
    public String[] getDisableBars() {
        return new String[]{"baritem_unsubmit"};
    }

}
