/*
 * Event of the contrast-property plugins: for a scene (e.g. "beforeF7Select", "stdtable_preview")
 * and the contrast property configurations, plugins put extra filters into customerQFilter, keyed
 * by configuration id.
 */
package kd.sdk.swc.hcdm.business.extpoint.salarystd.event;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.sdk.swc.hcdm.common.dto.stdtab.ContrastPropConfigEntity;

public class OnGetCustomerQFilterEventArgs {
    private final Object source;
    private String scene;
    private List<ContrastPropConfigEntity> propCfgList;
    private final Map<Long, List<QFilter>> customerQFilter = new HashMap<>(16);

    public OnGetCustomerQFilterEventArgs(Object source) {
        this.source = source;
    }

    public Object getSource() {
        return source;
    }

    public String getScene() {
        return scene;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public List<ContrastPropConfigEntity> getPropCfgList() {
        return propCfgList;
    }

    public void setPropCfgList(List<ContrastPropConfigEntity> propCfgList) {
        this.propCfgList = propCfgList;
    }

    public Map<Long, List<QFilter>> getCustomerQFilter() {
        return customerQFilter;
    }
}
