/* Stand-in for the host platform: the parameters of a base-data or bill form to show, with the row to open. */
package kd.bos.base;

import kd.bos.form.FormShowParameter;

public class BaseShowParameter extends FormShowParameter {
    private Object pkId;

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }

    public Object getPkId() {
        return pkId;
    }
}
