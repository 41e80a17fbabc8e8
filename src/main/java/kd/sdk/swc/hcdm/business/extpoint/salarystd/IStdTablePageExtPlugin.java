/*
 * Extension point of the salary standard table page: item tips, interval properties, field types,
 * lock status, column widths, number constraints, preview layouts and default display parameters.
 * Each hook gets an event and answers by setting values on it.
 */
package kd.sdk.swc.hcdm.business.extpoint.salarystd;

import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetDefaultDisplayParamEventArgs;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetFieldLockStatusEventArgs;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetFieldParamEventArgs;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetIntervalPropEventArgs;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetItemTipsEventArgs;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetNumberConstraintEventArgs;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetPreviewStyleEventArgs;

public interface IStdTablePageExtPlugin {

    void onGetSalaryStdItemTips(OnGetItemTipsEventArgs evt);

    void onGetIntervalProp(OnGetIntervalPropEventArgs evt);

    void onGetFieldTypeForGroupItem(OnGetFieldParamEventArgs evt);

    void onGetFieldTypeForTabular(OnGetFieldParamEventArgs evt);

    void onGetFieldLockStatus(OnGetFieldLockStatusEventArgs evt);

    void onGetFieldColumnWidth(OnGetFieldParamEventArgs evt);

    void onGetNumberConstraint(OnGetNumberConstraintEventArgs evt);

    void onGetPreviewStyle(OnGetPreviewStyleEventArgs evt);

    void onGetDisplayParam(OnGetDefaultDisplayParamEventArgs evt);
}
