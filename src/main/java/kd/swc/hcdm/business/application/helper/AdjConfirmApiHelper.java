/*
 * Static entry points for salary adjustment confirmation records; each takes a list of
 * confirmation record ids and delegates to domain services. The send and resend paths load the
 * records and invoke a named local operation with an option set built by createOperation. They
 * then collapse the OperationResult into an id-to-message map that is empty on success. The
 * attachment zip path reads each file from the attachment file service, renames duplicate names,
 * zips them and publishes the zip through the temporary file cache. Printing first writes a
 * service flag into PrintServiceImp's distributed cache by reflection, then asks the domain
 * service to print.
 */
package kd.swc.hcdm.business.application.helper;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.print.PrintServiceImp;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.ReflectionUtils;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.url.UrlService;
import kd.hr.hbp.common.util.DomainFactory;
import kd.hr.hbp.common.util.HRStreamUtils;
import kd.sdk.swc.hcdm.common.Pair;
import kd.swc.hcdm.business.domain.adjapplication.domain.adjapproval.entityservice.AdjConfirmPersonService;
import kd.swc.hcdm.business.domain.adjapplication.domain.adjapproval.service.AdjApprovalDomainService;
import kd.swc.hcdm.business.domain.adjapplication.service.AdjApprovalApplicationService;
import kd.swc.hcdm.business.domain.adjapplication.service.AdjConfirmFetchData;
import kd.swc.hcdm.business.domain.adjapprbill.adjconfirm.AdjConfirmHelper;
import kd.swc.hcdm.business.domain.salaryadjfile.DecAdjRecordServiceHelper;
import kd.swc.hsbp.common.util.SWCInteDateTimeUtil;

/**
 * <h3> 定调薪确认 主表实体助手类。</h3>
 */
public class AdjConfirmApiHelper {

    private static final Log LOGGER = LogFactory.getLog(AdjConfirmApiHelper.class);

    /**
     * 获取变量计算结果
     *
     * @param adjConfirmPersonIds 确认记录主表ids
     * @param adjVarCfgNumbers    变量number集合
     * @return 变量计算结果 map
     */
    public static Map<Long, List<Map<String, String>>> onGetVarValue(List<Long> adjConfirmPersonIds, Set<String> adjVarCfgNumbers) {
        // Any failure from the fetch is logged and rethrown as a KDBizException with an empty
        // error code and the original message.
        try {
            AdjConfirmFetchData adjConfirmFetchData = new AdjConfirmFetchData();
            return adjConfirmFetchData.adjConfirmFetchData(adjConfirmPersonIds, adjVarCfgNumbers);
        } catch (Exception ex) {
            LOGGER.info("error %s", ex);
            throw new KDBizException(ex, new ErrorCode("", ex.getMessage()));
        }
    }

    /**
     * 批量获取附件内容
     *
     * @param adjConfirmPersonIds 确认记录主表ids
     * @return 以确认记录主表id分组的附件值
     */
    public static Map<Long, List<Map<String, Object>>> getConfirmPersonAttachment(List<Long> adjConfirmPersonIds) {
        AdjConfirmPersonService adjConfirmPersonService = new AdjConfirmPersonService();
        return adjConfirmPersonService.queryAttachmentFile(adjConfirmPersonIds);
    }

