/*
 * A standard item to look for in the salary scheme of an adjustment file version.
 */
package kd.sdk.swc.hcdm.common.dto.standarditem;

import java.io.Serializable;

public class StandardItemExistParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long adjFileVId;
    private Long standardItemId;

    public Long getAdjFileVId() {
        return adjFileVId;
    }

    public void setAdjFileVId(Long adjFileVId) {
        this.adjFileVId = adjFileVId;
    }

    public Long getStandardItemId() {
        return standardItemId;
    }

    public void setStandardItemId(Long standardItemId) {
        this.standardItemId = standardItemId;
    }
}
