/* Stand-in for the host platform: an amount field of the design metadata, with the id of its currency field. */
package kd.bos.metadata.entity.businessfield;

import kd.bos.entity.property.AmountProp;
import kd.bos.metadata.entity.EntityItem;

public class AmountField extends EntityItem<AmountProp> {
    private String currencyFieldId;

    public String getCurrencyFieldId() {
        return currencyFieldId;
    }

    public void setCurrencyFieldId(String currencyFieldId) {
        this.currencyFieldId = currencyFieldId;
    }
}
