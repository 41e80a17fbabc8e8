/*
 * Starts an asynchronous export of change information for the given application ids. Two
 * ChangeInfoExportTask instances share one ChangeInfoExportConfig and the caller's RequestContext,
 * which is captured on the calling thread before the tasks are handed to the pools.
 */
package kd.swc.hcdm.business.domain.canddecapprbill.refresh;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hcdm.business.domain.canddecapprbill.export.ChangeInfoExportConfig;
import kd.swc.hcdm.business.domain.canddecapprbill.export.ChangeInfoExportTask;
import kd.swc.hsbp.business.threadpool.SWCThreadPoolFactory;

public class RefreshOnbrdExportService {

    private final static Log logger = LogFactory.getLog(RefreshOnbrdExportService.class);

    public static void exportData(List<Long> applyIds, IFormView view) {

        try {
            RequestContext context = RequestContext.get();
            ChangeInfoExportConfig exportConfig =  new ChangeInfoExportConfig(applyIds, view);

            // 准备数据
            SWCThreadPoolFactory.getExportPrepareThreadPool().execute(
                    new ChangeInfoExportTask(context, exportConfig, "prepareData"));

            // 导出数据
            SWCThreadPoolFactory.getExportHanddataThreadPool().execute(
                    new ChangeInfoExportTask(context, exportConfig, "exportdata"));

        } catch (Exception e) {
            // Only failures raised while building the config or submitting the tasks are caught
            // here; exceptions thrown inside the tasks occur on pool threads and do not reach this
            // caller.
            logger.error("CandSetSalApplySynFileService synCandSetSalApply error：", e);
            String errorMsg = ResManager.loadKDString("导出文件失败。", "RefreshOnbrdExportService_1", "swc-hcdm-business");
            throw new KDBizException(e, new ErrorCode("", errorMsg));
        }
    }
}
