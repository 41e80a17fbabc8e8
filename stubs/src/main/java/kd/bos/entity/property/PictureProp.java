/* Stand-in for the host platform: a picture field, holding the picture's path. */
package kd.bos.entity.property;

public class PictureProp extends FieldProp {
    private static final long serialVersionUID = 1L;

    @Override
    public Object getDefaultValue() {
        return getDefValue() == null ? "" : getDefValue();
    }

    @Override
    public Object convert(Object value) {
        return value == null || value instanceof String ? value : String.valueOf(value);
    }
}
