/* Stand-in for the host platform: the edit control of a multi-reference field, with its F7 settings and filter. */
package kd.bos.form.field;

import kd.bos.orm.query.QFilter;

public class MulBasedataEdit extends FieldEdit {
    private boolean f7BatchFill;
    private boolean f7MultipleSelect;
    private QFilter qFilter;

    public void setF7BatchFill(boolean f7BatchFill) {
        this.f7BatchFill = f7BatchFill;
    }

    public void setF7MultipleSelect(boolean f7MultipleSelect) {
        this.f7MultipleSelect = f7MultipleSelect;
    }

    public void setQFilter(QFilter qFilter) {
        this.qFilter = qFilter;
    }
}
