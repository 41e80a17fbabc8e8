/*
 * Event of the confirmation-content plugins raised before the variables in the templates are
 * replaced; it carries what the event after fetching the values carried, and
 * beforeReplaceVariableContent holds the template text per confirmation id and may be rewritten.
 */
package kd.sdk.swc.hcdm.business.extpoint.applybill.event;

import java.util.Map;

public class BeforeReplaceVariableEventArgs extends AfterGetVariableValueEventArgs {
    private Map<Long, String> beforeReplaceVariableContent;

    public BeforeReplaceVariableEventArgs(Object source) {
        super(source);
    }

    public Map<Long, String> getBeforeReplaceVariableContent() {
        return beforeReplaceVariableContent;
    }

    public void setBeforeReplaceVariableContent(Map<Long, String> beforeReplaceVariableContent) {
        this.beforeReplaceVariableContent = beforeReplaceVariableContent;
    }
}
