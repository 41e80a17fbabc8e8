/* Stand-in for the host platform: a time field; its value is a Date. */
package kd.bos.entity.property;

import kd.bos.host.Values;

public class TimeProp extends FieldProp {
    private static final long serialVersionUID = 1L;

    @Override
    public Object convert(Object value) {
        return value == null ? null : Values.toDate(value);
    }
}
