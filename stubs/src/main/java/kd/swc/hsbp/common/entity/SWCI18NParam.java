/* Stand-in for the payroll platform: a localizable text (default text, resource id, project), as MultiLangEnumBridge keeps it. */
package kd.swc.hsbp.common.entity;

import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;

public class SWCI18NParam extends MultiLangEnumBridge {
    private static final long serialVersionUID = 1L;

    public SWCI18NParam(String text, String resourceId, String project) {
        super(text, resourceId, project);
    }
}
