/*
 * Collects the warnings and errors of an operation on a salary decision record and sums them up
 * for display: it fails when any error was added; its level is "error", "warn" or "success".
 */
package kd.swc.hcdm.common.entity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class OpResultEntity {

    private final List<String> errorMessages = new ArrayList<>(10);
    private final List<String> warnMessages = new ArrayList<>(10);

    public void addErrorMessage(String message) {
        errorMessages.add(message);
    }

    public void addWarnMessage(String message) {
        warnMessages.add(message);
    }

    public boolean isSuccess() {
        return errorMessages.isEmpty();
    }

    /**
     * "error" when an error was added, else "warn" when a warning was, else "success".
     */
    public String getMessageLevel() {
        if (!errorMessages.isEmpty()) {
            return "error";
        }
        return warnMessages.isEmpty() ? "success" : "warn";
    }

    /**
     * Errors first, then warnings; empty and repeated messages are left out.
     */
    public List<String> doSummarize() {
        Set<String> messages = new LinkedHashSet<>(errorMessages.size() + warnMessages.size());
        for (String message : errorMessages) {
            if (message != null && !message.isEmpty()) {
                messages.add(message);
            }
        }
        for (String message : warnMessages) {
            if (message != null && !message.isEmpty()) {
                messages.add(message);
            }
        }
        return new ArrayList<>(messages);
    }
}
