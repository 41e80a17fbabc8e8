/* Stand-in for the payroll platform: runs SQL through kd.bos.db.DB. */
package kd.swc.hsbp.common.util;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class SWCDbUtil {
    private SWCDbUtil() {
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        return DB.queryDataSet(algoKey, route, sql, params);
    }
}
