/*
 * Keeps link rows in hcdm_decadjrelperchg, which tie salary adjustment records to person change
 * records, in step when adjustment records are saved or deleted. On save, processForSaveAdjRecord
 * loads the existing link rows and decides for each record whether a person change must be
 * generated, kept or released. It then releases the stale person changes, generates new ones
 * through HCDMServiceUtils, writes the returned ids into the link rows and saves them. On delete,
 * it releases any linked person change that no other adjustment record still uses and deletes the
 * link rows. Change reason ids come from a rule engine and are cached per call in a map keyed by
 * adjustment reason id and org number, where -1 means the record does not trigger a change.
 */
package kd.swc.hcdm.business.domain.decadjrecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.swc.hcdm.common.utils.HCDMServiceUtils;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCEntityServiceHelper;
import kd.swc.hsbp.common.util.SWCArrayUtils;
import kd.swc.hsbp.common.util.SWCDateUtils;
import kd.swc.hsbp.common.util.SWCObjectUtils;

import org.apache.commons.collections.CollectionUtils;

/**
 * 薪酬调整数据变更联动变动领域服务
 */
public class DecAdjRecordSegmentService {
    private static Log logger = LogFactory.getLog(DecAdjRecordSegmentService.class);
    /**
     * One shared static helper bound to hcdm_decadjrelperchg; every query, save and delete of link
     * rows goes through it.
     */
    private static SWCDataServiceHelper decAdjRelPerChgHelper = new SWCDataServiceHelper("hcdm_decadjrelperchg");

    /**
     * Scene number sent to the rule engine when resolving a change reason.
     */
    private static final String SCENE_NUMBER = "SCENE_GET_CHANGEREASON";

