/* Stand-in for the host platform: a form shown to the user; this stand-in draws nothing. */
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {
    String getPageId();

    IDataModel getModel();

    FormShowParameter getFormShowParameter();

    /** The view of another page of the session, or null. */
    IFormView getView(String pageId);

    IFormView getParentView();

    IFormView getMainView();

    <T extends Control> T getControl(String key);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void showForm(FormShowParameter parameter);

    void showErrorNotification(String message);

    void showSuccessNotification(String message);

    void showTipNotification(String message);

    void updateView(String key);

    void sendFormAction(IFormView view);
}
