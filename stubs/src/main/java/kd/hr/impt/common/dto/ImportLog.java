/* Stand-in for the HR import framework: the import log; keeps row errors per sheet name and row index. */
package kd.hr.impt.common.dto;

import java.util.concurrent.ConcurrentHashMap;

public class ImportLog {
    private final ConcurrentHashMap<String, ConcurrentHashMap<Integer, ImportRowErrorLog>> rowErrors = new ConcurrentHashMap<>();

    public void writeRowLog(String sheetName, int startIndex, int endIndex, String msg) {
        writeRowLog(sheetName, startIndex, endIndex, startIndex, msg);
    }

    public void writeRowLog(String sheetName, int startIndex, int endIndex, int rowIndex, String msg) {
        String sheet = sheetName == null ? "" : sheetName;
        rowErrors.computeIfAbsent(sheet, k -> new ConcurrentHashMap<>())
                .computeIfAbsent(rowIndex, k -> new ImportRowErrorLog(rowIndex, startIndex, endIndex))
                .addMessage(msg);
    }

    public ConcurrentHashMap<String, ConcurrentHashMap<Integer, ImportRowErrorLog>> getRowErrors() {
        return rowErrors;
    }
}
