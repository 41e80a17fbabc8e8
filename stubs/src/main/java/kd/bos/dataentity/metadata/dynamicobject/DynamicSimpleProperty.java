/* Stand-in for the host platform: a property holding one plain value. */
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicSimpleProperty extends DynamicProperty {
    private static final long serialVersionUID = 1L;
    private Object defValue;

    public Object getDefValue() {
        return defValue;
    }

    public void setDefValue(Object defValue) {
        this.defValue = defValue;
    }

    @Override
    public Object getDefaultValue() {
        return defValue;
    }

    /** Converts a value set on a data entity to the kind this property holds. */
    public Object convert(Object value) {
        return value;
    }
}