    /**
     * 批量获取附件并压缩为zip
     *
     * @param adjConfirmPersonIds 确认记录主表ids
     * @return zip文件下载地址，无附件时为空串
     */
    public static String getConfirmPersonAttachmentToZip(List<Long> adjConfirmPersonIds) {
        Map<Long, List<Map<String, Object>>> confirmPersonAttachment =
            getConfirmPersonAttachment(adjConfirmPersonIds);
        FileService service = FileServiceFactory.getAttachmentFileService();
        // Counts how many times each file name has been seen so later copies can be renamed; names
        // are compared exactly.
        HashMap<String, Integer> fileNumMap = Maps.newHashMapWithExpectedSize(16);
        List<Pair<String, byte[]>> subFileList = Lists.newArrayListWithExpectedSize(10);
        // Loaded once before the loop because every read failure reports the same localized
        // message.
        String errMsg = ResManager.loadKDString("定调薪确认附件压缩失败。",
            "AdjConfirmSpiServiceImpl_0", "swc-hcdm-business");
        // Attachment groups of all records are flattened, so files from every record end up in the
        // same zip.
        for (List<Map<String, Object>> maps : confirmPersonAttachment.values()) {
            for (Map<String, Object> file : maps) {
                String path = (String)file.get("url");
                // Keeps only the text after the last "path=", which is the path the file service
                // reads; for example "...?path=/a/b.pdf" gives "/a/b.pdf".
                path = path.substring(path.lastIndexOf("path=") + 5);
                String name = (String)file.get("name");
                String type = (String)file.get("type");
                Integer existNum = fileNumMap.getOrDefault(name, 0);
                // The first file with a name keeps it. Later ones get a counter before the type
                // taken from the map entry, so three files named a.pdf become a.pdf, a(1).pdf and
                // a(2).pdf.
                if (existNum == 0) {
                    fileNumMap.put(name, 1);
                } else {
                    fileNumMap.put(name, existNum + 1);
                    int dotIndex = name.lastIndexOf('.');
                    String nameWithoutType = dotIndex < 0 ? name : name.substring(0, dotIndex);
                    name = nameWithoutType + "(" + existNum + ")." + type;
                }
                // Each file is read fully into memory and the stream is closed by the try block.
                // Any read error aborts the whole zip with a KDBizException.
                try (InputStream inputStream = service.getInputStream(path);) {
                    byte[] bytes = HRStreamUtils.readInputStream(inputStream);
                    subFileList.add(Pair.create(name, bytes));
                } catch (IOException e) {
                    LOGGER.error(errMsg, e);
                    throw new KDBizException(e, new ErrorCode("", errMsg));
                }
            }
        }
        // No attachments means no zip and an empty string, so callers must check for that before
        // treating the result as a link.
        if (subFileList.isEmpty()) {
            return "";
        }
        byte[] zipFileBytes = FileHelper.zipFiles(subFileList);
        String msg = ResManager.loadKDString("定调薪确认", "AdjApprovalApplicationService_10",
            "swc-hcdm-business");
        // The zip name combines the localized title with the current date formatted by
        // SWCInteDateTimeUtil.
        String zipName =
            MessageFormat.format("{0}_{1}.{2}", msg, SWCInteDateTimeUtil.formateDate(new Date()), "zip");
        // The zip bytes are stored in the temporary file cache with 5000 as the cache argument,
        // and the returned relative url is prefixed with the domain context url.
        String url = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(zipName,
            zipFileBytes, 5000);
        return UrlService.getDomainContextUrl() + '/' + url;
    }

    /**
     * 打印确认记录
     *
     * @param adjConfirmPersonIds 确认记录主表ids
     * @return 是否存在默认打印机
     */
    public static boolean printAdjConfirmPDF(List<Long> adjConfirmPersonIds) {
        // The printer cache flag must be written before printing, so preCacheService runs ahead of
        // the domain print call.
        Long printerId = AdjConfirmHelper.getDefaultPrinter();
        if (printerId == null) {
            return false;
        }
        preCacheService(printerId);
        AdjApprovalDomainService adjApprovalDomainService = DomainFactory.getInstance(AdjApprovalDomainService.class);
        adjApprovalDomainService.printAdjConfirmPDF(adjConfirmPersonIds, String.valueOf(printerId));
        // The result reports only whether a default printer id was found, not whether printing
        // worked.
        return printerId != null;
    }

