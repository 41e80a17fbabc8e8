/* Stand-in for the host platform: the tip shown on a field; keeps what is set. */
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

public class Tips {
    private String type;
    private LocaleString content;

    public void setType(String type) {
        this.type = type;
    }

    public LocaleString getContent() {
        return content;
    }

    public void setContent(LocaleString content) {
        this.content = content;
    }
}
