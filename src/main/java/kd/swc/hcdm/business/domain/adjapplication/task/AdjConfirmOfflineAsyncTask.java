/*
 * Runs in the background to either attach uploaded files to confirmation persons or submit their
 * offline confirmation, sending the person ids to AdjApprovalApplicationService in batches of 500.
 * run first expands zip attachments into single temp files and remembers each zip's original
 * entry, so upload results can be folded back to the archive. After every batch, and once more at
 * the end, it writes a progress object to the hcdm app cache under taskUuId + "_progress" with an
 * 1800-second lifetime, which lets callers poll the status. For confirmation, the success and
 * failure counts decide which operation log entry and result message are written.
 */
package kd.swc.hcdm.business.domain.adjapplication.task;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.DomainFactory;
import kd.swc.hcdm.business.domain.adjapplication.domain.adjapproval.entity.AdjConfirmProgressInfo;
import kd.swc.hcdm.business.domain.adjapplication.service.AdjApprovalApplicationService;
import kd.swc.hcdm.business.util.ZipUtils;
import kd.swc.hsbp.business.log.SWCOpLogServiceHelper;
import kd.swc.hsbp.common.cache.SWCAppCache;

import org.apache.commons.collections4.MapUtils;

/**
 * 定调薪人员代确认异步任务
 * 处理代确认、批量附件上传
 */
public class AdjConfirmOfflineAsyncTask implements Runnable {

    private static final Log log = LogFactory.getLog(AdjConfirmOfflineAsyncTask.class);
    /**
     * Number of person ids handed to the service per call; progress is written after each batch,
     * so 1,200 persons give updates at 500, 1000 and 1200.
     */
    private static final int BATCH_SIZE = 500;

    /** RequestContext远程异步上下文 */
    private final RequestContext requestContext;
    /** 前端需要传回的参数 */
    private final Map<String, Object> params;
    /** zip中转url -> 原始压缩包附件信息 */
    private Map<String, Map<String, Object>> zipUrlToOriginalMap;

    /**
     * params must carry taskUuId, operateType, personIds and attachmentData; run dereferences
     * personIds and attachmentData without null checks.
     */
    public AdjConfirmOfflineAsyncTask(RequestContext requestContext, Map<String, Object> params) {
        this.requestContext = requestContext;
        this.params = params;
    }