    /**
     * 保存薪酬调整数据变更后，创建、更新变动数据
     */
    public void processForSaveAdjRecord(DynamicObject[] decAdjRecords, Map<Long, DynamicObject> salaryFileMap) {
        if (SWCArrayUtils.isEmpty(decAdjRecords)) {
            return;
        }
        // These ids select this batch's link rows and are excluded later when checking whether
        // other records still reference a person change.
        Set<Long> adjRecordIds = Arrays.stream(decAdjRecords).map(dy -> dy.getLong("id")).collect(Collectors.toSet());
        // 查询关联记录
        QFilter filter = new QFilter("decadjrecord.id", "in",  adjRecordIds);
        DynamicObject[] relRecords = decAdjRelPerChgHelper.query(SWCEntityServiceHelper.getSelectProperties("hcdm_decadjrelperchg"), new QFilter[] {filter});
        // 调整薪酬变更联动变动表关联信息
        Map<Long, DynamicObject> relRecordMap = Arrays.stream(relRecords).collect(Collectors.toMap(dy -> dy.getLong("decadjrecord.id"), dy -> dy, (k1, k2) -> k1));
        // 已关联过的调整薪酬变更联动变动表中对应的变动人员异动ID
        Set<Long> personChangeIds = Arrays.stream(relRecords).filter(dy -> 0L != dy.getLong("personchange.id")).map(dy -> dy.getLong("personchange.id")).collect(Collectors.toSet());
        // 被其他调整薪酬变更关联过的变动人员异动ID集合
        Set<Long> existsRelPersonChangeIds = new HashSet<>(personChangeIds.size());
        // The lookup is skipped when nothing is linked; the set then stays empty, so every
        // candidate for release counts as unreferenced.
        if (!CollectionUtils.isEmpty(personChangeIds)) {
            existsRelPersonChangeIds = getExistsRelPersonChangeIds(personChangeIds, adjRecordIds);
        }
        // Per-call cache of rule results, also read by generatePersonChange, so each reason and
        // org pair reaches the engine once.
        Map<String, Long> changeReasonMap = new HashMap<>(16);
        List<DynamicObject> waitSaveRelRecords = new ArrayList<>(decAdjRecords.length);
        // 待生成变动人员异动的调整薪酬变更
        List<DynamicObject> waitGenRecords = new ArrayList<>(decAdjRecords.length);
        // 待释放的变动人员异动ID
        Set<Long> waitAbandonPerChgIds = new HashSet<>(decAdjRecords.length);
        for (DynamicObject decAdjRecord : decAdjRecords) {
            DynamicObject salaryFile = salaryFileMap.get(decAdjRecord.getLong("id"));
            DynamicObject relPerChgRecord = relRecordMap.get(decAdjRecord.getLong("id"));
            // 尚无记录，需要生成变动人员异动
            if (SWCObjectUtils.isEmpty(relPerChgRecord)) {
                // 生成空记录，保存为关联
                relPerChgRecord = decAdjRelPerChgHelper.generateEmptyDynamicObject();
                // A new link row is always saved, even when no person change is generated, so the
                // record counts as linked next time.
                relPerChgRecord.set("decadjrecord", decAdjRecord);
                relPerChgRecord.set("startdate", decAdjRecord.getDate("startdate"));
                waitSaveRelRecords.add(relPerChgRecord);
                // 变动原因ID，通过规则模型获取，-1不符合触发条件，如果触发调用生成
                if (!SWCObjectUtils.isEmpty(salaryFile)) {
                    // Only records with a salary file are sent to the rule engine; without one,
                    // the row is saved with no person change.
                    Long changeReasonId = getChangeReason(changeReasonMap, decAdjRecord, salaryFile);
                    if (-1L != changeReasonId) {
                        waitGenRecords.add(decAdjRecord);
                        // Registers the unsaved row so handleGenPersonChangeResult can set its
                        // person change before the final save; without this, a new link would stay
                        // empty.
                        relRecordMap.put(decAdjRecord.getLong("id"), relPerChgRecord);
                    }
                }
            } else {
                // 已有记录，需要判断是否修改为空，为空则需要重新生成变动人员异动
                // 变动原因ID，通过规则模型获取，-1不符合触发条件
                Long changeReasonId = getChangeReason(changeReasonMap, decAdjRecord, salaryFile);
                DynamicObject personChange = relPerChgRecord.getDynamicObject("personchange");
                // Link row exists but holds no person change: refresh the date and generate one if
                // triggered; there is nothing to release.
                if (SWCObjectUtils.isEmpty(personChange)) {
                    waitSaveRelRecords.add(relPerChgRecord);
                    relPerChgRecord.set("startdate", decAdjRecord.getDate("startdate"));
                    if (!SWCObjectUtils.isEmpty(salaryFile) && -1L != changeReasonId) {
                        waitGenRecords.add(decAdjRecord);
                    }
                } else {
                    // 更新，如果生成变动人员异动所需的字段值改变，需要清空关联字段，重新生成
                    Long personChangeId = personChange.getLong("id");
                    // 不符合变动原因触发条件的，清空关联关系，释放变动人员异动
                    if (SWCObjectUtils.isEmpty(salaryFile) || -1L == changeReasonId) {
                        // No salary file or no trigger: unlink the person change but keep the link
                        // row with the current start date.
                        relPerChgRecord.set("startdate", decAdjRecord.getDate("startdate"));
                        relPerChgRecord.set("personchange", null);
                        waitSaveRelRecords.add(relPerChgRecord);
                        // 当前已无调整薪酬变更与变动关联，则需要释放变动人员异动
                        if (!existsRelPersonChangeIds.contains(personChangeId)) {
                            // Released only when no link row outside this batch still points to
                            // it.
                            waitAbandonPerChgIds.add(personChangeId);
                        }
                    } else {
                        // 符合变动原因触发条件的，多条件判定是否需要重新生成
                        if (salaryFile.getLong("id") != personChange.getLong("salaryfile.id")
                            || changeReasonId != personChange.getLong("changereason.id")
                            || !SWCDateUtils.isEqual(decAdjRecord.getDate("startdate"), relPerChgRecord.getDate("startdate"))) {
                            // Regenerate when the salary file, the change reason or the start date
                            // differs from what is linked. For example, a start date moved from
                            // the 1st to the 15th clears the link, queues a new person change and
                            // releases the old one unless other records still use it.
                            relPerChgRecord.set("startdate", decAdjRecord.getDate("startdate"));
                            relPerChgRecord.set("personchange", null);
                            waitSaveRelRecords.add(relPerChgRecord);
                            waitGenRecords.add(decAdjRecord);
                            // 当前已无调整薪酬变更与变动关联，则需要释放变动人员异动
                            if (!existsRelPersonChangeIds.contains(personChangeId)) {
                                waitAbandonPerChgIds.add(personChangeId);
                            }
                        }
                    }
                }
            }
        }
        // 释放变动人员异动
        abandonPersonChange(waitAbandonPerChgIds);
        // 生成变动人员异动
        Map<String, Object> resultMap = generatePersonChange(waitGenRecords, salaryFileMap, changeReasonMap);
        // Order matters: stale person changes are released first, then new ones are generated, and
        // their ids are written into the in-memory link rows before the save below persists them.
        handleGenPersonChangeResult(resultMap, relRecordMap);
        // 保存数据
        decAdjRelPerChgHelper.save(waitSaveRelRecords.toArray(new DynamicObject[0]));
    }

