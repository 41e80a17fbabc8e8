/* Stand-in for the host platform: an entry below an entry row. */
package kd.bos.entity.property;

public class SubEntryProp extends EntryProp {
    private static final long serialVersionUID = 1L;
}
