/*
 * A contrast property chosen on a salary standard: its config id, the config and its position
 * among the standard's contrast properties.
 */
package kd.sdk.swc.hcdm.common.dto.stdtab;

import java.io.Serializable;

/**
 * Holds references as given: the constructor and setters keep the passed config object itself, so
 * changes to that object show here too.
 */
public class ContrastPropEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Key under which ContrastRowDataEntity stores and looks up this property's value ids, so
     * props that share an id share one map entry. With two props of id 10,
     * setStdPropMapFromArrValue keeps the values of the later prop.
     */
    private Long propConfigId;
    private ContrastPropConfigEntity propConfigEntity;
    private int propIndex;

    public ContrastPropEntity() {
    }

    public ContrastPropEntity(Long propConfigId, ContrastPropConfigEntity propConfigEntity, int propIndex) {
        this.propConfigId = propConfigId;
        this.propConfigEntity = propConfigEntity;
        this.propIndex = propIndex;
    }

    public Long getPropConfigId() {
        return propConfigId;
    }

    public void setPropConfigId(Long propConfigId) {
        this.propConfigId = propConfigId;
    }

    public ContrastPropConfigEntity getPropConfigEntity() {
        return propConfigEntity;
    }

    public void setPropConfigEntity(ContrastPropConfigEntity propConfigEntity) {
        this.propConfigEntity = propConfigEntity;
    }

    public int getPropIndex() {
        return propIndex;
    }

    public void setPropIndex(int propIndex) {
        this.propIndex = propIndex;
    }
}
