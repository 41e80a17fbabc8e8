/* Stand-in for the host platform: opens transaction handles, which here have nothing to do (see TXHandle). */
package kd.bos.db.tx;

public final class TX {
    private TX() {
    }

    public static TXHandle required() {
        return new TXHandle();
    }

    public static TXHandle requiresNew() {
        return new TXHandle();
    }

    public static TXHandle requiresNew(String name) {
        return new TXHandle();
    }
}
