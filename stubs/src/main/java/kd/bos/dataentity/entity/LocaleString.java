/* Stand-in for the host platform: a text with one value per language; this stand-in keeps the current language's value. */
package kd.bos.dataentity.entity;

import java.io.Serializable;

public class LocaleString implements Serializable {
    private static final long serialVersionUID = 1L;
    private String value;

    public LocaleString() {
    }

    public LocaleString(String value) {
        this.value = value;
    }

    public String getLocaleValue() {
        return value;
    }

    public void setLocaleValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
