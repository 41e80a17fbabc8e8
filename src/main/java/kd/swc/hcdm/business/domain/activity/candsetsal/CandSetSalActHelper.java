/*
 * Records the outcome of creating candidate salary-setting applications onto the activity
 * entities, and reads the settings for when those applications are pushed. updateActStatus matches
 * each activity to its application result by onbrdinfoid. On success it copies the application id
 * and number and moves the activity status according to the bill status. On failure it logs an
 * error on the activity base. For bills in status "C" it reloads the stored activity status
 * through queryNewActBaseInfo. saveAct then persists the activities and their bases, and the three
 * push checks all read the one parameter map that getCandSetSalBillParam fetches.
 */
package kd.swc.hcdm.business.domain.activity.candsetsal;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.swc.hcdm.business.domain.activity.ActivityBaseDynHelper;
import kd.swc.hcdm.business.domain.activity.ActivityDealHelper;
import kd.swc.hcdm.business.domain.activity.dealer.AbstractActivityDealer;
import kd.swc.hcdm.common.enums.ActivityErrorEnum;
import kd.swc.hsbp.business.servicehelper.SWCSalaryParameterServiceHelper;

import org.apache.commons.collections4.MapUtils;

public class CandSetSalActHelper {
    private static Log LOGGER = LogFactory.getLog(AbstractActivityDealer.class);

    /**
     * 根据发起定薪申请结果更新定薪活动实体中的状态和定薪申请单信息
     *
     * @param applyResults 发起定薪申请的结果
     * @return 成功发起申请的申请单标识
     */
    public static Set<Long> updateActStatus(List<DynamicObject> candidateSetSalActs,
                                            List<Map<String, Object>> applyResults) {
        // An empty or null activity list yields null rather than an empty set, so callers must
        // check for null before using the returned ids.
        if (CollectionUtils.isEmpty(candidateSetSalActs)) {
            return null;
        }
        if (CollectionUtils.isEmpty(applyResults)) {
            LOGGER.info("CandSetSalActService updateActStatus applyResults is null...{}", candidateSetSalActs);
            // Replacing a missing result list with an empty one lets the loop still run, so every
            // activity is logged with the CREATEAPPLY error "applyResult is null" instead of being
            // skipped silently.
            applyResults = Lists.newArrayListWithCapacity(0);
        }

        // 从返回结果中获取 onbrdinfoid -> apply 的映射
        Map<Long, Map<String, Object>> onbrdIdToApplyMap = applyResults.stream().collect(
                Collectors.toMap(obj -> (Long) obj.get("onbrdinfoid"), obj -> obj));

        // 成功发起定薪申请的申请单标识
        Set<Long> applyIds = Sets.newHashSetWithExpectedSize(applyResults.size());

        // 需要重新查询活动状态的活动底层数据实体
        Map<Long, DynamicObject> needQueryActBaseDynMap = Maps.newHashMapWithExpectedSize(candidateSetSalActs.size());

        // The lookup map is built with Collectors.toMap, so two results with the same onbrdinfoid
        // make it throw IllegalStateException. Each activity is then looked up by its own
        // onbrdinfoid, a long boxed to Long, so result keys must be Long values for a lookup to
        // hit.
        for (DynamicObject candidateSetSalAct : candidateSetSalActs) {
            long onbrdInfoId = candidateSetSalAct.getLong("onbrdinfoid");
            DynamicObject activityBase = candidateSetSalAct.getDynamicObject("activitybase");
            Map<String, Object> applyResult = onbrdIdToApplyMap.get(onbrdInfoId);

            // 没有对应的定薪申请结果，记录异常
            if (CollectionUtils.isEmpty(applyResult)) {
                // A missing or empty result marks the activity base failed with CREATEAPPLY and
                // leaves the activity itself untouched; its id is not added to the returned set.
                LOGGER.info("CandSetSalActService updateActStatus applyResult is null: {}", candidateSetSalAct);
                ActivityDealHelper.logErrorInfo(activityBase, false, ActivityErrorEnum.CREATEAPPLY, "applyResult is null");
                continue;
            }

            boolean isSuccess = (boolean) applyResult.get("success");
            if (!isSuccess) {
                // A result with success false is handled the same way, but the returned message
                // becomes the error text.
                String msg = (String) applyResult.get("message");
                LOGGER.info("createApply onbrdInfoId = {} error: {}", onbrdInfoId, msg);
                ActivityDealHelper.logErrorInfo(activityBase, false, ActivityErrorEnum.CREATEAPPLY, msg);
                continue;
            }
            // 保存定薪申请标识及编码到定薪活动实体中
            Long applyId = (Long) applyResult.get("candsetsalapplid");
            // The application id and number are written only for successful results. Nothing here
            // saves them; saveAct is what writes the activities.
            candidateSetSalAct.set("candsetsalapplid", applyId);
            candidateSetSalAct.set("candsetsalapplnum", applyResult.get("candsetsalapplnum"));

            // 根据申请单状态更新活动状态，已审核的申请需要重新查询活动状态
            String billStatus = MapUtils.getString(applyResult, "billstatus");
            String actStatus = activityBase.getString("activitystatus");

            // Bill statuses "A", "B", "G" and "D" force the activity status to "10". Status "C"
            // leaves the activity status alone when it is already "30" or "20", and otherwise
            // queues the base for a reload from the database. Any other bill status changes
            // nothing. Example: bill "C" with activity status "10" is queued, while bill "C" with
            // "30" is not.
            if (StringUtils.equals(billStatus, "A")
                    || StringUtils.equals(billStatus, "B")
                    || StringUtils.equals(billStatus, "G")
                    || StringUtils.equals(billStatus, "D")) {
                activityBase.set("activitystatus", "10");
            } else if (StringUtils.equals(billStatus, "C") &&
                    !StringUtils.equals(actStatus, "30") &&
                    !StringUtils.equals(actStatus, "20")) {
                // 活动状态不是 30 或 20 时，记录下来后续重新查询
                needQueryActBaseDynMap.put(activityBase.getLong("id"), activityBase);
            }

            // Every successful result, whatever its bill status, logs success on the base (flag
            // true, no type or message) and adds its application id to the result.
            ActivityDealHelper.logErrorInfo(activityBase, true, null, null);
            // 收集申请单标识
            applyIds.add(applyId);
        }

        // The reload runs once after the loop, so a single query covers every queued base in the
        // batch.
        if (!CollectionUtils.isEmpty(needQueryActBaseDynMap)) {
            queryNewActBaseInfo(needQueryActBaseDynMap);
        }

        return applyIds;
    }

