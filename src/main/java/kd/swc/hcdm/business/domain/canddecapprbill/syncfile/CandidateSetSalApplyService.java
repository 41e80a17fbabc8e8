/*
 * Keeps candidate salary-setting applications ("hcdm_canddecapprbill") in step with onboarding and
 * with existing salary adjustment files. Onboarding results come in as a map from onboarding-bill
 * id to employee, assignment and empposorgrel ids. doUpdateCandidateBillAndTryAudit writes those
 * ids onto the applications, saves them in one batch and sorts them into caller-owned lists for
 * file sync and auto-audit. The confirmation-message methods build prompts for submit and
 * submit-and-effect when onboarding is not confirmed. matchAndSetExistFile turns each application
 * into match conditions, lets AdjFileInfoServiceHelper find existing adjustment files, and then
 * either returns a confirmation prompt or links the matched file.
 */
package kd.swc.hcdm.business.domain.canddecapprbill.syncfile;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.print.core.ctrl.common.util.StringUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.guava.ImmutableMapUtil;
import kd.swc.hcdm.business.domain.activity.candsetsal.CandSetSalActHelper;
import kd.swc.hcdm.business.domain.canddecapprbill.CandidateBillHelper;
import kd.swc.hcdm.business.domain.salaryadjfile.AdjFileInfoServiceHelper;
import kd.swc.hcdm.business.domain.salaryadjfile.dao.AdjFileEntity;
import kd.swc.hsbp.common.util.SWCStringUtils;

public class CandidateSetSalApplyService {

    private static final Log LOGGER = LogFactory.getLog(CandidateSetSalApplyService.class);

    /* 操作 key-名称 映射 */
    private static final Map<String, String> ERROR_MSG_KEYS = ImmutableMapUtil.of(
            "save", ResManager.loadKDString("保存", "CandidateSetSalApplyService_10", "swc-hcdm-business"),
            "submit", ResManager.loadKDString("提交", "CandidateSetSalApplyService_11", "swc-hcdm-business"),
            "submiteffect", ResManager.loadKDString("提交并生效", "CandidateSetSalApplyService_12", "swc-hcdm-business"));

    /**
     *  由id获得候选人定薪申请单
     * @param applyIds 申请单id集合
     * @return Apply 申请单
     */
    public static DynamicObject[] queryApplById(Set<Long> applyIds) {
        // Returns null rather than an empty array when no ids are given, so callers must check for
        // null before iterating.
        if (CollectionUtils.isEmpty(applyIds)) {
            return null;
        }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_canddecapprbill");
        QFilter filter = new QFilter("id", "in", applyIds);
        final DynamicObject[] applDys = serviceHelper.loadDynamicObjectArray(new QFilter[] {filter});
        return applDys;
    }

    /**
     * 查找已审核通过、已确认入职且未同步档案的单据的过滤条件
     * @return 过滤条件
     */
    public static QFilter getSyncFileFilter() {
        // Selects approved bills (billstatus C) with onboarding confirmed (synchstatus 30) whose
        // file sync flag is not yet "1"; isSyncFile checks only the first two conditions.
        QFilter filter = new QFilter("billstatus", "=", "C");
        filter.and("synchstatus", "=", "30");
        filter.and("syncfilestatus", "!=", "1");
        return filter;
    }

    /**
     * 需要同步档案的单据：同步入职状态是30-确认入职，且单据状是C-通过
     * @param applyDyn 申请单动态实体
     * @return true:需要同步档案  false:不需要同步档案
     */
    public static boolean isSyncFile(DynamicObject applyDyn) {
        String billStatus = applyDyn.getString("billstatus");
        String syncStatus = applyDyn.getString("synchstatus");
        // Both statuses must match exactly; for example, billstatus B with synchstatus 30 returns
        // false.
        if (SWCStringUtils.equals(syncStatus, "30")
                && SWCStringUtils.equals(billStatus, "C")) {
            return true;
        }
        return false;
    }

