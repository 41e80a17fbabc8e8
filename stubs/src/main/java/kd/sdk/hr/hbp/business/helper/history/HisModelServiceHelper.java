/*
 * Stand-in for the maker's HR base module: enables or disables business objects of a history model.
 * Each given row gets its "enable" flag ("1" or "0", where the entity has one) and is saved to the
 * store with whatever else the caller changed on it.
 */
package kd.sdk.hr.hbp.business.helper.history;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.hr.hbp.common.model.history.param.HisEnableDisableParam;

public final class HisModelServiceHelper {

    private HisModelServiceHelper() {
    }

    public static void enableBo(HisEnableDisableParam param) {
        setEnableAndSave(param, "1");
    }

    public static void disableBo(HisEnableDisableParam param) {
        setEnableAndSave(param, "0");
    }

    private static void setEnableAndSave(HisEnableDisableParam param, String enable) {
        if (param == null || param.getDataList() == null) {
            return;
        }
        for (DynamicObject row : param.getDataList()) {
            if (row.containsProperty("enable")) {
                row.set("enable", enable);
            }
            DataStore.save(row);
        }
    }
}
