/* Stand-in for the payroll platform: a localizable text (default text, resource id, project). */
package kd.swc.hsbp.common.entity;

import java.io.Serializable;

import kd.bos.dataentity.resource.ResManager;

public class SWCI18NParam implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String text;
    private final String resourceId;
    private final String project;

    public SWCI18NParam(String text, String resourceId, String project) {
        this.text = text;
        this.resourceId = resourceId;
        this.project = project;
    }

    public String loadKDString() {
        return ResManager.loadKDString(text, resourceId, project);
    }
}
