/* Stand-in for the host platform: the edit control of a field, bound to the field's key (and entry). */
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class FieldEdit extends Control {
    private String fieldKey;
    private String entryKey;
    private String entryControlKey;

    /** The field the control edits; the control's own key when none was set. */
    public String getFieldKey() {
        return fieldKey == null ? getKey() : fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getEntryKey() {
        return entryKey;
    }

    public void setEntryKey(String entryKey) {
        this.entryKey = entryKey;
    }

    public String getEntryControlKey() {
        return entryControlKey;
    }

    public void setEntryControlKey(String entryControlKey) {
        this.entryControlKey = entryControlKey;
    }
}