    /**
     * 删除联动变动数据
     */
    public void processForDelAdjRecord(DynamicObject[] decAdjRecords) {
        if(SWCArrayUtils.isEmpty(decAdjRecords)) {
            return;
        }
        Set<Long> adjRecordIds = Arrays.stream(decAdjRecords).map(dy-> dy.getLong("id")).collect(Collectors.toSet());
        // 查询关联记录
        QFilter filter = new QFilter("decadjrecord.id", "in",  adjRecordIds);
        // Only id and personchange.id are needed to delete the rows and to find what to release.
        DynamicObject[] relRecords = decAdjRelPerChgHelper.query("id, personchange.id", new QFilter[] {filter});
        if (SWCArrayUtils.isEmpty(relRecords)) {
            return;
        }

        Set<Long> personChangeIds = Arrays.stream(relRecords).filter(dy -> 0L != dy.getLong("personchange.id")).map(dy -> dy.getLong("personchange.id")).collect(Collectors.toSet());
        // 如果当前需要删除的都没有关联过变动人员异动，则直接删除即可
        if (CollectionUtils.isEmpty(personChangeIds)) {
            // No person change to release, so the link rows are deleted directly.
            decAdjRelPerChgHelper.delete(relRecords);
            return;
        }
        // 已被关联的变动人员异动ID集合
        Set<Long> existsRelPersonChangeIds = getExistsRelPersonChangeIds(personChangeIds, adjRecordIds);
        if (CollectionUtils.isNotEmpty(existsRelPersonChangeIds)) {
            // Drops ids still used by other records' link rows. For example, person change 9
            // linked by record 1 (being deleted) and record 3 is kept, and only orphaned ids are
            // released.
            personChangeIds.removeAll(existsRelPersonChangeIds);
        }
        // 释放变动人员异动
        abandonPersonChange(personChangeIds);
        // 删除关联记录
        decAdjRelPerChgHelper.delete(relRecords);
    }

    /**
     * 获取仍被其他调整薪酬变更关联的变动人员异动ID
     */
    private Set<Long> getExistsRelPersonChangeIds(Set<Long> personChangeIds, Set<Long> recordIds) {
        QFilter filter = new QFilter("personchange.id", "in", personChangeIds);
        // Excluding the batch's own rows makes a person change referenced only by the records
        // being processed count as unreferenced.
        filter.and("decadjrecord.id", "not in", recordIds);
        DynamicObject[] decAdjRecords = decAdjRelPerChgHelper.query("id, personchange.id", new QFilter[] {filter});
        return Arrays.stream(decAdjRecords).map(dy -> dy.getLong("personchange.id")).collect(Collectors.toSet());
    }

    /**
     * 生成变动人员异动
     */
    private Map<String, Object> generatePersonChange(List<DynamicObject> waitGenRecords,
                                                     Map<Long, DynamicObject> salaryFileMap,
                                                     Map<String, Long> changeReasonMap) {
        Map<String, Object> resultMap = null;
        logger.info("kd.swc.hcdm.business.domain.decadjrecord.DecAdjRecordSegmentService.generatePersonChange generatePersonChange size:{}",
            waitGenRecords.size());
        // Returns null on empty input; handleGenPersonChangeResult treats null as nothing to
        // attach.
        if (CollectionUtils.isEmpty(waitGenRecords)) {
            return resultMap;
        }
        List<Map<String, Object>> params = new ArrayList<>(waitGenRecords.size());
        for (DynamicObject decAdjRecord : waitGenRecords) {
            DynamicObject salaryFile = salaryFileMap.get(decAdjRecord.getLong("id"));
            // Normally served from the cache filled during the save loop, so no second engine call
            // is made.
            Long changeReasonId = getChangeReason(changeReasonMap, decAdjRecord, salaryFile);
            Map<String, Object> param = new HashMap<>(16);
            // The record id is passed through so each result can be matched back to its link row.
            param.put("decAdjRecordId", decAdjRecord.getLong("id"));
            param.put("salaryFileId", salaryFile.getLong("id"));
            param.put("changeReasonId", changeReasonId);
            param.put("changeDate", decAdjRecord.getDate("startdate"));
            param.put("source", "0");
            params.add(param);
        }
        // The returned map is read by handleGenPersonChangeResult under the key "result".
        resultMap = HCDMServiceUtils.genPersonChange(params);
        return resultMap;
    }

