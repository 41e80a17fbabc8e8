/*
 * Whether a standard item exists in the salary scheme of an adjustment file version.
 */
package kd.sdk.swc.hcdm.common.dto.standarditem;

import java.io.Serializable;

/**
 * Echoes both keys of StandardItemExistParam so each answer can be matched to its request.
 */
public class StandardItemExistResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long adjFileVId;
    private Long standardItemId;
    /**
     * Primitive boolean starting false, so a result that was never set reads as "not in the
     * scheme".
     */
    private boolean stdScmExist;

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

    public boolean isStdScmExist() {
        return stdScmExist;
    }

    public void setStdScmExist(boolean stdScmExist) {
        this.stdScmExist = stdScmExist;
    }
}
