/* Stand-in for the host platform: a control of a form, bound to its view and model by key; nothing is drawn. */
package kd.bos.form.control;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;

public class Control {
    private String key;
    private IFormView view;
    private IDataModel model;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public void setModel(IDataModel model) {
        this.model = model;
    }
}
