/* Stand-in for the host platform: the rows a query returned, read once from first to last. */
package kd.bos.algo;

import java.util.Iterator;

public interface DataSet extends Iterator<Row>, AutoCloseable {
    /** This data set's rows followed by the other's (duplicates kept). */
    DataSet union(DataSet other);

    @Override
    void close();
}
