/* Stand-in for the host platform: a check-box field. */
package kd.bos.entity.property;

import kd.bos.host.Values;

public class BooleanProp extends FieldProp {
    private static final long serialVersionUID = 1L;
    private boolean dbIgnore;

    /** A field that lives only in the form's data model, with no column. */
    public void setDbIgnore(boolean dbIgnore) {
        this.dbIgnore = dbIgnore;
    }

    @Override
    public Object getDefaultValue() {
        return getDefValue() == null ? Boolean.FALSE : Values.toBoolean(getDefValue());
    }

    @Override
    public Object convert(Object value) {
        return value == null ? Boolean.FALSE : Values.toBoolean(value);
    }
}
