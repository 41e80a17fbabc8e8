/* Stand-in for the host platform: the type of an entry's rows. */
package kd.bos.entity;

public class EntryType extends EntityType {
    private static final long serialVersionUID = 1L;

    public EntryType() {
    }

    public EntryType(String name) {
        super(name);
    }

    @Override
    public Object clone() {
        EntryType copy = new EntryType(getName());
        copyTo(copy);
        return copy;
    }
}
