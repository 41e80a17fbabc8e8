/*
 * Scheduled job that runs the apply-bill sync record synchronisation through the static
 * ApplyBillSyncRecordService.applyBillSyncRecordSync call, bracketed by debug log lines. Any
 * exception is logged at error level and then rethrown, so the scheduler sees the run fail rather
 * than finish. The request context and parameter map are not read.
 */
package kd.swc.hcdm.business.application.task;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.common.util.DomainFactory;
import kd.swc.hcdm.business.application.sdkservice.DecAdjRecordSpiServiceImpl;
import kd.swc.hcdm.business.domain.adjapplication.service.AdjApprovalApplicationService;
import kd.swc.hcdm.business.domain.apprbillsyncrecord.ApplyBillSyncRecordService;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

public class ApplyBillDetailSyncTask extends AbstractTask {

    private static Log LOGGER = LogFactory.getLog(ApplyBillDetailSyncTask.class);

    private SWCDataServiceHelper detailService = new SWCDataServiceHelper("hcdm_decadjdetail");

    private DecAdjRecordSpiServiceImpl pushService = new DecAdjRecordSpiServiceImpl();

    private AdjApprovalApplicationService adjApprovalApplicationService =
        DomainFactory.getInstance(AdjApprovalApplicationService.class);


    @Override
    public void execute(RequestContext requestContext, Map<String, Object> paramMap) throws KDException {
        LOGGER.debug("ApplyBillDetailSyncTask begin");
        try {
            ApplyBillSyncRecordService.applyBillSyncRecordSync();
        } catch (Exception ext) {
            LOGGER.error(ext);
            throw ext;
        }
        LOGGER.debug("ApplyBillDetailSyncTask ended");
    }

}
