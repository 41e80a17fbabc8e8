/* Stand-in for the host platform: ids from the store's counter, and SQL run on an in-memory H2 copy of the store. */
package kd.bos.db;

import kd.bos.algo.DataSet;
import kd.bos.host.DataStore;
import kd.bos.host.SqlHost;

public class DB {
    private DB() {
    }

    public static long[] genLongIds(String tableName, int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = DataStore.genId();
        }
        return ids;
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        return SqlHost.query(sql, params);
    }
}
