/*
 * Toolbar layout the factory uses for status B. Submit stays visible but disabled, while unsubmit
 * and check are enabled. The modify, delete, abandon, post-audit modify and history items are
 * hidden.
 */
package kd.swc.hcdm.business.domain.salarystandard.viewStrategy.strategy;

import kd.bos.form.IFormView;

public class SubmitToolbarStrategy extends AbstractToolbarStrategy {

    public SubmitToolbarStrategy(IFormView view) {
        super(view);
    }

    @Override
    public String[] getVisibleBars() {
        return new String[]{"bar_addnew","baritemap_submit","baritem_unsubmit","bar_check","bar_disable","bar_contrastquery","baritemap_refresh","bar_close"};
    }


    @Override
    public String[] getInVisibleBars() {
        return new String[]{"baritemap_modify","baritemap_delete","bar_abandon","bar_modifyafteraudit","bar_viewhis"};
    }

    @Override
    public String[] getEnableBars() {
        return new String[]{"baritem_unsubmit","bar_check"};
    }

    @Override
    public String[] getDisableBars() {
        return new String[]{"baritemap_submit"};
    }

}
