/* Stand-in for the host platform: the parameters of a list form to show, with the bill form it lists. */
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {
    private String billFormId;

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }
}