    @Override
    public void run() {
        // Installs a copy of the captured request context on the thread running this task, so
        // service, cache and log calls see the caller's context.
        RequestContext.copyAndSet(requestContext);
        String taskUuId = (String) params.get("taskUuId");
        try {
            String operateType = (String) params.get("operateType");
            List<Long> personIds = (List<Long>) params.get("personIds");
            List<Map<String, Object>> attachmentData = (List<Map<String, Object>>) params.get("attachmentData");

            log.info("AdjConfirmOfflineAsyncTask start: taskUuId={}, operateType={}, personCount={}, attachmentCount={}",
                    taskUuId, operateType, personIds.size(), attachmentData.size());

            // 展开zip
            List<Map<String, Object>> expandedFiles = expandZipAttachments(attachmentData);

            log.info("AdjConfirmOfflineAsyncTask expandZip done: expandedFileCount={}", expandedFiles.size());

            // 初始化/获取进度
            AdjConfirmProgressInfo progress = (AdjConfirmProgressInfo) SWCAppCache.get("hcdm")
                    .get(taskUuId + "_progress", AdjConfirmProgressInfo.class);
            // A progress object already in the cache is reused as is, keeping its total and start
            // date; otherwise a new one starts with total = person count and status 0, which the
            // end of run sets to 1.
            if (progress == null) {
                progress = new AdjConfirmProgressInfo();
                progress.setTotal(personIds.size());
                progress.setStatus(0);
                progress.setStartDate(new Date());
            }

            AdjApprovalApplicationService service = DomainFactory.getInstance(AdjApprovalApplicationService.class);
            int totalSuccess = 0;
            int totalFail = 0;
            // Failed ids are collected across batches so the partial-failure message can name
            // those persons.
            List<Long> allFailPersonIds = Lists.newArrayListWithExpectedSize(personIds.size());
            // 收集所有成功的文件（用于前端回显）
            List<Map<String, Object>> allAttachmentSuccessList = Lists.newArrayListWithExpectedSize(attachmentData.size());
            // 分批处理
            for (int i = 0; i < personIds.size(); i += BATCH_SIZE) {
                // subList is a view over personIds; with 1,200 ids the batches are [0,500),
                // [500,1000) and [1000,1200).
                List<Long> batch = personIds.subList(i, Math.min(i + BATCH_SIZE, personIds.size()));
                try {
                    int successCount;
                    int failCount;
                    // Upload counts every person in the batch as a success, whether or not a file
                    // matched, and the service fills successList with the files it used.
                    if ("upload".equalsIgnoreCase(operateType)) {
                        List<Map<String, Object>> successList = Lists.newArrayListWithExpectedSize(batch.size());
                        service.updateAttachment(batch, expandedFiles, successList);
                        // 去重：一个zip包可解压出多个文件，用zip中转url关联回原始压缩包
                        addAttachmentSuccessList(successList, allAttachmentSuccessList);
                        totalSuccess += batch.size();
                    } else {
                        // Confirmation returns the ids that succeeded, and the rest of the batch
                        // counts as failed; e.g. 500 sent and 480 returned gives 20 failures.
                        List<Long> successIds = service.submitOfflineConfirm(batch, expandedFiles);
                        successCount = successIds.size();
                        failCount = batch.size() - successCount;
                        totalSuccess += successCount;
                        totalFail += failCount;
                        if (failCount > 0) {
                            // The batch is copied first because it is a view of personIds, and
                            // removeAll on the view would change the input list.
                            List<Long> batchFailIds = Lists.newArrayList(batch);
                            batchFailIds.removeAll(successIds);
                            allFailPersonIds.addAll(batchFailIds);
                        }
                    }
                } catch (Exception e) {
                    // A failing batch marks all of its persons failed and the loop goes on with
                    // the next batch instead of ending the task.
                    log.error("AdjConfirmOfflineAsyncTask batch error: batchStart={}", i, e);
                    totalFail += batch.size();
                    allFailPersonIds.addAll(batch);
                }

                // 更新进度
                progress.setFinish(Math.min(i + BATCH_SIZE, personIds.size()));
                progress.setSuccess(totalSuccess);
                progress.setFail(totalFail);
                // Finish was set to min(i + 500, size), e.g. 1200 after the last of three batches;
                // the entry is rewritten each batch so a poller sees partial progress.
                SWCAppCache.get("hcdm").put(taskUuId + "_progress", progress, 1800);
            }
            // Upload only records the deduplicated files for display and writes no operation log
            // or message; confirmation picks one of three outcomes below.
            if ("upload".equalsIgnoreCase(operateType)) {
                //详情页上传完成直接回显文件
                progress.setAttachmentSuccessList(allAttachmentSuccessList);
            } else {
                //完成
                MultiLangEnumBridge opName = new MultiLangEnumBridge("确定", "AdjConfirmOfflineAsyncTask_0", "swc-hcdm-business");
                // These three params are used only to address the operation log entry.
                String appNumber = MapUtils.getString(params, "appNumber");
                String billFormId = MapUtils.getString(params, "billFormId");
                String opKey = MapUtils.getString(params, "opKey");
                //匹配0，文件解压非空，则记录操作日志
                if (totalSuccess == 0 && !expandedFiles.isEmpty()) {
                    // Reached when no person succeeded although files were supplied; the message
                    // gives the file naming pattern needed for matching.
                    MultiLangEnumBridge opDesc = new MultiLangEnumBridge("附件匹配人员失败，文件需按“姓名_工号或姓名_工号_生效日期”进行命名。", "AdjConfirmOfflineAsyncTask_1", "swc-hcdm-business");
                    SWCOpLogServiceHelper.addOpLog(appNumber, billFormId, opKey, opName, "", opDesc);
                    progress.setIssuccess(false);
                    progress.setMessage(opDesc.loadKDString());
                    //匹配部分记录，解压文件非空，则记录操作日志
                } else if (totalFail > 0 && !expandedFiles.isEmpty()) {
                    // Reached when some persons failed; their records are read and joined as
                    // name_empnumber separated by semicolons, e.g. two failures give
                    // "n1_e1;n2_e2", which is put into {0}.
                    Map<Long, DynamicObject> failPersonMap = service.queryConfirmPerson(allFailPersonIds);
                    String names = failPersonMap.values().stream()
                            .map(object -> object.getString("employee.name") + "_" + object.getString("employee.empnumber"))
                            .collect(Collectors.joining(";"));
                    MultiLangEnumBridge opDesc = new MultiLangEnumBridge("未匹配到对应的人员“{0}”的附件。", "AdjConfirmOfflineAsyncTask_2", "swc-hcdm-business");
                    SWCOpLogServiceHelper.addOpLog(appNumber, billFormId, opKey, opName, "", opDesc, names);
                    progress.setIssuccess(false);
                    progress.setMessage(MessageFormat.format(opDesc.loadKDString(), names));
                } else {
                    // Also reached whenever expandedFiles is empty, whatever the counts, since
                    // both failure branches require files.
                    MultiLangEnumBridge opDesc = new MultiLangEnumBridge("确认完成。", "AdjConfirmOfflineAsyncTask_3", "swc-hcdm-business");
                    SWCOpLogServiceHelper.addOpLog(appNumber, billFormId, opKey, opName, "", opDesc);
                    progress.setIssuccess(true);
                    progress.setMessage(opDesc.loadKDString());
                }
            }

            // 标记完成
            progress.setStatus(1);
            // Status 1 marks completion; this final write also carries the attachment list or the
            // result message set above.
            SWCAppCache.get("hcdm").put(taskUuId + "_progress", progress, 1800);
            log.info("AdjConfirmOfflineAsyncTask done: success={}, fail={}", totalSuccess, totalFail);
        } catch (Exception e) {
            // Any exception outside the per-batch handling, such as a zip extraction failure, ends
            // the task here.
            log.error("AdjConfirmOfflineAsyncTask error: taskUuId={}", taskUuId, e);
            AdjConfirmProgressInfo progress = (AdjConfirmProgressInfo) SWCAppCache.get("hcdm")
                    .get(taskUuId + "_progress", AdjConfirmProgressInfo.class);
            // Progress is read back from the cache, so if no batch write happened yet there is
            // nothing to update; otherwise every person not counted as success is counted as
            // failed, e.g. total 1200 with 500 successes gives 700.
            if (progress != null) {
                progress.setStatus(1);
                progress.setFail(progress.getTotal() - progress.getSuccess());
                SWCAppCache.get("hcdm").put(taskUuId + "_progress", progress, 1800);
            }
        }
    }

