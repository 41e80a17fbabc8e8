/*
 * Turns salary decision and adjustment records into payroll retro events. For each record with a
 * known salary file it builds one parameter map and resolves a retro reason through the rule
 * engine. It then sends all maps in one call to HSASPayrollServiceHelper.createRetroEvent. Retro
 * reasons are cached for the call in a map keyed by adjustment reason id and org number, so each
 * distinct pair reaches the rule engine once. Duplicate file and start date pairs produce one
 * event.
 */
package kd.swc.hcdm.business.domain.decadjrecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sdk.swc.hsas.business.helper.HSASPayrollServiceHelper;
import kd.swc.hsbp.common.util.SWCArrayUtils;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCObjectUtils;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 定调薪记录 回溯事件处理
 */
public class DecAdjRecordBacktrackService {


    private static Log logger = LogFactory.getLog(DecAdjRecordBacktrackService.class);

    /**
     * 规则引擎 - 场景号
     */
    private static final String SCENE_NUMBER = "SCENE_GET_RESTROREASON";

    /**
     * 推送回溯事件
     *
     * @param decAdfRecords
     * @param salaryFileMap
     */
    public void createRetroEvent(DynamicObject[] decAdfRecords, Map<Long, DynamicObject> salaryFileMap) {

        // Null or empty input sends nothing.
        if (SWCArrayUtils.isEmpty(decAdfRecords)) {
            return;
        }
        // The reason cache lives only for this call and is shared by every record in it.
        Map<String, Long> retroReasonMap = new HashMap<>(16);
        Set<String> existsKeys = new HashSet<>(decAdfRecords.length);
        List<Map<String, Object>> paramList = new ArrayList<>(decAdfRecords.length);
        for (DynamicObject decAdfRecord : decAdfRecords) {
            // salaryFileMap is looked up by the record's own id; records without an entry are
            // skipped.
            DynamicObject salaryFile = salaryFileMap.get(decAdfRecord.getLong("id"));
            if (SWCObjectUtils.isEmpty(salaryFile)) {
                continue;
            }
            //同一档案，同一调薪日期只推送一条回溯事件
            String bizKey = getUniqueKey(decAdfRecord, salaryFile);
            if (existsKeys.contains(bizKey)) {
                continue;
            }
            // The key is marked before the reason is resolved. If this record's reason fails,
            // later records with the same file and date are still skipped.
            existsKeys.add(bizKey);

            Map<String, Object> param = new HashMap<>(16);
            // Each event gets its own random unionId.
            param.put("unionId", UUID.randomUUID().toString());
            param.put("salaryFileId", salaryFile.getLong("id"));
            //回溯日期为调薪日期
            param.put("retroDate", SWCDateTimeUtils.format(decAdfRecord.getDate("startdate"), "yyyy-MM-dd"));
            //回溯原因id
            Long retroReasonId = getRetroReason(retroReasonMap, decAdfRecord, salaryFile);
            // A null or -1 id means no usable retro reason, so the record produces no event.
            if (null == retroReasonId || -1L == retroReasonId) {
                logger.info("Fail to obtain the restro reason");
                continue;
            }
            param.put("retroReasonId", retroReasonId);
            paramList.add(param);
        }
        // If every record was skipped, payroll is not called at all.
        if (CollectionUtils.isEmpty(paramList)) {
            logger.info("All data fail to obtain the restro reason, please check the rule of scene has been created.");
            return;
        }
        //推事件
        HSASPayrollServiceHelper.createRetroEvent(paramList);
    }

    private String getUniqueKey(DynamicObject decAdfRecord, DynamicObject salaryFile) {
        // File id, an underscore, then the start date in SWCDateTimeUtils' default format, so
        // records on one file and one date share a key.
        return salaryFile.getLong("id") + "_" + SWCDateTimeUtils.format(decAdfRecord.getDate("startdate"));
    }

    @Deprecated
    public Long getRetroReason(Map<String, Long> retroReasonMap, DynamicObject decAdjRecord) {
        return 0L;
    }

    /**
     * 回溯原因 =  f（调薪原因，组织）
     *
     * @param retroReasonMap
     * @param decAdjRecord
     * @param salaryFile
     * @return
     */
    public Long getRetroReason(Map<String, Long> retroReasonMap, DynamicObject decAdjRecord, DynamicObject salaryFile) {

        // The org number is both part of the cache key and the rule engine's buNumber, so one
        // adjustment reason can resolve to different retro reasons per org.
        String orgNumber = salaryFile.getString("org.number");
        String key = getRetroReasonMapKey(decAdjRecord, orgNumber);
        Long retroReasonId = retroReasonMap.get(key);
        // Only a missing entry triggers the engine; any cached value, -1 included, is reused.
        if (null == retroReasonId) {
            //1.构造规则引擎入参
            Map<String, Object> requestMap = new HashMap<>(16);
            requestMap.put("cloudId", "/U+QDTL900//");
            requestMap.put("bizApp", "hsas");
            requestMap.put("sceneNumber", SCENE_NUMBER);
            requestMap.put("buNumber", orgNumber);
            //输入参数
            Map<String, Object> inputParam = new HashMap<>(16);
            // The whole adjustment reason object is passed as the single input, under
            // hsbs_salaryadjustrsn.
            inputParam.put("hsbs_salaryadjustrsn", decAdjRecord.getDynamicObject("salaryadjustrsn"));
            requestMap.put("inputParams", inputParam);
            //2.调用规则引擎
            DecAdjRecordHelper.callRuleEngine(key, requestMap, retroReasonMap);
            //规则引擎调用后的结果写入缓存
            retroReasonId = retroReasonMap.get(key);
            retroReasonMap.put(key, retroReasonId);
        }
        // Null when the engine left no entry for the key; createRetroEvent treats that as failure.
        return retroReasonId;
    }

    private String getRetroReasonMapKey(DynamicObject decAdjRecord, String orgNumber) {
        // For example, reason id 12 and org number A01 give 12_A01.
        return decAdjRecord.getLong("salaryadjustrsn.id") + "_" + orgNumber;
    }

}