    /**
     * 下载确认记录PDF
     *
     * @param adjConfirmPersonIds 确认记录主表ids
     * @return PDF下载路径集合
     */
    public static List<String> downloadAdjConfirmPDF(List<Long> adjConfirmPersonIds) {
        return DomainFactory.getInstance(AdjApprovalApplicationService.class).downloadAdjConfirmPDF(adjConfirmPersonIds);
    }

    /**
     * 预览确认记录PDF
     *
     * @param adjConfirmPersonIds 确认记录主表ids
     * @return PDF 预览路径集合
     */
    public static List<String> previewAdjConfirmPDF(List<Long> adjConfirmPersonIds) {
        return DomainFactory.getInstance(AdjApprovalApplicationService.class).previewAdjConfirmPDF(adjConfirmPersonIds);
    }

    /**
     * 重新发送确认
     *
     * @param adjConfirmPersonIds 确认记录主表ids
     * @return 发送确认结果 key：确认记录id value：失败原因。
     */
    public static Map<Object, String> repeatSendConfirm(List<Long> adjConfirmPersonIds) {
        AdjApprovalDomainService adjApprovalDomainService = DomainFactory.getInstance(AdjApprovalDomainService.class);
        // Loads content, confirmtpl, msgtpl and buttonselect for the given ids and passes those
        // records to the donothing_repeatsend operation in one local call.
        QFilter filter = new QFilter("id", "in", adjConfirmPersonIds);
        DynamicObject[] confirmDataArray = adjApprovalDomainService.queryConfirmPerson("content,confirmtpl,msgtpl,buttonselect", filter.toArray());
        OperateOption operateOption = createOperation();
        OperationServiceImpl opImpl = new OperationServiceImpl();
        OperationResult operationResult = opImpl.localInvokeOperation("donothing_repeatsend", confirmDataArray, operateOption);
        return dealOperationResult(operationResult);
    }

    /**
     * 发送确认
     *
     * @param adjConfirmPersonIds 确认记录主表ids
     * @return 发送确认结果 key：确认记录id value：失败原因。为空时表示成功
     */
    public static Map<Object, String> sendConfirm(List<Long> adjConfirmPersonIds) {
        AdjApprovalDomainService adjApprovalDomainService = DomainFactory.getInstance(AdjApprovalDomainService.class);
        // Same flow as repeatSendConfirm, but it invokes donothing_sendconfirm; an empty map means
        // every record passed.
        QFilter filter = new QFilter("id", "in", adjConfirmPersonIds);
        DynamicObject[] confirmDataArray = adjApprovalDomainService.queryConfirmPerson("content,confirmtpl,msgtpl,buttonselect", filter.toArray());
        OperateOption operateOption = createOperation();
        OperationServiceImpl opImpl = new OperationServiceImpl();
        OperationResult operationResult = opImpl.localInvokeOperation("donothing_sendconfirm", confirmDataArray, operateOption);
        return dealOperationResult(operationResult);
    }

    /**
     * 提交离线确认
     *
     * @param adjConfirmPersonIds 确认记录主表ids
     * @return 离线确认记录id
     */
    public static List<Long> submitOfflineConfirm(List<Long> adjConfirmPersonIds, List<Map<String, Object>> attachments) {
        return DomainFactory.getInstance(AdjApprovalApplicationService.class).submitOfflineConfirm(adjConfirmPersonIds, attachments);
    }

    /**
     * 获取确认记录预览参数
     *
     * @param adjConfirmPersonIds 确认记录主表ids
     * @return key：确认记录主表id
     * <br/>value：预览参数 map
     */
    public static Map<Long, Map<String, Object>> queryAdjConfirmPreviewParam(List<Long> adjConfirmPersonIds, Map<String, Object> parameterMap) {
        return DomainFactory.getInstance(AdjApprovalApplicationService.class).queryAdjConfirmPreviewParam(adjConfirmPersonIds);
    }

