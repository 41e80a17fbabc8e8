/* Stand-in for the host platform: the edit control of a field, bound to the field's key (and entry). */
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class FieldEdit extends Control {
    private String fieldKey;
    private String entryKey;
    private String entryControlKey;

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public void setEntryKey(String entryKey) {
        this.entryKey = entryKey;
    }

    public void setEntryControlKey(String entryControlKey) {
        this.entryControlKey = entryControlKey;
    }
}
