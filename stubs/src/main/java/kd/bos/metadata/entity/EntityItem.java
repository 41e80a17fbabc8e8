/* Stand-in for the host platform: an item (field or entry) of an entity's design metadata. */
package kd.bos.metadata.entity;

import kd.bos.dataentity.entity.LocaleString;

public class EntityItem<T> {
    private String id;
    private String key;
    private LocaleString name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }
}
