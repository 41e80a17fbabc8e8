/* Stand-in for the host platform: an integer field. */
package kd.bos.entity.property;

import kd.bos.host.Values;

public class IntegerProp extends FieldProp {
    private static final long serialVersionUID = 1L;

    @Override
    public Object getDefaultValue() {
        return getDefValue() == null ? 0 : getDefValue();
    }

    @Override
    public Object convert(Object value) {
        return value == null ? 0 : (int) Values.toLong(value);
    }
}
