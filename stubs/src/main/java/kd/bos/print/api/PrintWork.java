/* Stand-in for the host platform: a print job, its tasks, language and export type ("0" printer, "1" PDF). */
package kd.bos.print.api;

import java.util.ArrayList;
import java.util.List;

public class PrintWork {
    private final List<PrintTask> taskList = new ArrayList<>();
    private String printLang;
    private String expType = "0";

    public void add(PrintTask task) {
        taskList.add(task);
    }

    public List<PrintTask> getTaskList() {
        return taskList;
    }

    public String getPrintLang() {
        return printLang;
    }

    public void setPrintLang(String printLang) {
        this.printLang = printLang;
    }

    public void setExpType(String expType) {
        this.expType = expType;
    }
}