    /**
     * 处理申请单
     * @param appls 申请单集合
     * @param onbrdBillAndDepIdMap 入职单和组织分配集合
     * @param toAuditBillDys 需要自动审核的单据
     * @param toSynFileBillDys 需要同步档案的单据 --->需要满足单据状态为C-通过的前提下
     */
    public static void doUpdateCandidateBillAndTryAudit(DynamicObject[] appls, Map<Long, Map<String, Long>> onbrdBillAndDepIdMap,
                                                        List<DynamicObject> toAuditBillDys, List<DynamicObject> toSynFileBillDys) {
        if (appls == null || appls.length == 0) {
            return;
        }
        // Collects only the applications actually changed, so the single batch update at the end
        // skips untouched rows.
        List<DynamicObject> toUpdateBillDys = new ArrayList<>(10);
        // Read once before the loop, so every application in this call sees the same auto-audit
        // setting.
        boolean isCreateAuditBill = CandSetSalActHelper.isAuditPushCandSetSalBill();
        DynamicObject employeeDy;
        DynamicObject assignmentDy;
        for (DynamicObject apply : appls) {
            String synchStatus = apply.getString("synchstatus");
            String synFileStatus = apply.getString("syncfilestatus");
            String billStatus = apply.getString("billstatus");
            long onBrdInfoId = apply.getLong("onbrdinfo.id");
            long assignmentId = apply.getLong("assignment.id");

            // 找到对应的入职单
            if (!onbrdBillAndDepIdMap.containsKey(onBrdInfoId)) {
                continue;
            }

            // 已确认入职、已存在分配信息且已同步档案的单据无需更新
            if (SWCStringUtils.equals(synchStatus, "30")
                    && assignmentId != 0
                    && "1".equals(synFileStatus)) {
                continue;
            }

            // 更新入职状态和分配信息,同时如果是审核通过的单，也需要同步档案
            Map<String, Long> map = onbrdBillAndDepIdMap.get(onBrdInfoId);
            // A key present with a null or empty value means the onboarding bill has no
            // organization assignment; that case is logged and the bill is skipped, not updated.
            if(map == null || map.isEmpty()){
                LOGGER.error(String.format(Locale.ROOT, ResManager.loadKDString("入职单“%s”对应的组织分配不存在。", "CandidateSetSalApplyService_4", "swc-hcdm-business"), onBrdInfoId));
                continue;
            }

            toUpdateBillDys.add(apply);
            // Must be set before isSyncFile below, which reads synchstatus from the object; an
            // approved bill still at, say, synchstatus 10 therefore qualifies for sync in this
            // same pass.
            apply.set("synchstatus", "30");
            // Builds a reference-only employee and assignment from the ids in the map and nests
            // the employee in the assignment, so later reads of "assignment.employee.id" resolve
            // without a reload.
            employeeDy = CandidateBillHelper.generateDynamic("hrpi_employee", map.get("employee"));
            assignmentDy = CandidateBillHelper.generateDynamic("hrpi_assignment", map.get("assignment"));
            assignmentDy.set("employee", employeeDy);
            apply.set("assignment", assignmentDy);
            apply.set("empposorgrel", map.get("empposorgrel"));
            apply.set("modifytime", new Date());
            // Uses synFileStatus captured before the changes; for example, billstatus C with
            // syncfilestatus 0 is queued for sync, while syncfilestatus 1 is not queued again.
            if (isSyncFile(apply) && !"1".equals(synFileStatus)) {
                LOGGER.info("候选人定薪申请单“{0}”确认入职:{}", apply.getLong("id"));
                toSynFileBillDys.add(apply);
            }
            // 自动审核，且为待提交状态
            if (isCreateAuditBill && "A".equals(billStatus)) {
                toAuditBillDys.add(apply);
            }
        }
        // Everything is written in one update call after the loop, including bills that were only
        // queued in the output lists.
        if (!CollectionUtils.isEmpty(toUpdateBillDys)) {
            new HRBaseServiceHelper("hcdm_canddecapprbill").update(toUpdateBillDys.toArray(new DynamicObject[0]));
        }
    }

    /**
     * 不做处理，返回空集合
     * @param appls 待操作的单据集合
     * @param onbrdBillAndDepIdMap 入职单与分配单集合
     * @return set
     */
    public static Set<DynamicObject> confirmEntryToAppl(DynamicObject[] appls, Map<Long, Map<String, Long>> onbrdBillAndDepIdMap) {
        // Ignores both arguments and returns a new empty set every time.
        return new HashSet<>(0);
    }

