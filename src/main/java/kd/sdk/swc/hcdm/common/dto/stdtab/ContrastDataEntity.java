/*
 * One value of a contrast row in the older per-value form: the contrast property config it belongs
 * to, the row index and its position inside the row.
 */
package kd.sdk.swc.hcdm.common.dto.stdtab;

import java.io.Serializable;

public class ContrastDataEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long contrastPropConfId;
    private int rowIndex;
    private int subIndex;

    public ContrastDataEntity() {
    }

    public Long getContrastPropConfId() {
        return contrastPropConfId;
    }

    public void setContrastPropConfId(Long contrastPropConfId) {
        this.contrastPropConfId = contrastPropConfId;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public int getSubIndex() {
        return subIndex;
    }

    public void setSubIndex(int subIndex) {
        this.subIndex = subIndex;
    }
}
