/*
 * Builds user-facing messages from refresh results and screens candidate salary-setting
 * applications before a refresh. filterCanRefreshApplies runs validateApplyIsCanRefresh on each
 * bill. It keeps the bills that pass and records a failed RefreshResult, keyed by bill id, for the
 * rest, so callers get one result map covering both. The transToDynmicObj overloads build an empty
 * object of the given entity that carries only an id, and optionally a number, or return null when
 * the id is missing or zero.
 */
package kd.swc.hcdm.business.domain.canddecapprbill.refresh;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.swc.hcdm.business.domain.canddecapprbill.refresh.entity.RefreshResult;

import org.apache.commons.lang3.StringUtils;

public class CandSetSalApplyRefreshHelper {

    /**
     * Picks one of four messages in priority order: a null result, a failure (the result's own
     * error text), success with no change, and success with a change, where the changed-field text
     * fills placeholder {0}.
     */
    public static String getMsgFromRefreshResult(RefreshResult result) {
        String msg = "";
        if (result == null) {
            msg = ResManager.loadKDString("更新入职信息结果为空，请联系管理员查看日志。",
                    "CandSetSalApplyRefreshHelper_0", "swc-hcdm-business");
        } else {
            // 若有错误则直接返回
            if (!result.isSuccess()) {
                msg = result.getErrorMsg();
            } else {
                // 判断有没有变化
                if (!result.isChange()) {
                    msg = ResManager.loadKDString("入职单无变化，无需更新入职信息。",
                            "CandSetSalApplyRefreshHelper_2", "swc-hcdm-business");
                } else {
                    msg = MessageFormat.format(ResManager.loadKDString("入职信息有更新，更新字段为：{0}。",
                            "CandSetSalApplyRefreshHelper_1", "swc-hcdm-business"), result.getChangedMsg());
                }
            }
        }
        return msg;
    }

    public static List<DynamicObject> filterCanRefreshApply(List<DynamicObject> appls) {
        // The rejection results go into a throwaway map, so callers that need per-bill failure
        // messages must call filterCanRefreshApplies with their own map.
        return CandSetSalApplyRefreshHelper.filterCanRefreshApplies(appls, Maps.newHashMapWithExpectedSize(16));
    }

    /**
     * 筛选可更新候选人定薪申请
     * @param applyDyns
     * @return
     */
    public static List<DynamicObject> filterCanRefreshApplies(List<DynamicObject> applyDyns,
            Map<Long, RefreshResult> resultMap) {
        // The map is filled in place. A rejected bill with id 101 becomes entry 101 mapped to a
        // failed result carrying the validation message, and it is left out of the returned list.
        // applyDyns itself must not be null.
        List<DynamicObject> canRefreshApplys = Lists.newArrayListWithCapacity(applyDyns.size());
        for (DynamicObject applyDyn : applyDyns) {
            String msg = CandSetSalApplyRefreshHelper.validateApplyIsCanRefresh(applyDyn);
            if (StringUtils.isEmpty(msg)) {
                canRefreshApplys.add(applyDyn);
                continue;
            }
            long applyDynId = applyDyn.getLong("id");
            resultMap.put(applyDynId, new RefreshResult(applyDynId, false, msg));
        }
        return canRefreshApplys;
    }

    /**
     * 校验单据是否可以刷新
     * @param applyDyn  申请单
     * @return
     */
    public static String validateApplyIsCanRefresh(DynamicObject applyDyn) {
        // A null bill yields an empty message, the same answer a valid bill gets.
        if (applyDyn == null) {
            return "";
        }
        String billStatus = applyDyn.getString("billstatus");
        // Only billstatus A or G passes; any other value, including null, gets the localized
        // rejection text.
        if (!StringUtils.equals(billStatus, "A")
                && !StringUtils.equals(billStatus, "G")) {
            return ResManager.loadKDString("候选人定薪申请单不是暂存、待重新提交状态，无法更新入职信息。",
                    "CandSetSalApplyRefreshHelper_3", "swc-hcdm-business");
        }
        return "";
    }

    public static DynamicObject transToDynmicObj(Long id, String number, String entityId) {
        // Delegates to the two-argument overload and sets number only when that overload returned
        // an object.
        DynamicObject dynamicObject = transToDynmicObj(id, entityId);
        if (dynamicObject != null) {
            dynamicObject.set("number", number);
        }
        return dynamicObject;
    }

    public static DynamicObject transToDynmicObj(Long id, String entityId) {
        // A null or zero id means there is no reference, so no object is created.
        if (id == null || id == 0) {
            return null;
        }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityId);
        DynamicObject dynamicObject = serviceHelper.generateEmptyDynamicObject();
        // Only id is set here; every other field keeps whatever generateEmptyDynamicObject gave
        // it.
        dynamicObject.set("id", id);
        return dynamicObject;
    }
}
