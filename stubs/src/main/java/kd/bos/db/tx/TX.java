/* Stand-in for the host platform: opens transaction handles, which here only record their state. */
package kd.bos.db.tx;

public final class TX {
    private TX() {
    }

    public static TXHandle required() {
        return new TXHandle("required");
    }

    public static TXHandle requiresNew() {
        return new TXHandle("requiresNew");
    }

    public static TXHandle requiresNew(String name) {
        return new TXHandle(name);
    }
}
