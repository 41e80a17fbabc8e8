/*
 * Stand-in for the host platform: the metadata of a field control. createControl gives it as the map
 * a form receives for a custom control; buildRuntimeControl gives the edit control bound to its key.
 */
package kd.bos.metadata.form.control;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.Control;
import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.form.Style;

public class FieldAp {
    private String id;
    private String key;
    private LocaleString name;
    private EntityItem<?> field;
    private Style style;
    private LocaleString width;
    private LocaleString height;
    private String textAlign;
    private boolean fireUpdEvt;
    private LocaleString busyTip;

    public void setId(String id) {
        this.id = id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public void setField(EntityItem<?> field) {
        this.field = field;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public void setWidth(LocaleString width) {
        this.width = width;
    }

    public void setHeight(LocaleString height) {
        this.height = height;
    }

    public void setTextAlign(String textAlign) {
        this.textAlign = textAlign;
    }

    public void setFireUpdEvt(boolean fireUpdEvt) {
        this.fireUpdEvt = fireUpdEvt;
    }

    public void setBusyTip(LocaleString busyTip) {
        this.busyTip = busyTip;
    }

    /** The control's metadata as a map: id, key, name, sizes, alignment, update flag and busy tip. */
    public Map<String, Object> createControl() {
        Map<String, Object> control = new LinkedHashMap<>();
        control.put("id", id == null ? key : id);
        control.put("key", key);
        control.put("name", text(name));
        control.put("width", text(width));
        control.put("height", text(height));
        control.put("textAlign", textAlign);
        control.put("fireUpdEvt", fireUpdEvt);
        control.put("busyTip", text(busyTip));
        return control;
    }

    /** The edit control of the field, keyed and bound like this metadata. */
    public Control buildRuntimeControl() {
        FieldEdit edit = new FieldEdit();
        edit.setKey(key);
        edit.setFieldKey(key);
        return edit;
    }

    private static String text(LocaleString value) {
        return value == null ? null : value.getLocaleValue();
    }
}
