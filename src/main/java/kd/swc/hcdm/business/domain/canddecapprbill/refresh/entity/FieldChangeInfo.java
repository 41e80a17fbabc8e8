/*
 * The comparison of one field during a refresh: the field's alias and display name, whether its
 * value changed, and the old and new values as displayed.
 */
package kd.swc.hcdm.business.domain.canddecapprbill.refresh.entity;

public class FieldChangeInfo {

    private final String fieldCode;

    private final String fieldName;

    private boolean change;

    private String oldValue;

    private String newValue;

    public FieldChangeInfo(String fieldCode, String fieldName) {
        this.fieldCode = fieldCode;
        this.fieldName = fieldName;
    }

    public String getFieldCode() {
        return fieldCode;
    }

    public String getFieldName() {
        return fieldName;
    }

    public boolean isChange() {
        return change;
    }

    public void setChange(boolean change) {
        this.change = change;
    }

    public String getOldValue() {
        return oldValue;
    }

    public void setOldValue(String oldValue) {
        this.oldValue = oldValue;
    }

    public String getNewValue() {
        return newValue;
    }

    public void setNewValue(String newValue) {
        this.newValue = newValue;
    }
}
