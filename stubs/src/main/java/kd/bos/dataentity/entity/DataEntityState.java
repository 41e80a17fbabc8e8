/* Stand-in for the host platform: whether a data entity came from the store and whether it was changed since. */
package kd.bos.dataentity.entity;

import java.io.Serializable;

public class DataEntityState implements Serializable {
    private static final long serialVersionUID = 1L;
    private boolean fromDatabase;
    private boolean dirty;

    public boolean getFromDatabase() {
        return fromDatabase;
    }

    public void setFromDatabase(boolean fromDatabase) {
        this.fromDatabase = fromDatabase;
    }

    public boolean isChanged() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }
}