    /**
     * 判断是否需要弹出确认入职框
     * @param operateKey 操作
     * @param apply 候选人定薪申请单
     * @return errorMsg  null:不提示  非null:提示
     */
    public static String isNeedShowEntryConfirm(String operateKey, DynamicObject apply) {
        if (apply == null) {
            return null;
        }
        String synchStatus = apply.getString("synchstatus");
        // Any value other than "30", null included, counts as not confirmed and, for an operation
        // that has a message, produces a prompt that puts the candidate's empname into the %s.
        String confirmMsg = getEntryConfirmMsg(operateKey);
        if (!StringUtil.equals("30", synchStatus) && confirmMsg != null) {
            return String.format(Locale.ROOT, confirmMsg, apply.getString("empname"));
        }
        return null;
    }

    /**
     * 获取确认入职的提示消息
     * @param operateKey 操作
     * @return str
     */
    public static String getEntryConfirmMsg(String operateKey) {
        String msg = null;
        // Only submit and submiteffect have a message; any other key leaves the result null.
        switch (operateKey) {
            case "submit":
                msg = ResManager.loadKDString("候选人“%s”还未确认入职是否提交候选人定薪申请单，是否继续？", "CandidateSetSalApplyService_0", "swc-hcdm-business");
                break;
            case "submiteffect":
                msg = ResManager.loadKDString("候选人“%s”还未确认入职是否提交并生效候选人定薪申请单，是否继续？", "CandidateSetSalApplyService_1", "swc-hcdm-business");
                break;
            default:break;
        }
        return msg;
    }