    /**
     * 将zip解压出的文件成功列表转换回原始压缩包列表并去重，
     * 一个zip包可解压出多个文件，只需返回原始zip包信息用于前端回显
     */
    private void addAttachmentSuccessList(List<Map<String, Object>> successList,
                                          List<Map<String, Object>> allAttachmentSuccessList) {
        // The seen-url set lives only for this call, so each zip is added at most once per batch.
        Set<String> addedZipUrls = Sets.newHashSetWithExpectedSize(successList.size());
        for (Map<String, Object> successFile : successList) {
            String fromZipUrl = (String) successFile.get("fromZipUrl");
            // Files from a zip are replaced by the zip's original attachment entry, added once per
            // zip url, so three files from one zip yield one entry; files without fromZipUrl pass
            // through unchanged.
            if (fromZipUrl != null && zipUrlToOriginalMap != null) {
                if (addedZipUrls.add(fromZipUrl)) {
                    allAttachmentSuccessList.add(zipUrlToOriginalMap.get(fromZipUrl));
                }
            } else {
                //非zip附件直接添加
                allAttachmentSuccessList.add(successFile);
            }
        }
    }

    /**
     * Returns a flat list where non-zip attachments stay as given and each zip becomes one entry
     * per extracted file, re-saved to the temp file cache under a new url and tagged with
     * fromZipUrl. It also resets zipUrlToOriginalMap, which addAttachmentSuccessList reads, so it
     * must run before the batches.
     */
    private List<Map<String, Object>> expandZipAttachments(List<Map<String, Object>> attachmentData) {
        // 解压缩后的文件
        List<Map<String, Object>> result = Lists.newArrayListWithExpectedSize(attachmentData.size());
        TempFileCache tempFileCache = CacheFactory.getCommonCacheFactory().getTempFileCache();
        // 记录 zip 中转 url -> 原始压缩包信息，用于前端回显时还原成原始压缩包
        zipUrlToOriginalMap = Maps.newHashMapWithExpectedSize(attachmentData.size());
        for (Map<String, Object> attachment : attachmentData) {
            String fileName = (String) attachment.get("name");
            // Whether an attachment is a zip is decided from its file name alone.
            if (ZipUtils.isZipFile(fileName)) {
                // 从临时文件缓存读取压缩包
                String url = (String) attachment.get("url");
                zipUrlToOriginalMap.put(url, attachment);
                // The archive is read back from the temp file cache by its url through a supplier
                // handed to ZipUtils.
                List<ZipUtils.ZipFileEntry> entries = ZipUtils.extractAll(() -> tempFileCache.getInputStream(url));
                // 解压出的单文件也放在缓存
                for (ZipUtils.ZipFileEntry entry : entries) {
                    // try-with-resources closes each entry stream once it has been saved to the
                    // cache.
                    try (InputStream inputStream = entry.getInputStream()) {
                        String tempUrl = tempFileCache.saveAsUrl(entry.getFileName(), inputStream, entry.getSize());
                        Map<String, Object> fileInfo = new HashMap<>(6);
                        fileInfo.put("name", entry.getFileName());
                        fileInfo.put("url", tempUrl);
                        fileInfo.put("size", entry.getSize());
                        fileInfo.put("fromZipUrl", url);
                        result.add(fileInfo);
                    } catch (IOException e) {
                        log.error("Failed to process zip entry: " + entry.getFileName(), e);
                        // An IO failure on any entry aborts the whole expansion with a business
                        // exception, which run's outer catch handles before any batch has run.
                        throw new KDBizException(ResManager.loadKDString("文件解压异常，请联系管理员查看日志。", "AdjConfirmOfflineAsyncTask_4", "swc-hcdm-business", new Object[]{}));
                    }
                }
            } else {
                result.add(attachment);
            }
        }
        return result;
    }
}
