/*
 * Request for the standard ranks a salary item of a standard table may use.
 */
package kd.sdk.swc.hcdm.common.dto.stdtab.match;

import java.io.Serializable;

public class StdItemUseRankParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long stdTableId;
    private Long stdItemId;

    public Long getStdTableId() {
        return stdTableId;
    }

    public void setStdTableId(Long stdTableId) {
        this.stdTableId = stdTableId;
    }

    public Long getStdItemId() {
        return stdItemId;
    }

    public void setStdItemId(Long stdItemId) {
        this.stdItemId = stdItemId;
    }
}
