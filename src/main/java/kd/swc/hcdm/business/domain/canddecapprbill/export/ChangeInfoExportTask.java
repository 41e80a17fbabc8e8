/*
 * Runs one of two jobs on a worker thread against a shared config: preparing rows, or writing them
 * to an Excel file. The prepare job loads application bills page by page, checks and refreshes
 * each bill's candidate info, turns each result into a row map on the config queue, then sets the
 * prepare flag. The export job runs at the same time on the same config. It polls the queue,
 * writes rows in batches to a streaming sheet, reports progress through the page cache, and
 * finally stores the file and publishes its url.
 */
package kd.swc.hcdm.business.domain.canddecapprbill.export;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.StringUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.swc.hcdm.business.domain.canddecapprbill.refresh.CandSetSalApplyRefreshHelper;
import kd.swc.hcdm.business.domain.canddecapprbill.refresh.CandSetSalApplyRefreshService;
import kd.swc.hcdm.business.domain.canddecapprbill.refresh.entity.RefreshResult;
import kd.swc.hcdm.business.domain.export.ExportHelper;
import kd.swc.hcdm.business.domain.export.HeaderInfo;
import kd.swc.hsbp.common.cache.SWCPageCache;

import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

/**
 * @Description 信息变动详情导出任务
 */
public class ChangeInfoExportTask implements Runnable {

    protected static final Log logger = LogFactory.getLog(ChangeInfoExportTask.class);
    /**
     * The constructor's action argument selects one of these two names; any other value makes run
     * do nothing.
     */
    public static final String ACTION_PREPAREDATA = "prepareData";
    public static final String ACTION_EXPORTDATA = "exportdata";

    private final RequestContext reqContext;
    private final ChangeInfoExportConfig conf;
    private final String action;


    public ChangeInfoExportTask(RequestContext reqContext, ChangeInfoExportConfig conf, String action) {
        this.reqContext = reqContext;
        this.conf = conf;
        this.action = action;
    }

