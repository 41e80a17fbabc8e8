/* Stand-in for the host platform: the design metadata of an entity: its items, header and entry fields alike. */
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;

public class EntityMetadata {
    private final String id;
    private final List<EntityItem<?>> items = new ArrayList<>();

    public EntityMetadata(String id) {
        this.id = id;
    }

    public List<EntityItem<?>> getItems() {
        return items;
    }
}
