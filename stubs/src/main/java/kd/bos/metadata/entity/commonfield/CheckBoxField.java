/* Stand-in for the host platform: a check-box field of the design metadata; keeps what is set. */
package kd.bos.metadata.entity.commonfield;

import kd.bos.entity.property.BooleanProp;
import kd.bos.metadata.entity.EntityItem;

public class CheckBoxField extends EntityItem<BooleanProp> {
    private int showStyle;
    private boolean defValue;

    public void setShowStyle(int showStyle) {
        this.showStyle = showStyle;
    }

    public void setDefValue(boolean defValue) {
        this.defValue = defValue;
    }
}
