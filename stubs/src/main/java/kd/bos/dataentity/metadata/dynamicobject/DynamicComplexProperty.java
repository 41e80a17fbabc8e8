/* Stand-in for the host platform: a property holding a reference to another data entity. */
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicComplexProperty extends DynamicProperty {
    private static final long serialVersionUID = 1L;
    private transient DynamicObjectType complexType;

    public DynamicObjectType getComplexType() {
        return complexType;
    }

    public void setComplexType(DynamicObjectType complexType) {
        this.complexType = complexType;
    }

    public DynamicObjectType getDynamicComplexPropertyType() {
        return getComplexType();
    }
}
