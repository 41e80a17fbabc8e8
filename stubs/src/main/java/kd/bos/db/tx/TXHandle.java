/*
 * Stand-in for the host platform: a transaction handle. The in-memory store has no transactions, so a
 * handle only records whether it was committed, marked for rollback and closed.
 */
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {
    private final String name;
    private boolean committed;
    private boolean rollback;
    private boolean closed;

    TXHandle(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void commit() {
        committed = true;
    }

    public void markRollback() {
        rollback = true;
    }

    public boolean isCommitted() {
        return committed;
    }

    public boolean isRollback() {
        return rollback;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }
}
