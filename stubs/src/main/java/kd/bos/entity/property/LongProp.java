/* Stand-in for the host platform: a long integer field. */
package kd.bos.entity.property;

import kd.bos.host.Values;

public class LongProp extends FieldProp {
    private static final long serialVersionUID = 1L;

    @Override
    public Object getDefaultValue() {
        return getDefValue() == null ? 0L : getDefValue();
    }

    @Override
    public Object convert(Object value) {
        return value == null ? 0L : Values.toLong(value);
    }
}
