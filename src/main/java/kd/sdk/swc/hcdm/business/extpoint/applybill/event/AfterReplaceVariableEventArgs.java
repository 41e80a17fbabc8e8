/*
 * Event of the confirmation-content plugins raised after the variables are replaced;
 * afterReplaceVariableContent holds the finished text per confirmation id and may be rewritten.
 */
package kd.sdk.swc.hcdm.business.extpoint.applybill.event;

import java.util.List;
import java.util.Map;

public class AfterReplaceVariableEventArgs {
    private final Object source;
    private List<Long> decAdjConfirmIds;
    private List<String> variableNumbers;
    private Map<Long, List<Map<String, String>>> confirmVariableValue;
    private Map<Long, String> afterReplaceVariableContent;

    public AfterReplaceVariableEventArgs(Object source) {
        this.source = source;
    }

    public Object getSource() {
        return source;
    }

    public List<Long> getDecAdjConfirmIds() {
        return decAdjConfirmIds;
    }

    public void setDecAdjConfirmIds(List<Long> decAdjConfirmIds) {
        this.decAdjConfirmIds = decAdjConfirmIds;
    }

    public List<String> getVariableNumbers() {
        return variableNumbers;
    }

    public void setVariableNumbers(List<String> variableNumbers) {
        this.variableNumbers = variableNumbers;
    }

    /**
     * Per confirmation id, one variable-number-to-value map for each repetition of the template's
     * loop segment.
     */
    public Map<Long, List<Map<String, String>>> getConfirmVariableValue() {
        return confirmVariableValue;
    }

    public void setConfirmVariableValue(Map<Long, List<Map<String, String>>> confirmVariableValue) {
        this.confirmVariableValue = confirmVariableValue;
    }

    public Map<Long, String> getAfterReplaceVariableContent() {
        return afterReplaceVariableContent;
    }

    public void setAfterReplaceVariableContent(Map<Long, String> afterReplaceVariableContent) {
        this.afterReplaceVariableContent = afterReplaceVariableContent;
    }
}
