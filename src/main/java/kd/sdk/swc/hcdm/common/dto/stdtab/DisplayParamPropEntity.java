/*
 * One stored display setting of a salary standard (entry displayset): a property name and its
 * integer value.
 */
package kd.sdk.swc.hcdm.common.dto.stdtab;

import java.io.Serializable;

/**
 * Has no equals or hashCode, so two settings with the same name and value are different objects in
 * sets and maps; look settings up by propertyName instead.
 */
public class DisplayParamPropEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String propertyName;
    /**
     * A primitive int, so a setting built with the no-argument constructor reads 0 until set, and
     * that 0 cannot be told apart from a stored 0.
     */
    private int propertyValue;
    private String description;

    public DisplayParamPropEntity() {
    }

    public DisplayParamPropEntity(String propertyName, int propertyValue, String description) {
        this.propertyName = propertyName;
        this.propertyValue = propertyValue;
        this.description = description;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public int getPropertyValue() {
        return propertyValue;
    }

    public void setPropertyValue(int propertyValue) {
        this.propertyValue = propertyValue;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
