/*
 * Extension point for extra filters on the contrast properties of a salary standard table, by
 * scene (F7 selection, template download, import validation) and for the table preview.
 */
package kd.sdk.swc.hcdm.business.extpoint.salarystd;

import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetCustomerQFilterEventArgs;

public interface IStdTableContrastPropExtPlugin {

    void onGetCustomerQFilter(OnGetCustomerQFilterEventArgs event);

    /**
     * Filters for the rows shown in the standard table preview; by default none are added.
     */
    default void onGetCustomerQFilterForStdPreview(OnGetCustomerQFilterEventArgs event) {
    }
}