    @Override
    public void run() {
        try {
            // The worker thread has no request context of its own, so a copy of the caller's is
            // installed before any service call and cleared in finally.
            RequestContext.copyAndSet(this.reqContext);
            switch (this.action) {
                case ACTION_PREPAREDATA:
                    logger.info("ChangeInfoExportTask run prepareData start...");
                    this.prepareData();
                    logger.info("ChangeInfoExportTask run prepareData end...");
                    break;
                case ACTION_EXPORTDATA:
                    logger.info("ChangeInfoExportTask run exportData start...");
                    this.exportData();
                    logger.info("ChangeInfoExportTask run exportData end...");
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            logger.error("ChangeInfoExportTask run error + {} ; msg: {}", this.action, e);

            // Progress is marked complete with an error message and an empty url before the error
            // is rethrown as a business exception with a localized message.
            this.closeProgress("", "ChangeInfoExportTask run error: " + e.getMessage());

            String errorMsg = ResManager.loadKDString("导出文件失败。",
                    "ChangeInfoExportTask_1",
                    "swc-hcdm-business", new Object[0]);
            throw new KDBizException(e, new ErrorCode("", errorMsg), new Object[0]);
        } finally {
            if (ACTION_PREPAREDATA.equals(this.action)) {
                this.conf.setPrepareComplete(true);
            }
            RequestContext.set(null);
        }
    }

    protected void prepareData() {

        List<Long> applyIds = this.conf.getIds();
        if (CollectionUtils.isEmpty(applyIds)) {
            return;
        }
        this.feedbackProgress(0);
        // 按页查询
        List<List<Long>> partition = Lists.partition(applyIds, this.conf.getPageSize());
        for (List<Long> ids : partition) {
            Map<Long, DynamicObject> applyMap = this.queryData(ids);
            // 校验并刷新申请单的人员信息
            Map<Long, RefreshResult> resultMap = CandSetSalApplyRefreshService.validateAndRefreshPersonByApplies(Lists.newArrayList(applyMap.values()));
            // Rows are queued per page, so the export can start writing before all pages are done.
            this.packageData(ids, applyMap, resultMap);
        }
        this.conf.setPrepareComplete(true);
    }

    protected void exportData() throws InterruptedException {
        String fileName = this.conf.getFileName();
        SXSSFWorkbook wb = new SXSSFWorkbook(this.conf.getPageSize());
        SXSSFSheet sheet = wb.createSheet();
        // A window of -1 keeps every row in memory instead of flushing older rows to disk.
        sheet.setRandomAccessWindowSize(-1);
        wb.setSheetName(0, fileName);
        List<HeaderInfo> headList = this.conf.getHeader();
        int headIndex = ExportHelper.writeHeader(wb, sheet, headList);
        int startIndex = headIndex + 1;
        int timeout = 0;
        LinkedBlockingQueue<Map<String, Object>> dataQueue = this.conf.getDataQueue();
        // The loop keeps going while preparation runs or rows remain, so rows queued just before
        // the flag is set are still written.
        while (!this.conf.isPrepareComplete() || !dataQueue.isEmpty()) {
            // Each empty poll waits up to 5 seconds and, once preparation has ended, adds one; after
            // six such empty polls in a row, about 30 seconds, the loop stops and stores what it has.
            if (timeout > 5) {
                logger.info("ChangeInfoExportTask exportData time out");
                break;
            }

            List<Map<String, Object>> dataList = Lists.newArrayListWithExpectedSize(this.conf.getPageSize());
            Map<String, Object> data = dataQueue.poll(5L, TimeUnit.SECONDS);
            // One row is taken with a wait, then up to pageSize more are drained without waiting,
            // so a batch holds at most pageSize + 1 rows; any row resets the empty count.
            if (null != data && data.isEmpty() == false) {
                dataList.add(data);
                dataQueue.drainTo(dataList, this.conf.getPageSize());
                timeout = 0;
            } else {
                logger.info("ChangeInfoExportTask exportData ...read...null");
                if (this.conf.isPrepareComplete()) {
                    ++timeout;
                }
                continue;
            }
            //将数据写入sheet
            ExportHelper.writeData(wb, sheet, startIndex, dataList, headList);
            //下次写的数据的起始行号
            startIndex += dataList.size();
            // This counts rows written so far: with the header at index 0 and 3 rows written,
            // startIndex is 4, giving 4 - 0 - 1 = 3.
            this.feedbackProgress(startIndex - headIndex - 1);
        }
        this.flushAll(sheet, fileName);
    }

    /**
     * 组装数据
     */
    protected void packageData(List<Long> ids, Map<Long, DynamicObject> applyDynMap, Map<Long, RefreshResult> resultMap) {
        if (CollectionUtils.isEmpty(applyDynMap)) {
            return;
        }
        // A missing refresh map becomes an empty one, so every row falls back to no change.
        if (CollectionUtils.isEmpty(resultMap)) {
            resultMap = new HashMap<>(0);
        }

        Map<String, Object> dataMap;
        LinkedBlockingQueue<Map<String, Object>> dataQueues = this.conf.getDataQueue();
        // Iterating the page ids, rather than the map, keeps rows in the given id order; ids with
        // no loaded bill are skipped.
        for (Long applyId : ids) {
            DynamicObject applyDyn = applyDynMap.get(applyId);
            if(applyDyn==null){
                continue;
            }
            dataMap = Maps.newLinkedHashMapWithExpectedSize(16);
            long applyDynID= applyDyn.getLong("id");
            RefreshResult result = resultMap.get(applyDynID);
            // 申请单编号
            dataMap.put(ChangeInfoExportConfig.HEADER_BILLNUM,applyDyn.getString("billno"));
            // 候选人编号
            dataMap.put(ChangeInfoExportConfig.HEADER_CANDNUM,applyDyn.getString("candidate.number"));
            // 候选人姓名
            dataMap.put(ChangeInfoExportConfig.HEADER_NAME,applyDyn.getString("candidate.name"));
            // 是否变化
            dataMap.put(ChangeInfoExportConfig.HEADER_ISCHANGE,null == result ? false : result.isChange());
            // 变动详情
            dataMap.put(ChangeInfoExportConfig.HEADER_CHANGEMSG, CandSetSalApplyRefreshHelper.getMsgFromRefreshResult(result));
            // add throws when the queue is full instead of waiting, so the export job must be
            // draining the queue while this runs.
            dataQueues.add(dataMap);
        }
    }

    protected Map<Long,DynamicObject> queryData(List<Long> ids) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_canddecapprbill");
        DynamicObject[] applyDyns = serviceHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", ids)});
        if(applyDyns==null){
            return Maps.newHashMapWithExpectedSize(ids.size());
        }
        Map<Long,DynamicObject> applyMap = Maps.newHashMapWithExpectedSize(ids.size());
        for (DynamicObject applyDyn : applyDyns) {
            applyMap.put(applyDyn.getLong("id"),applyDyn);
        }
        return applyMap;
    }

    private void feedbackProgress(int complete) {
        SWCPageCache pageCache = new SWCPageCache(this.conf.getProgressView());
        long total = (long) this.conf.getIds().size();
        // The value is capped at 99, so 500 of 500 gives 100 but shows 99; only closeProgress sets
        // 100, once the file is stored or the run fails.
        double percent = (double) complete * 100.0D / (double) total;
        if (percent >= 100.0D) {
            percent = 99.0D;
        }

        pageCache.put("total", this.conf.getIds().size());
        pageCache.put("complete", complete);
        pageCache.put("progress", (int) percent);
        pageCache.saveChanges();
    }

    private void flushAll(SXSSFSheet sheet, String fileName) {
        String url = null;

        try {
            // An IO failure while storing is rethrown as a business exception, which run catches
            // and reports through closeProgress.
            url = ExportHelper.storeFile(sheet.getWorkbook(), fileName, "changeInfo");
        } catch (IOException e) {
            throw new KDBizException(e, new ErrorCode("", "flushAll error"), new Object[0]);
        }

        this.closeProgress(url, "");
    }

    /**
     * The progress view reads url, progress and errorMsg from the page cache; errorMsg is written
     * only when it is not empty.
     */
    private void closeProgress(String url, String errorMsg) {
        SWCPageCache paCache = new SWCPageCache(this.conf.getProgressView());
        paCache.put("url", url);
        paCache.put("progress", 100);
        if (!StringUtils.isEmpty(errorMsg)) {
            paCache.put("errorMsg", errorMsg);
        }
        paCache.saveChanges();
    }
}
