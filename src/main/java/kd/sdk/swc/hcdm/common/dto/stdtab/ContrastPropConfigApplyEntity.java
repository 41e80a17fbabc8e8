/*
 * One apply scope of a contrast property config: the entity it applies to and the field of that
 * entity that carries the property value.
 */
package kd.sdk.swc.hcdm.common.dto.stdtab;

import java.io.Serializable;

public class ContrastPropConfigApplyEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String applyEntity;
    private String applyField;

    public ContrastPropConfigApplyEntity() {
    }

    public String getApplyEntity() {
        return applyEntity;
    }

    public void setApplyEntity(String applyEntity) {
        this.applyEntity = applyEntity;
    }

    public String getApplyField() {
        return applyField;
    }

    public void setApplyField(String applyField) {
        this.applyField = applyField;
    }
}