    /**
     * Loads only id and activitystatus for the queued ids from hcdm_activitybase and copies each
     * stored status onto the in-memory entity with the same id. Bases missing from the query keep
     * their current status, and nothing is saved here.
     */
    private static void queryNewActBaseInfo(Map<Long, DynamicObject> needQueryActBaseDynMap) {
        // 从数据库重新查询最新状态的活动实体
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_activitybase");
        DynamicObject[] newActBaseDyns = serviceHelper.query("id,activitystatus",
                new QFilter[]{new QFilter("id", "in", needQueryActBaseDynMap.keySet())});

        if (newActBaseDyns == null) {
            return;
        }

        for (DynamicObject newActBaseDyn : newActBaseDyns) {
            long id = newActBaseDyn.getLong("id");
            DynamicObject oldActBaseDyn = needQueryActBaseDynMap.get(id);
            if (oldActBaseDyn != null) {
                oldActBaseDyn.set("activitystatus", newActBaseDyn.get("activitystatus"));
            }
        }
    }

    /**
     * Collects the activity bases of all given activities into a set and saves the activity array
     * and the base array in two separate helper calls. A null or empty list saves nothing.
     */
    public static void saveAct(List<DynamicObject> candidateSetSalActs) {
        if (CollectionUtils.isEmpty(candidateSetSalActs)) {
            return;
        }
        // 获取全部的活动底层实体
        Set<DynamicObject> actBaseDyns = candidateSetSalActs.stream().map(
                obj -> obj.getDynamicObject("activitybase")).collect(Collectors.toSet());
        CandSetSalActDynHelper.save(candidateSetSalActs.toArray(new DynamicObject[candidateSetSalActs.size()]));
        ActivityBaseDynHelper.save(actBaseDyns.toArray(new DynamicObject[actBaseDyns.size()]));
    }

    /**
     * 是否入职前推送定薪申请单
     */
    public static boolean isBeforeEntryPushCandSetSalBill() {
        // Both timing checks read the same key, pushcandsetsaltime. With "beforeentry" only this
        // check is true, with "afterentry" only the after-entry check is true, and a missing or
        // empty parameter map makes both false.
        Map<String, Object> paramMap = getCandSetSalBillParam();
        if (paramMap == null || paramMap.isEmpty()) {
            return false;
        }
        return StringUtils.equals(MapUtils.getString(paramMap, "pushcandsetsaltime"), "beforeentry");
    }

    /**
     * 是否入职后推送定薪申请单
     */
    public static boolean isAfterEntryPushCandSetSalBill() {
        Map<String, Object> paramMap = getCandSetSalBillParam();
        if (paramMap == null || paramMap.isEmpty()) {
            return false;
        }
        return StringUtils.equals(MapUtils.getString(paramMap, "pushcandsetsaltime"), "afterentry");
    }

    /**
     * 是否审核后推送定薪申请单
     */
    public static boolean isAuditPushCandSetSalBill() {
        // Reads the separate key pushcandsetsalstatus and is true only for the value "audit".
        Map<String, Object> paramMap = getCandSetSalBillParam();
        if (paramMap == null || paramMap.isEmpty()) {
            return false;
        }
        return StringUtils.equals(MapUtils.getString(paramMap, "pushcandsetsalstatus"), "audit");
    }

    public static Map<String, Object> getCandSetSalBillParam() {
        // The parameter configuration id is fixed. The map is fetched again from the salary
        // parameter service on every call, since nothing is cached here.
        Long paramCfgId = 1944179397447685120L;
        return SWCSalaryParameterServiceHelper.getSalaryParam(paramCfgId);
    }

}
