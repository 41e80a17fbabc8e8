/*
 * Links each onboarding record row to the newest salary-setting application created for its
 * onboarding id. It then recomputes the status of the salary activities those rows belong to and
 * saves both. One SQL query joins the bill table to its own per-id maximum creation time, and the
 * result map drives both the row updates and the activity statuses.
 */
package kd.swc.hcdm.business.domain.canddecapprbill;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.sdk.swc.hcdm.common.Pair;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.constants.SWCConstants;
import kd.swc.hsbp.common.util.SWCDbUtil;

/**
 * @Description 定薪申请单
 */
public class CandSetSalApplidHelper {

    /**
     * 私有化构造方法
     */
    private CandSetSalApplidHelper() {}

    /**
     * 根据入职档案更新定薪申请单
     *
     * @param candSetSalApplidDys
     */
    public static void updateCandSetSalApplid(DynamicObject[] candSetSalApplidDys) {
        // Returning early also keeps the IN clause below from being built for no ids, since the
        // SQL always opens with one placeholder.
        if (ArrayUtils.isEmpty(candSetSalApplidDys)) {
            return;
        }
        // 批量查询最新定薪申请单
        List<Long> onbrdInfoIds =
                Arrays.stream(candSetSalApplidDys).map(dataEntity -> dataEntity.getLong("onbrdinfoid"))
                        .collect(Collectors.toList());
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT t1.fonbrdinfoid as onbrdinfoid, t1.fbillno as billno, t1.fid as id ");
        sql.append(" FROM t_hcdm_canddecapprbill t1 ");
        sql.append(" INNER JOIN (SELECT fonbrdinfoid, MAX(fcreatetime) AS max_sort ");
        sql.append(" FROM t_hcdm_canddecapprbill where fonbrdinfoid in (? ");
        int size = onbrdInfoIds.size();
        // Adds size-1 placeholders after the first one, so three ids give "in (?, ?, ?)", matching
        // the three values from onbrdInfoIds.toArray().
        for (int i = 1; i < size; i++) {
            sql.append(", ?");
        }
        sql.append(" ) ");
        // Joining on the per-id maximum fcreatetime keeps only the newest bill. If two bills share
        // that exact time, both rows match and the one read later overwrites the earlier one in
        // the map.
        sql.append(" GROUP BY fonbrdinfoid) t2 ON t1.fonbrdinfoid = t2.fonbrdinfoid AND t1.fcreatetime = t2.max_sort; ");
        // 入职档案对应的最新定薪申请单id和编号
        Map<Long, Pair<Long, String>> map = new HashMap<>(16);
        try (DataSet dataSet = SWCDbUtil.queryDataSet("CandSetSalActDeleteOp.", SWCConstants.SWC_ROUETE,
                sql.toString(), onbrdInfoIds.toArray())) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                map.put(row.getLong("onbrdinfoid"), new Pair<>(row.getLong("id"), row.getString("billno")));
            }
        }

        // activityBaseIds collects every activity touched. activityHasOnBrdIds collects only
        // activities with at least one row that found a bill.
        Set<Long> activityBaseIds = new LinkedHashSet<>(candSetSalApplidDys.length);
        Set<Long> activityHasOnBrdIds = new LinkedHashSet<>(candSetSalApplidDys.length);
        // 判断入职档案是否有最新定薪申请单
        for (DynamicObject candSetSalApplidDy : candSetSalApplidDys) {
            long onbrdinfoid = candSetSalApplidDy.getLong("onbrdinfoid");
            if (map.containsKey(onbrdinfoid)) {
                Pair<Long, String> pair = map.get(onbrdinfoid);
                candSetSalApplidDy.set("candsetsalapplid", pair.getKey());
                candSetSalApplidDy.set("candsetsalapplnum", pair.getValue());
                activityBaseIds.add(candSetSalApplidDy.getLong("activitybase.id"));
                activityHasOnBrdIds.add(candSetSalApplidDy.getLong("activitybase.id"));
            } else {
                // A row with no bill has both reference fields cleared rather than keeping any
                // earlier value.
                candSetSalApplidDy.set("candsetsalapplid", null);
                candSetSalApplidDy.set("candsetsalapplnum", null);
                activityBaseIds.add(candSetSalApplidDy.getLong("activitybase.id"));
            }
        }

        // 判断薪酬活动是否有申请单
        QFilter filter = new QFilter("id", "in", activityBaseIds);
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_activitybase");
        DynamicObject[] activityBaseDys = helper.query("id,activitystatus", filter.toArray(), "id desc");
        Arrays.stream(activityBaseDys).forEach(activityBaseDy -> activityBaseDy.set("activitystatus", "0"));
        for (DynamicObject activityBaseDy : activityBaseDys) {
            // An activity gets status 10 if any of its rows found a bill, even when other rows of
            // the same activity did not; otherwise it gets 0.
            if (activityHasOnBrdIds.contains(activityBaseDy.getLong("id"))) {
                activityBaseDy.set("activitystatus", "10");
            } else {
                activityBaseDy.set("activitystatus", "0");
            }
        }
        // Rows and activities are saved in two separate calls, only after every field has been
        // set.
        SaveServiceHelper.save(candSetSalApplidDys);
        SaveServiceHelper.save(activityBaseDys);
    }
}
