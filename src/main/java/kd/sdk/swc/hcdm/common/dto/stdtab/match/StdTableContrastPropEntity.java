/*
 * One contrast property of a standard table: its config id, name, number and base data entity, and
 * the field of the applying entity that holds the person's value.
 */
package kd.sdk.swc.hcdm.common.dto.stdtab.match;

import java.io.Serializable;

public class StdTableContrastPropEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;
    private String number;
    private String objectTypeIId;
    private String applyEntity;
    private String applyField;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getObjectTypeIId() {
        return objectTypeIId;
    }

    public void setObjectTypeIId(String objectTypeIId) {
        this.objectTypeIId = objectTypeIId;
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
