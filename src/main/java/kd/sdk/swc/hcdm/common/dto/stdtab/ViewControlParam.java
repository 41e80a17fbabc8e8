/*
 * View control of the salary standard grid: canEdit 1 lets unlocked cells be edited, 0 or less
 * locks the whole grid.
 */
package kd.sdk.swc.hcdm.common.dto.stdtab;

import java.io.Serializable;

public class ViewControlParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private int canEdit = 1;

    public ViewControlParam() {
    }

    public int getCanEdit() {
        return canEdit;
    }

    public void setCanEdit(int canEdit) {
        this.canEdit = canEdit;
    }
}
