/*
 * A contrast property of a standard table together with all values its contrast rows use.
 */
package kd.sdk.swc.hcdm.common.dto.stdtab;

import java.io.Serializable;
import java.util.List;

/**
 * Holds references as given, so the value list returned by the getter is the stored list, and
 * edits to it change this result.
 */
public class ContrastPropResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private ContrastPropConfigEntity propConfigEntity;
    /**
     * Null until setPropValueList is called, since neither constructor sets it, so check for null
     * before iterating.
     */
    private List<Object> propValueList;

    public ContrastPropResult() {
    }

    public ContrastPropResult(ContrastPropConfigEntity propConfigEntity) {
        this.propConfigEntity = propConfigEntity;
    }

    public ContrastPropConfigEntity getPropConfigEntity() {
        return propConfigEntity;
    }

    public void setPropConfigEntity(ContrastPropConfigEntity propConfigEntity) {
        this.propConfigEntity = propConfigEntity;
    }

    public List<Object> getPropValueList() {
        return propValueList;
    }

    public void setPropValueList(List<Object> propValueList) {
        this.propValueList = propValueList;
    }
}
