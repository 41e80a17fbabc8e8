/*
 * Runs one pass of the apply-bill sync job. It reads every sync record whose status is '1' or '2'
 * and groups the record ids by type-sync config id. It then looks up each config's plugin class
 * name and passes each group to that plugin's executeBatchSync. The plugin's results are written
 * back onto the same records as success or failure, together with the error text, modifier, modify
 * time and trace id. A group whose plugin fails with anything other than ClassNotFoundException is
 * only logged, so its records keep a pending status and are read again on the next pass.
 */
package kd.swc.hcdm.business.domain.apprbillsyncrecord;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.sdk.swc.hcdm.common.api.IApplyBillSyncRecordService;
import kd.sdk.swc.hcdm.common.dto.applybillsyncrecord.ApplyBillSyncResult;
import kd.sdk.swc.hcdm.common.enums.ApplyBillSyncStatusEnum;
import kd.swc.hcdm.business.application.helper.HCDMDbHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 申请单下推
 */
public class ApplyBillSyncRecordService {
    private static final Log logger = LogFactory.getLog(ApplyBillSyncRecordService.class);
    private static final SWCDataServiceHelper CONFIG_SERVICE = new SWCDataServiceHelper("hcdm_apptypesyncconfig");
    private static final SWCDataServiceHelper APP_BILL_SYNC_RECORD_SERVICE = new SWCDataServiceHelper("hcdm_appbillsyncrecord");

    /**
     * An empty grouping means there are no pending records, so no config lookup or plugin call
     * happens.
     */
    public static void applyBillSyncRecordSync(){
        Map<Long, List<Long>> dataBatchByGroup = getDataBatchByGroup();
        if (CollectionUtils.isEmpty(dataBatchByGroup)){
            return;
        }
        doSync(dataBatchByGroup);
    }

    public static Map<Long, List<Long>> getDataBatchByGroup(){
        // The pending statuses are the literal codes '1' and '2'. Ids are appended as rows arrive,
        // so within each group they keep fbillid descending order.
        String sql = "select fid,fapptypesyncconfigid from t_hcdm_appbillsyncrecord where fsyncstatus in ('1','2') order by fbillid desc";
        Map<Long, List<Long>> groupMap = new HashMap<>(16);
        try(DataSet dataSet = HCDMDbHelper.queryDataSet(sql, new Object[0])){
            while (dataSet.hasNext()){
                Row next = dataSet.next();
                Long appTypeSyncConfigId = next.getLong("fapptypesyncconfigid");
                Long id = next.getLong("fid");
                // Each config id gathers all of its pending records, so a single plugin call
                // covers all of them.
                List<Long> list = groupMap.computeIfAbsent(appTypeSyncConfigId, value -> new ArrayList<>(10));
                list.add(id);
            }
        }
        return groupMap;
    }