    /**
     * 释放变动人员异动
     */
    private void abandonPersonChange(Set<Long> personChangeIds) {
        if (CollectionUtils.isEmpty(personChangeIds)) {
            return;
        }
        List<Map<String, Object>> params = new ArrayList<>(personChangeIds.size());
        for (Long personChangeId : personChangeIds) {
            Map<String, Object> param = new HashMap<>(16);
            // Each release request carries just the person change id under "personChange".
            param.put("personChange", personChangeId);
            params.add(param);
        }
        HCDMServiceUtils.abandonPersonChange(params);
    }

    /**
     * 处理生成变动人员异动的结果，将生成的变动人员异动记录关联至合适的联动变动表中
     */
    private void handleGenPersonChangeResult(Map<String, Object> resultMap,
                                             Map<Long, DynamicObject> relRecordMap) {
        if (null == resultMap || resultMap.isEmpty()) {
            return;
        }
        // Expects a list of maps, each with "personChange" and "decAdjRecordId" entries; the cast
        // is unchecked.
        List<Map<String, Object>> result = (List<Map<String, Object>>)resultMap.get("result");
        if (CollectionUtils.isNotEmpty(result)) {
            for (Map<String, Object> map : result) {
                Long personChangeId = (Long)map.get("personChange");
                Long decAdjRecordId = (Long)map.get("decAdjRecordId");
                DynamicObject relRecord = relRecordMap.get(decAdjRecordId);
                // Results whose record id has no link row in the map are ignored.
                if (!SWCObjectUtils.isEmpty(relRecord)) {
                    // Only changes the in-memory row; the caller's save persists it.
                    relRecord.set("personchange", personChangeId);
                }
            }
        }
    }

    /**
     * 组装变动原因Map Key
     */
    private String getChangeReasonMapKey(DynamicObject decAdjRecord, String orgNumber) {
        // For example, adjustment reason id 5 and org number "A" give the key "5_A", so records
        // sharing both share one rule result.
        return decAdjRecord.getLong("salaryadjustrsn.id") + "_" + orgNumber;
    }

    /**
     * 获取变动原因ID，缓存中不存在时调用规则引擎获取，-1则不符合触发条件
     */
    public Long getChangeReason(Map<String, Long> changeReasonMap, DynamicObject decAdjRecord, DynamicObject salaryFile) {
        // A missing salary file is treated as no trigger, so callers may pass null.
        if (salaryFile == null) {
            return -1L;
        }
        String orgNumber = salaryFile.getString("org.number");
        String key = getChangeReasonMapKey(decAdjRecord, orgNumber);
        // A cache hit avoids a rule engine call, and this includes a cached -1.
        Long changeReasonId = changeReasonMap.get(key);
        if (null == changeReasonId) {
            Map<String, Object> requestMap = new HashMap<>(16);
            requestMap.put("cloudId", "/U+QDTL900//");
            requestMap.put("bizApp", "hsas");
            requestMap.put("sceneNumber", SCENE_NUMBER);
            // The salary file's org number is sent as the business unit, which is why it is part
            // of the cache key.
            requestMap.put("buNumber", orgNumber);
            Map<String, Object> inputParam = new HashMap<>(16);
            inputParam.put("hsbs_salaryadjustrsn", decAdjRecord.getDynamicObject("salaryadjustrsn"));
            requestMap.put("inputParams", inputParam);

            // The result is read back from the map under the same key, so null is returned if
            // nothing was stored for it.
            DecAdjRecordHelper.callRuleEngine(key, requestMap, changeReasonMap);
            changeReasonId = changeReasonMap.get(key);
        }
        return changeReasonId;
    }
}
