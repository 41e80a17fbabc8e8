/* Stand-in for the host platform: one item of a drop-down field, its stored value and its display name. */
package kd.bos.entity;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;

public class ValueMapItem implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String value;
    private final LocaleString name;

    public ValueMapItem(String value, LocaleString name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public LocaleString getName() {
        return name;
    }
}
