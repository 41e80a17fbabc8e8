package kd.swc.hcdm.business.domain.adjapplication.service;

import java.util.Arrays;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.PreparePropertysEventArgs;
import kd.hr.hbp.common.util.DomainFactory;
import kd.swc.hcdm.business.domain.adjapplication.domain.adjapproval.entityservice.AdjConfirmPersonService;

/**
 * <h3> 定调薪确认人员 发送确认、催办操作插件。</h3>
 * Hands the operation's confirmation records to sendAdjConfirmMsg; donothing_repeatsend sends as a
 * repeat (催办).
 */
public class AdjConfirmSendOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // The fields that sendAdjConfirmMsg reads and markAsSendConfirm writes.
        e.getFieldKeys().addAll(Arrays.asList("employee", "msgtpl", "sendstatus", "sendnum", "lastsendtime",
            "expirytime"));
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        boolean isFromRepeatSend = AdjConfirmPersonService.DONOTHING_REPEATSEND.equals(e.getOperationKey());
        DomainFactory.getInstance(AdjApprovalApplicationService.class).sendAdjConfirmMsg(e.getDataEntities(),
            isFromRepeatSend);
    }
}
