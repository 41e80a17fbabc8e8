/*
 * Stand-in for the host platform: a transaction handle. The in-memory store has no transactions: each
 * save is final when it is made, so committing, marking for rollback and closing have nothing to do.
 */
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {
    TXHandle() {
    }

    public void commit() {
        // nothing to do: the store keeps each save as it is made
    }

    public void markRollback() {
        // nothing to do: the store has no transaction to undo
    }

    @Override
    public void close() {
        // nothing to do: the handle holds no resource
    }
}
