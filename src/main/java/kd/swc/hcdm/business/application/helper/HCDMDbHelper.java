/*
 * Runs this module's hand-written SQL on the platform database, with its values bound as parameters,
 * and builds the "(?,?,...)" placeholder lists that its IN clauses use.
 */
package kd.swc.hcdm.business.application.helper;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class HCDMDbHelper {
    private static final DBRoute ROUTE = DBRoute.of("swc");

    private HCDMDbHelper() {
    }

    /**
     * 执行查询，参数按占位符顺序绑定
     */
    public static DataSet queryDataSet(String sql, Object[] params) {
        return DB.queryDataSet(HCDMDbHelper.class.getName(), ROUTE, sql, params);
    }

    /**
     * 生成 IN 子句的占位符，例如 3 个参数时为 (?,?,?)
     */
    public static String getFidHolder(int size) {
        StringBuilder holder = new StringBuilder("(");
        for (int i = 0; i < size; i++) {
            holder.append(i == 0 ? "?" : ",?");
        }
        return holder.append(')').toString();
    }
}
