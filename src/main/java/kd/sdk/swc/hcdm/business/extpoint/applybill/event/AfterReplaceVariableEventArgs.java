/*
 * Event of the confirmation-content plugins raised after the variables are replaced; it carries
 * what the event after fetching the values carried, and afterReplaceVariableContent holds the
 * finished text per confirmation id and may be rewritten.
 */
package kd.sdk.swc.hcdm.business.extpoint.applybill.event;

import java.util.Map;

public class AfterReplaceVariableEventArgs extends AfterGetVariableValueEventArgs {
    private Map<Long, String> afterReplaceVariableContent;

    public AfterReplaceVariableEventArgs(Object source) {
        super(source);
    }

    public Map<Long, String> getAfterReplaceVariableContent() {
        return afterReplaceVariableContent;
    }

    public void setAfterReplaceVariableContent(Map<Long, String> afterReplaceVariableContent) {
        this.afterReplaceVariableContent = afterReplaceVariableContent;
    }
}
