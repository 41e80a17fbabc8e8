/*
 * Reacts to an entity event by cancelling candidate set-salary activities. handleEvent loads the
 * hpfs_chgrecord rows named by the event's business keys and keeps the bill id of each row whose
 * change event id equals CHGEVENT_ENTRY. It hands those ids to cancelCandSetSalAct, which looks up
 * the matching activities and cancels them in one batch. Any exception is logged and turned into a
 * failed HRMServiceResult, while a normal run returns null.
 */
package kd.swc.hcdm.business.application.event;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.mservice.HRMServiceResult;
import kd.swc.hcdm.business.domain.activity.candsetsal.CandSetSalActDynHelper;
import kd.swc.hcdm.business.domain.activity.dealer.ActivityDealer;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 停止操作（录用）取消设定薪酬方案 活动。
 */
public class CandidateStopEventServicePlugin implements IEventServicePlugin {
    private static final Log LOGGER = LogFactory.getLog(CandidateStopEventServicePlugin.class);
    /**
     * Change-event id that a record's chgcategory must carry for its bill to be picked up; records
     * with any other id are skipped.
     */
    private static final long CHGEVENT_ENTRY = 1010L;

    @Override
    public Object handleEvent(KDBizEvent kdBizEvent) {
        try {
            EntityEvent entityEvent = (EntityEvent)kdBizEvent;
            String operation = entityEvent.getOperation();
            String entityNumber = entityEvent.getEntityNumber();
            List<Long> businessKeys = entityEvent.getBusinesskeys().stream().map(Long::new).collect(Collectors.toList());
            LOGGER.info("CandidateStopEventServicePlugin.operation：{}，entityNumber：{}，businessKeys：{}", operation, entityNumber, businessKeys);
            SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hpfs_chgrecord");
            QFilter filter = new QFilter("id", "in", businessKeys);
            DynamicObject[] recordArray = serviceHelper.load("id,bill,chgcategory.chgevent,entryentity.chgentity,entryentity.dataid,entryentity.chgmode", filter.toArray());
            // Sized to the key count because each loaded record adds at most one bill id.
            List<Long> billIds = new ArrayList(businessKeys.size());
            for (DynamicObject chgRecordDy : recordArray) {
                if (chgRecordDy.getLong("chgcategory.chgevent.id") == CHGEVENT_ENTRY) {
                    billIds.add(Long.valueOf(chgRecordDy.getLong("bill")));
                }
            }
            cancelCandSetSalAct(billIds);
            return null;
        } catch (Exception e) {
            LOGGER.info("CandidateStopEventServicePlugin en error: ", e);
            // Failure is reported through the return value instead of being rethrown, so the
            // caller sees the message while the error is logged.
            return HRMServiceResult.fail(e.getMessage());
        }
    }

    private void cancelCandSetSalAct(List<Long> billIds) {
        // Returns early with only a log line when no record matched, so no activity query runs.
        if(CollectionUtils.isEmpty(billIds)) {
            LOGGER.info("CandidateStopEventServicePlugin businessKeys param is null : bizDataInfos");
            return;
        }
        DynamicObject[] bizActDyns = CandSetSalActDynHelper.queryByOnbrdInfoIds(billIds);
        if (bizActDyns == null || bizActDyns.length == 0) {
            LOGGER.info("CandidateStopEventServicePlugin businessKeys bizBillIds query result is null: {}", billIds);
            return;
        }

        ActivityDealer activityDealer = ActivityDealer.getActivityDealer("hcdm_candsetsalact");
        // Cancels every found hcdm_candsetsalact activity together, passing "2" unchanged to the
        // dealer.
        activityDealer.batchCancelActivity(bizActDyns, "2");
    }
}
