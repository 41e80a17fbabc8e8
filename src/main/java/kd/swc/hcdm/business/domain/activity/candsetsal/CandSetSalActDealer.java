/*
 * The activity dealer of candidate salary-setting activities (activity code hcdm_candsetsalact,
 * registered in META-INF/extensions). It supplies the steps that AbstractActivityDealer leaves open:
 * the business activity is an hcdm_candsetsalact record built from the onboarding bill that the task
 * instance belongs to, and cancelling an activity also abandons its salary-setting application while
 * that is still in process (billstatus other than audited C, abandoned E and rejected F).
 */
package kd.swc.hcdm.business.domain.activity.candsetsal;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.swc.hcdm.business.domain.activity.ActivityDealHelper;
import kd.swc.hcdm.business.domain.activity.dealer.AbstractActivityDealer;
import kd.swc.hcdm.business.domain.canddecapprbill.OnbrdBillHelper;
import kd.swc.hcdm.common.enums.ActivityErrorEnum;

/**
 * 候选人定薪活动处理器
 */
public class CandSetSalActDealer extends AbstractActivityDealer {

    /**
     * Calls stamp first so that createtime can copy modifytime, giving the record one creation and
     * modification instant; the current user becomes creator.
     */
    @Override
    protected void fillActBaseFields(DynamicObject activityBase) {
        // Must stay before the createtime line, which reads modifytime; moved after it, createtime
        // would get whatever modifytime held before.
        stamp(activityBase);
        activityBase.set("creator", RequestContext.get().getCurrUserId());
        activityBase.set("createtime", activityBase.getDate("modifytime"));
        activityBase.set("isactright", Boolean.TRUE);
    }

    /**
     * The bill id is always loaded as an onboarding bill, whatever bizBillKey names; the key only
     * appears in the error text.
     */
    @Override
    protected DynamicObject doCreateBusinessAct(DynamicObject activityBase, String bizBillKey, Long bizBillId) {
        // 业务单为首次入职单
        DynamicObject onbrdBillDyn = OnbrdBillHelper.getOnbrdBillById(bizBillId);
        // A missing bill throws instead of returning null, so no business activity is built
        // without its source bill.
        if (onbrdBillDyn == null) {
            throw new KDBizException("CandSetSalActDealer onboarding bill " + bizBillId + " of " + bizBillKey + " does not exist.");
        }
        return CandSetSalActDynHelper.createCanSetSalActDyn(activityBase, onbrdBillDyn);
    }

    @Override
    protected void saveBizActivity(DynamicObject bizActivity) {
        CandSetSalActDynHelper.saveOne(bizActivity);
    }

    /**
     * Only stamps the records and saves nothing; the caller saves them. Arrays.asList gives a
     * fixed-size list backed by the array, so callers cannot add or remove elements.
     */
    @Override
    protected List<DynamicObject> consentBizActivity(DynamicObject[] bizActDyns) {
        // 状态记录在活动底层上，业务活动只更新修改信息，由调用方保存
        for (DynamicObject bizActDyn : bizActDyns) {
            stamp(bizActDyn);
        }
        return Arrays.asList(bizActDyns);
    }

    /**
     * Unlike consentBizActivity, this saves the stamped records itself, all in one save call.
     */
    @Override
    protected void cancelBizActivity(List<DynamicObject> cancelBizActDyns) {
        for (DynamicObject bizActDyn : cancelBizActDyns) {
            stamp(bizActDyn);
        }
        CandSetSalActDynHelper.save(cancelBizActDyns.toArray(new DynamicObject[0]));
    }

    /**
     * 中止定薪申请流程：废弃仍在流程中的申请单。失败的申请单在其活动底层记录错误，并返回错误信息
     */
    @Override
    protected String cancelWorkFlow(Map<Long, DynamicObject> applyAndActBaseMap) {
        QFilter filter = new QFilter("id", "in", applyAndActBaseMap.keySet());
        // Bills already finished are not loaded, so the abandon operation only sees applications
        // still in process.
        filter.and("billstatus", "not in", new String[]{"C", "E", "F"});
        DynamicObject[] applyDyns = new HRBaseServiceHelper("hcdm_canddecapprbill")
                .loadDynamicObjectArray(new QFilter[]{filter});
        // An empty string tells the caller there was nothing to abandon and no error.
        if (applyDyns == null || applyDyns.length == 0) {
            return "";
        }
        StringBuilder msg = new StringBuilder();
        try {
            // One abandon call covers every loaded bill; getErrorMap turns the result into bill id
            // to error text.
            OperationResult result = OperationServiceHelper.executeOperate("abandon", "hcdm_canddecapprbill",
                    applyDyns, OperateOption.create());
            for (Map.Entry<Long, String> error : ActivityDealHelper.getErrorMap(result).entrySet()) {
                // A failed bill whose id has no activity base in the map is only reported in the
                // returned message.
                DynamicObject actBase = applyAndActBaseMap.get(error.getKey());
                if (actBase != null) {
                    ActivityDealHelper.logErrorInfo(actBase, false, ActivityErrorEnum.CANCELAPPLYWORKFLOW, error.getValue());
                }
                // For example, bill 1001 failing with text X adds "cancelWorkFlow error 1001: X;".
                msg.append("cancelWorkFlow error ").append(error.getKey()).append(": ").append(error.getValue()).append(';');
            }
        } catch (Exception e) {
            // When the operation itself throws, every activity base in the map gets the error,
            // including those whose bills were not loaded.
            applyAndActBaseMap.values().forEach(actBase -> ActivityDealHelper.logErrorInfo(
                    actBase, false, ActivityErrorEnum.CANCELAPPLYWORKFLOW, e.toString()));
            msg.append("cancelWorkFlow error").append(e);
        }
        return msg.toString();
    }

    /**
     * Sets the modifier to the current user and modifytime to now, in memory only; callers decide
     * when to save.
     */
    private static void stamp(DynamicObject dyn) {
        dyn.set("modifier", RequestContext.get().getCurrUserId());
        dyn.set("modifytime", new Date());
    }
}