    /**
     * 查询没有确认入职的记录数目
     * @param applyIds id集合
     * @return int
     */
    public static int queryNotEntryNumByIds(Set<Long> applyIds) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_canddecapprbill");
        QFilter filter = new QFilter("id", "in", applyIds);
        // Counts only among the given ids those whose synchstatus is not 30; the result feeds the
        // count overload of getEntryConfirmMsg.
        filter.and("synchstatus", "!=", "30");
        return serviceHelper.count("hcdm_canddecapprbill", new QFilter[] {filter});
    }

    /**
     * 获取还未确认入职的提示消息
     * @param operateKey 操作
     * @param count 未确认入职的记录数
     * @return str
     */
    public static String getEntryConfirmMsg(String operateKey, int count) {
        String msg = null;
        switch (operateKey) {
            case "submit":
                // The count fills the %s; for example, count 3 with "submit" says that 3 records
                // have candidates not yet confirmed.
                msg = String.format(Locale.ROOT,
                        ResManager.loadKDString("存在%s条记录对应的候选人还未确认入职，是否提交候选人定薪申请单，是否继续？",
                                "CandidateSetSalApplyService_2", "swc-hcdm-business"),
                        count);
                break;
            case "submiteffect":
                msg = String.format(Locale.ROOT,
                        ResManager.loadKDString("存在%s条记录对应的候选人还未确认入职，是否提交并生效候选人定薪申请单，是否继续？",
                                "CandidateSetSalApplyService_3", "swc-hcdm-business"),
                        count);
                break;
            default:
                break;
        }
        return msg;
    }

    /**
     * 匹配候选人信息 + 设置候选人薪酬档案信息
     *
     * @param apply 候选人定薪申请单
     * @param onlyMatchNoSet 仅匹配不设置
     * @return 提示消息
     */
    public static Map<String, String> matchAndSetExistFile(DynamicObject apply, boolean onlyMatchNoSet, String operateKey) {
        if (apply == null) {
            return null;
        }
        // Delegates to the list overload; null is returned both when no messages come back and
        // when this application has no entry in the result.
        Map<DynamicObject, Map<String, String>> dynamicObjectMapMap = matchAndSetExistFile(Lists.newArrayList(apply),
                onlyMatchNoSet, operateKey);
        if (CollectionUtils.isEmpty(dynamicObjectMapMap)) {
            return null;
        }
        return dynamicObjectMapMap.get(apply);
    }

    /**
     * 匹配候选人信息 + 设置候选人薪酬档案信息
     *
     * @param applyDyns 候选人定薪申请单
     * @param onlyMatchNoSet 仅匹配不设置
     * @return map<申请单, 提示消息>
     */
    public static Map<DynamicObject, Map<String, String>> matchAndSetExistFile(List<DynamicObject> applyDyns, boolean onlyMatchNoSet, String operateKey) {
        if (CollectionUtils.isEmpty(applyDyns)) {
            return new HashMap<>(0);
        }
        // apply:key singlePK  value:apply
        Map<String, DynamicObject> applyDynsMap = applyDyns.stream()
                .collect(Collectors.toMap(obj -> obj.getString("id"), obj -> obj));
        // data:key  singlePK  value: cond
        List<Map<String, Object>> dataList = clearFileAndQueryFilesByKey(applyDynsMap);
        // When every application lacks org, country, assignment or effective date, there is
        // nothing to match and an empty map is returned.
        if (CollectionUtils.isEmpty(dataList)) {
            return new HashMap<>(0);
        }
        // result: adj 匹配结果
        AdjFileInfoServiceHelper helper = new AdjFileInfoServiceHelper();
        AdjFileEntity adjFileEntity = new AdjFileEntity();
        // The helper fills adjFileEntity; getUpdateAdjInfoMap is then read as _uniquecode to
        // matched file.
        helper.matchFile(dataList, adjFileEntity);
        Map<String, DynamicObject> updateAdjInfoMap = adjFileEntity.getUpdateAdjInfoMap();

        // 返回的提示信息
        Map<DynamicObject, Map<String, String>> candidateMsgMap = Maps.newHashMapWithExpectedSize(applyDyns.size());
        for (Map.Entry<String, DynamicObject> entry : updateAdjInfoMap.entrySet()) {
            final String key = entry.getKey();
            final DynamicObject applyDyn = applyDynsMap.get(key);
            // Result keys that do not correspond to an input application are ignored.
            if (applyDyn == null) {
                continue;
            }
            final String name = applyDyn.getString("empname");
            final Date decEffectDate = applyDyn.getDate("deceffectdate");
            final DynamicObject adjFileDy = entry.getValue();
            // 已提交状态的档案不关联
            if (HRStringUtils.equals("B", adjFileDy.getString("status"))) {
                LOGGER.info("关键字段{0}在生效日期{1}档案是已提交状态", key, HRInteDateTimeUtil.formatDate("hcdm_canddecapprbill",
                        "deceffectdate", decEffectDate));
                continue;
            }
            String matchFileNum = adjFileDy.getString("number");
            String applyFileNum = applyDyn.getString("adjfile.number");
            // 本来就是这个档案
            if (SWCStringUtils.equals(matchFileNum, applyFileNum)) {
                continue;
            }
            // 仅匹配
            if (onlyMatchNoSet) {
                String tips = ResManager.loadKDString("{0}已存在定调薪档案（{1}），申请单将会与之关联并在审批通过后更新档案，是否继续？",
                        "CandidateSetSalApplyService_6", "swc-hcdm-business");
                final String confirmMsg = MessageFormat.format(tips, name, matchFileNum);
                Map<String, String> confirmMsgMap = new HashMap<>(4);
                confirmMsgMap.put("confirmMsg", confirmMsg);
                candidateMsgMap.put(applyDyn, confirmMsgMap);
            } else {
                // 执行匹配 + 设置
                applyDyn.set("adjfile", adjFileDy);
            }
        }
        return candidateMsgMap;
    }


    /**
     * 构建错误消息
     *
     * @param name 姓名
     * @param empNumber 员工编号
     * @param number 档案编号
     * @param operateKey 操作
     * @return str
     */
    private static String buildErrorMsg(String name, String empNumber, String number, String operateKey) {
        // MessageFormat below fills {0} with name, {1} with empNumber and {2} with this display
        // verb.
        String operateKeyName = ERROR_MSG_KEYS.getOrDefault(operateKey, "CandidateSetSalApplyService_fallback");
        String msg = ResManager.loadKDString("{0}（{1}）：在系统中已存在该人员定调薪档案，且档案状态为【已提交】，请先审核档案或将档案回退到暂存状态，再{2}候选人定薪申请单。",
                "CandidateSetSalApplyService_7", "swc-hcdm-business");
        return MessageFormat.format(msg, name, empNumber, operateKeyName);
    }

    /**
     * 选定上, 出现了多条薪酬档案都能匹配的情况, 即档案的重复录入
     */
    private static void handleMoreBoIdFile(String key, DynamicObject applyDyn,  Map<DynamicObject, Map<String, String>> candidateMsgMap) {
        final Date decEffectDate = applyDyn.getDate("deceffectdate");
        LOGGER.info("关键字段{0}在生效日期{1}存在相同的档案", key, HRInteDateTimeUtil.formatDate("hcdm_canddecapprbill",
                "deceffectdate", decEffectDate));
        // The effective date is formatted with the bill's own field format, so the date shown
        // matches what the user sees on the form.
        final String errorMsg = MessageFormat.format(ResManager.loadKDString(
                "候选人在生效日期{0}匹配到多份相同业务主键的定调薪档案,无法关联档案，请联系管理员。",
                "CandidateSetSalApplyService_5", "swc-hcdm-business"),
                HRInteDateTimeUtil.formatDate("hcdm_canddecapprbill", "deceffectdate", decEffectDate));
        Map<String, String> errMap = new HashMap<>(4);
        // Stored under "errorMsg", apart from the "confirmMsg" key used by matchAndSetExistFile,
        // so callers can tell a blocking error from a prompt.
        errMap.put("errorMsg", errorMsg);
        candidateMsgMap.put(applyDyn, errMap);
    }

    /**
     * 候选人薪酬档案匹配规则
     *
     * @param files 候选人薪酬档案
     * @param bsed 生效日期
     * @return list
     */
    public static List<DynamicObject> matchFile(List<DynamicObject> files, Date bsed) {
        // Empty input or a null date gives a new empty list, not the argument itself.
        if (CollectionUtils.isEmpty(files) || bsed == null) {
            return Lists.newArrayListWithExpectedSize(0);
        }
        // Filters the caller's list in place and returns that same list; a file is kept only when
        // bsed <= date <= bsled. For example, a range of January 1 to December 31 keeps a June 1
        // date and drops the following January 2.
        for (Iterator<DynamicObject> iterator = files.iterator(); iterator.hasNext();) {
            DynamicObject file = iterator.next();
            final Date adjFileBsed = file.getDate("bsed");
            final Date adjFileBsled = file.getDate("bsled");
            if (bsed.compareTo(adjFileBsed) < 0 || bsed.compareTo(adjFileBsled) > 0) {
                iterator.remove();
            }
        }
        return files;
    }

    /**
     * 根据申请单生成对应的档案匹配条件
     * @param applyDynsMap 传入的申请单的信息
     * @return list
     */
    private static List<Map<String, Object>> clearFileAndQueryFilesByKey(Map<String, DynamicObject> applyDynsMap) {
        // Queries nothing itself and clears nothing; it only turns each application into a
        // condition map for AdjFileInfoServiceHelper.matchFile.
        List<Map<String, Object>> dataList = new ArrayList<>(applyDynsMap.size());
        for (Map.Entry<String, DynamicObject> entry : applyDynsMap.entrySet()) {
            final DynamicObject applyDyn = entry.getValue();
            final long orgId = applyDyn.getLong("org.id");
            final long countryId = applyDyn.getLong("country.id");
            final long assignmentId = applyDyn.getLong("assignment.id");
            final long employeeId = applyDyn.getLong("assignment.employee.id");
            final Date decEffectDate = applyDyn.getDate("deceffectdate");
            // Incomplete applications are skipped silently and so get no match result; employee id
            // is not checked and may be 0.
            if (orgId == 0 || countryId == 0 || assignmentId == 0 || null == decEffectDate) {
                continue;
            }
            final boolean isprimary = applyDyn.getBoolean("assignment.isprimary");
            Map<String, Object> map = new HashMap<>(8);
            map.put("org", orgId);
            map.put("country", countryId);
            map.put("assignment", assignmentId);
            map.put("employee", employeeId);
            map.put("bsed", decEffectDate);
            map.put("isprimary", isprimary);
            // Carries the application id string so that match results come back keyed by it.
            map.put("_uniquecode", entry.getKey());
            dataList.add(map);
        }
        return dataList;
    }

}
