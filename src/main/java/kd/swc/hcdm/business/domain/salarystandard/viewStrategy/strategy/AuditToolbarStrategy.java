/*
 * Toolbar layout the factory uses for status C and for any unrecognized status. It shows the add,
 * check, enable, disable, query, refresh, close, abandon, post-audit modify and history items. The
 * modify, delete, submit and unsubmit items are hidden.
 */
package kd.swc.hcdm.business.domain.salarystandard.viewStrategy.strategy;

import kd.bos.form.IFormView;

public class AuditToolbarStrategy extends AbstractToolbarStrategy {

    public AuditToolbarStrategy(IFormView view) {
        super(view);
    }

    @Override
    public String[] getVisibleBars() {
        return new String[]{"bar_addnew","bar_check","bar_disable","bar_enable","bar_contrastquery","baritemap_refresh","bar_close","bar_abandon","bar_modifyafteraudit","bar_viewhis"};
    }


    @Override
    public String[] getInVisibleBars() {
        return new String[]{"baritemap_modify","baritemap_delete","baritemap_submit","baritem_unsubmit"};
    }

    @Override
    public String[] getEnableBars() {
        return new String[]{"bar_addnew","bar_disable","bar_enable","bar_contrastquery","baritemap_refresh","bar_close"};
    }

    @Override
    public String[] getDisableBars() {
        // bar_check is in both the visible and the disabled lists, so it is shown but cannot be
        // used.
        return new String[]{"baritemap_submit","baritem_unsubmit","bar_check"};
    }

}
