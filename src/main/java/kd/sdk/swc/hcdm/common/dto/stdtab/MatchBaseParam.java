/*
 * Common part of the requests that match against one salary item of a standard table.
 */
package kd.sdk.swc.hcdm.common.dto.stdtab;

import java.io.Serializable;

public class MatchBaseParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long stdTableId;
    private Long itemId;

    public MatchBaseParam() {
    }

    public Long getStdTableId() {
        return stdTableId;
    }

    public void setStdTableId(Long stdTableId) {
        this.stdTableId = stdTableId;
    }

    public Long getItemId() {
        return itemId;
    }

    public void setItemId(Long itemId) {
        this.itemId = itemId;
    }
}
