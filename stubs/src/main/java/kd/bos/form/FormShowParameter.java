/* Stand-in for the host platform: the parameters of a form to show; it keeps what is set on it. */
package kd.bos.form;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;

public class FormShowParameter {
    private String formId;
    private String pageId;
    private String parentPageId;
    private String caption;
    private OperationStatus status;
    private final OpenStyle openStyle = new OpenStyle();
    private Map<String, Object> customParams = new LinkedHashMap<>();

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getParentPageId() {
        return parentPageId;
    }

    public void setParentPageId(String parentPageId) {
        this.parentPageId = parentPageId;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setStatus(OperationStatus status) {
        this.status = status;
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    @SuppressWarnings("unchecked")
    public <T> T getCustomParam(String key) {
        return (T) customParams.get(key);
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void setCustomParams(Map<String, Object> customParams) {
        this.customParams = new LinkedHashMap<>(customParams);
    }
}
