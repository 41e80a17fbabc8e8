/*
 * Stand-in for the host platform: a plain form view over a data model. It keeps its controls by key,
 * the visible and enabled state set by key, the notifications and the forms it was asked to show;
 * nothing is drawn. Views are found by page id; the parent is the page named by the show parameter's
 * parent page id, and the main view is the topmost parent.
 */
package kd.bos.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public class PlainFormView implements IFormView {
    private static final Map<String, IFormView> VIEWS = new ConcurrentHashMap<>();

    private final String pageId;
    private final IDataModel model;
    private final FormShowParameter formShowParameter;
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final Map<String, Boolean> enable = new HashMap<>();
    private final Map<String, List<String>> notifications = new HashMap<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();

    public PlainFormView(String pageId, IDataModel model, FormShowParameter formShowParameter) {
        this.pageId = pageId;
        this.model = model;
        this.formShowParameter = formShowParameter;
        formShowParameter.setPageId(pageId);
        VIEWS.put(pageId, this);
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    @Override
    public IFormView getView(String pageId) {
        return pageId == null ? null : VIEWS.get(pageId);
    }

    @Override
    public IFormView getParentView() {
        return getView(formShowParameter.getParentPageId());
    }

    @Override
    public IFormView getMainView() {
        IFormView main = getParentView();
        while (main != null && main.getParentView() != null) {
            main = main.getParentView();
        }
        return main;
    }

    /** Adds a control to the view, bound to it. */
    public void addControl(Control control) {
        control.setView(this);
        controls.put(control.getKey(), control);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            this.visible.put(key, visible);
        }
    }

    /** The visibility last set for the key, or null. */
    public Boolean getVisible(String key) {
        return visible.get(key);
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            this.enable.put(key, enable);
        }
    }

    /** The enabled state last set for the key, or null. */
    public Boolean getEnable(String key) {
        return enable.get(key);
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        if (parameter.getParentPageId() == null) {
            parameter.setParentPageId(pageId);
        }
        shownForms.add(parameter);
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    @Override
    public void showErrorNotification(String message) {
        notify("error", message);
    }

    @Override
    public void showSuccessNotification(String message) {
        notify("success", message);
    }

    @Override
    public void showTipNotification(String message) {
        notify("tip", message);
    }

    /** The notifications of a kind ("error", "success", "tip"), oldest first. */
    public List<String> getNotifications(String kind) {
        return notifications.getOrDefault(kind, new ArrayList<>());
    }

    private void notify(String kind, String message) {
        notifications.computeIfAbsent(kind, key -> new ArrayList<>()).add(message);
    }

    @Override
    public void updateView(String key) {
        // nothing is drawn: the model already holds what the control would show
    }

    @Override
    public void sendFormAction(IFormView view) {
        // nothing is drawn: the actions of the other view are kept on that view
    }
}
