/* Stand-in for the host platform: one print task (form, template, print type, the rows to print). */
package kd.bos.print.api;

import java.util.List;

public class PrintTask {
    private String formId;
    private String tplId;
    private String printType;
    private List<Object> pkIds;

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getTplId() {
        return tplId;
    }

    public void setTplId(String tplId) {
        this.tplId = tplId;
    }

    public void setPrintType(String printType) {
        this.printType = printType;
    }

    public List<Object> getPkIds() {
        return pkIds;
    }

    public void setPkIds(List<Object> pkIds) {
        this.pkIds = pkIds;
    }
}
