/* Stand-in for the HR import framework: the errors written for one sheet row (row, bill rows, messages). */
package kd.hr.impt.common.dto;

import java.util.ArrayList;
import java.util.List;

public class ImportRowErrorLog {
    private final int rowIndex;
    private final int startIndex;
    private final int endIndex;
    private final List<String> messages = new ArrayList<>();

    public ImportRowErrorLog(int rowIndex, int startIndex, int endIndex) {
        this.rowIndex = rowIndex;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    public List<String> getMessages() {
        return messages;
    }

    void addMessage(String message) {
        messages.add(message);
    }
}
