/* Stand-in for the host platform: the query option that drops repeated rows of an entity query with entry fields. */
package kd.bos.orm.query;

public final class WithEntityEntryDistinctable {
    private static final WithEntityEntryDistinctable INSTANCE = new WithEntityEntryDistinctable();

    private WithEntityEntryDistinctable() {
    }

    public static WithEntityEntryDistinctable get() {
        return INSTANCE;
    }
}