    public static void doSync(Map<Long, List<Long>> groupMap){
        if(CollectionUtils.isEmpty(groupMap)){
            return;
        }
        // Plugin names are loaded once for all config ids, before the loop, not once per group.
        Map<Long,String> pluginsMap = getPluginMap(groupMap);
        for(Map.Entry<Long, List<Long>> entry:groupMap.entrySet()){
            String plugin = pluginsMap.get(entry.getKey());
            // Groups whose config is not found, or whose config has no plugin, are skipped and
            // their records stay pending.
            if(SWCStringUtils.isNotEmpty(plugin)){
                try {
                    logger.info(ResManager.loadKDString("开始执行下推插件{0}",
                                    "ApplyBillSyncRecordService_1", "swc-hcdm-business", plugin));
                    // The plugin must be a class with a public no-arg constructor that implements
                    // IApplyBillSyncRecordService. A new instance is created for each group.
                    IApplyBillSyncRecordService applyBillSyncRecordService =
                            (IApplyBillSyncRecordService) Class.forName(plugin).newInstance();
                    List<ApplyBillSyncResult> applyBillSyncResults = applyBillSyncRecordService.executeBatchSync(entry.getValue());
                    // This map is built only for logging. When two results share a unique code,
                    // the first one is kept.
                    Map<String, Boolean> resMap = applyBillSyncResults.stream().collect(Collectors.toMap(res -> res.getUniqueCode(), res -> res.isSuccess(), (k1, k2) -> k1));
                    logger.info(ResManager.loadKDString("下推结果{0}",
                            "ApplyBillSyncRecordService_0", "swc-hcdm-business", resMap));
                    logger.debug(ResManager.loadKDString("下推结果{0}",
                            "ApplyBillSyncRecordService_0", "swc-hcdm-business", JSON.toJSONString(applyBillSyncResults)));
                    saveApplyBillSyncResult(applyBillSyncResults, groupMap.get(entry.getKey()));
                    logger.info(ResManager.loadKDString("结束执行下推插件{0}",
                                    "ApplyBillSyncRecordService_2", "swc-hcdm-business",plugin));
                } catch (ClassNotFoundException ext) {
                    logger.error(ext);
                    // An unknown plugin class stops the whole pass, and groups not yet reached in
                    // the HashMap iteration are not processed in this run.
                    throw new KDBizException(ResManager.loadKDString("申请单类型下推配置插件异常{0}",
                            "ApplyBillSyncRecordServiceHelper_0", "swc-hcdm-business", plugin));
                } catch (Exception ext){
                    // Any other failure is logged and the loop moves on to the next group. This
                    // group's records are updated only if the write-back had already run.
                    logger.error(ext);
                }
            }
        }
    }

    private static Map<Long, String> getPluginMap(Map<Long, List<Long>> groupMap) {
        if (CollectionUtils.isEmpty(groupMap)) {
            return Collections.emptyMap();
        }
        Set<Long> appTypeSyncConfigIds = groupMap.keySet();
        QFilter filter = new QFilter("id", "in", appTypeSyncConfigIds);
        // Only id and plugin are loaded, and only for the configs that pending records refer to.
        DynamicObject[] dys = CONFIG_SERVICE.load("id,plugin,", new QFilter[]{filter});
        Map<Long, String> pluginsMap = Arrays.stream(dys).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getString("plugin"), (k1, k2) -> k1));
        return pluginsMap;
    }

    private static void saveApplyBillSyncResult(List<ApplyBillSyncResult> applyBillSyncResults, List<Long> recordIds) {
        if (CollectionUtils.isEmpty(recordIds)) {
            return;
        }

        DynamicObject[] dynamicObjects = APP_BILL_SYNC_RECORD_SERVICE.loadDynamicObjectArray(recordIds.toArray());
        // Results are matched to records by record id. If a plugin returns several results for one
        // record, the first one wins.
        Map<Long, ApplyBillSyncResult> syncResultMap = applyBillSyncResults.stream().collect(Collectors.toMap(ApplyBillSyncResult::getRecordId, confirmData -> confirmData,
                (first, second) -> first));
        for (DynamicObject dy : dynamicObjects) {
            Long id = dy.getLong("id");
            ApplyBillSyncResult result = syncResultMap.get(id);
            // Every record in the group gets a new status. A record the plugin returned no result
            // for is marked failed with a default message instead of being left pending.
            if (result != null) {
                if (result.isSuccess()) {
                    dy.set("syncstatus", ApplyBillSyncStatusEnum.SUCCESS.getCode());
                } else {
                    dy.set("syncstatus", ApplyBillSyncStatusEnum.FAILED.getCode());
                }
                dy.set("errormsg", result.getMessage());
            } else {
                // 默认改为失败
                dy.set("syncstatus", ApplyBillSyncStatusEnum.FAILED.getCode());
                dy.set("errormsg", ResManager.loadKDString("下推错误", "ApplyBillSyncRecordServiceHelper_1", "swc-hcdm-business"));
            }
            // The audit fields come from the current request context, that is, whoever is running
            // this pass.
            dy.set("modifier", RequestContext.get().getCurrUserId());
            dy.set("modifytime", new Date());
            dy.set("traceid", RequestContext.get().getTraceId());
        }
        APP_BILL_SYNC_RECORD_SERVICE.update(dynamicObjects);
    }
}