    /**
     * 新增业务数据定调薪确认记录主表
     *
     * @param param 确认记录主表数据
     * @return 新增业务数据是否成功
     */
    public static Map<String, Object> addNewAdjConfirmPerson(Map<String, Object> param) {
        // Save errors are logged and rethrown through getErrorMessage, so callers get a
        // KDBizException carrying the localized unknown-error text with the original message
        // filled in.
        try {
            DecAdjRecordServiceHelper helper = new DecAdjRecordServiceHelper();
            return helper.saveDecAdjConfirm(param);
        } catch (Exception ex) {
            LOGGER.info("error :", ex);
            throw getErrorMessage(ex);
        }
    }

    /**
     * 更新业务数据定调薪确认记录主表
     *
     * @param param 确认记录主表数据
     * @return 更新业务数据是否成功
     */
    public static Map<String, Object> updateAdjConfirmPerson(Map<String, Object> param) {
        try {
            return new DecAdjRecordServiceHelper().updateDecAdjConfirm(param);
        } catch (Exception ex) {
            LOGGER.info("error :", ex);
            throw getErrorMessage(ex);
        }
    }

    /**
     * Fills the original exception message into the localized template's {0} slot and keeps the
     * exception as the cause.
     */
    private static KDBizException getErrorMessage(Exception ex) {
        String errorMsg = ResManager.loadKDString("未知异常,请查看日志。{0}",
                "DecAdjRecordSpiServiceImpl_0", "swc-hcdm-business",
            ex.getMessage());
        return new KDBizException(ex, new ErrorCode("", errorMsg));
    }

    /**
     * Builds a fresh option set for each call, with ishasright, skipCheckDataPermission and
     * skipCheckSpecialDataPermission all set to "true" for the local operation.
     */
    private static OperateOption createOperation() {
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("ishasright", "true");
        operateOption.setVariableValue("skipCheckDataPermission", "true");
        operateOption.setVariableValue("skipCheckSpecialDataPermission", "true");
        return operateOption;
    }

    /**
     * A null or successful result yields an empty map. Otherwise each error or validation entry is
     * keyed by its primary key value, and when one record has several messages only the last one
     * read is kept.
     */
    private static Map<Object, String> dealOperationResult(OperationResult operationResult) {
        Map<Object, String> errorMessage = new HashMap<>(16);
        if (operationResult != null && !operationResult.isSuccess()) {
            List<IOperateInfo> allErrorOrValidateInfo = operationResult.getAllErrorOrValidateInfo();

            for (IOperateInfo iOperateInfo : allErrorOrValidateInfo) {
                Object pkValue = iOperateInfo.getPkValue();
                String message = iOperateInfo.getMessage();
                errorMessage.put(pkValue, message);
            }
        }
        return errorMessage;
    }

    /**
     * Reads the distributeCache field of PrintServiceImp by reflection; a lookup failure is logged
     * and rethrown as a KDBizException.
     */
    private static void preCacheService(Object printId) {
        DistributeSessionlessCache cache = null;
        try {
            Field distributeCache = PrintServiceImp.class.getDeclaredField("distributeCache");
            ReflectionUtils.makeAccessible(distributeCache);
            cache = (DistributeSessionlessCache)distributeCache.get(PrintServiceImp.class);
        } catch (Exception e) {
            LOGGER.error(e);
            throw new KDBizException(e, new ErrorCode("", e.getMessage()));
        }
        // If the cache and the bos_cloudprinter record are both found, stores "true" under
        // PrintServiceId plus the printer's service id and logs the stored value. For example,
        // service id 42 gives PrintServiceId:42. Otherwise nothing is written.
        if (cache != null) {
            DynamicObject result = BusinessDataServiceHelper.loadSingle(printId, "bos_cloudprinter", "id,serviceid");
            if (result != null) {
                long serviceId = result.getLong("serviceid.id");
                String cacheKey = "PrintServiceId:" + serviceId;
                cache.put(cacheKey, "true");
                LOGGER.info(MessageFormat.format("flag key = {0},value = {1}", cacheKey, cache.get(cacheKey)));
            }
        }
    }

}
