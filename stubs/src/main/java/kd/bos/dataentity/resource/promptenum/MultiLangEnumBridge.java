/* Stand-in for the host platform: the localizable text of an enum constant (default text, resource id, project). */
package kd.bos.dataentity.resource.promptenum;

import java.io.Serializable;

import kd.bos.dataentity.resource.ResManager;

public class MultiLangEnumBridge implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String text;
    private final String resourceId;
    private final String project;

    public MultiLangEnumBridge(String text, String resourceId, String project) {
        this.text = text;
        this.resourceId = resourceId;
        this.project = project;
    }

    public String loadKDString() {
        return ResManager.loadKDString(text, resourceId, project);
    }
}
