/*
 * Builds, matches and revokes salary adjustment files ("hcdm_adjfileinfo") from a verification
 * bill during coordination. matchExistBizObject finds current files bound to the bill's
 * employee-position relation, falls back to its assignment, and lets the supplied matcher narrow
 * the hits. saveBizObject reloads the bill, validates it and checks the version-cover rule against
 * existing files. It then turns the bill into one save request and runs it in a new transaction,
 * calling the context's handlers before, at the start of, at the end of and after that
 * transaction. revoke abandons an employee's current files once a done bill is withdrawn, and
 * every public method reports through a map whose "success" key callers must read.
 */
package kd.swc.hcdm.business.domain.coordination;

import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.coordination.api.ext.CoordBizOldMatcher;
import kd.hr.hbp.business.coordination.api.ext.CoordBizSaveHandler;
import kd.hr.hbp.business.coordination.model.CoordBizContext;
import kd.hr.hbp.business.coordination.model.VerifBillDealResultEnum;
import kd.hr.hbp.business.coordination.model.VerifBillDealWayEnum;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.swc.hcdm.business.domain.applybill.helper.FetchDataConfigHelper;
import kd.swc.hcdm.business.domain.salaryadjfile.AdjFileInfoServiceHelper;
import kd.swc.hcdm.business.domain.salaryadjfile.dao.AdjFileChangeEnum;
import kd.swc.hsbp.business.servicehelper.SWCEntityServiceHelper;
import kd.swc.hsbp.common.history.model.SWCHisBaseConstants;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCMServiceUtils;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 功能描述:调薪档案协同构建保存
 *
 */
public class AdjFileCoordServiceHelper {
    /**
     * Property paths read from the verification bill in saveBizObject: the two primary flags and
     * the two rules that decide whether a non-primary assignment or employee-position relation
     * gets a file at all.
     */
    private static final String EMP_POS_ORG_REL_PRIMARY = "coordruleparam.isprimary_c";
    private static final String ASSIGNMENT_PRIMARY = "coordruleparam.isprimary_b";
    private static final String UN_PRI_ASSIGN_RULE = "unpriassignrule_r22";
    private static final String UN_PRI_EMP_POS_RULE = "unpriempposrule_r22";
    private static final Log logger = LogFactory.getLog(AdjFileCoordServiceHelper.class);

    /**
     * 根据核定单匹配已有的调薪档案
     *
     * @param verifBill 核定单
     * @return 按实体标识分组的匹配结果
     */
    public static Map<String, List<DynamicObject>> matchExistBizObject(DynamicObject verifBill, CoordBizOldMatcher matcher, Map<String, List<String>> propsOfEntity) {
        // The empposorgrel lookup wins whenever it returns anything; only an empty result triggers
        // the assignment lookup, which also applies matcher.decorateFilters. When both are empty
        // the map comes back with no entry at all rather than an empty list, so callers must treat
        // a missing "hcdm_adjfileinfo" key as no match.
        logger.info("entry matchExistBizObject ~");
        Map<String, List<DynamicObject>> result = Maps.newHashMapWithExpectedSize(16);
        //按基础分录标识匹配
        DynamicObject[] adjFiles = matchBoIdFileByEmpPosOrgRelId(verifBill);
        if (ArrayUtils.isEmpty(adjFiles)) {
            logger.info("matchExistBizObject match file by assignmentId");
            //按任职经历标识匹配
            adjFiles = matchFileByAssignmentId(verifBill, matcher);
        }
        if (ArrayUtils.isEmpty(adjFiles)) {
            logger.info("matchExistBizObject is empty");
            return result;
        }
        logger.info("matchExistBizObject size {}", adjFiles.length);
        // The matcher receives the raw candidates and its output is stored unchanged, so it alone
        // decides which files count as already existing.
        List<DynamicObject> match = matcher.match(adjFiles, verifBill);
        result.put("hcdm_adjfileinfo", match);
        return result;
    }

    public static Map<String, Object> revoke(DynamicObject verifBill) {
        // "success" starts true, so a null bill, a bill that is not done or an unsupported change
        // event all report success without touching any file.
        Map<String, Object> result = Maps.newHashMapWithExpectedSize(16);
        result.put("success", true);
        if (verifBill == null) {
            return result;
        }
        long revokedBillId = verifBill.getLong("revokedbillid");
        // A nonzero revokedbillid means this bill withdraws an earlier one; the earlier bill is
        // loaded from the same entity, and every later check and the employee lookup use it
        // instead.
        if (revokedBillId != 0L) {
            verifBill = new HRBaseServiceHelper(verifBill.getDataEntityType().getName()).loadOne(revokedBillId);
        }
        if (verifBill == null || !VerifBillDealResultEnum.DONE.getValue().equals(verifBill.getString("dealresult"))) {
            return result;
        }
        // Only bills whose change event id is 1010 go on to abandon files; any other event returns
        // with success still true plus a message.
        if (verifBill.getLong("coordruleparam.chgevent_z.id") != 1010L) {
            result.put("success", TRUE);
            result.put("message", ResManager.loadKDString("只支持首次入职撤回。", "AdjFileCoordServiceHelper_15", "swc-hcdm-business"));
            return result;
        }
        DynamicObject employee = verifBill.getDynamicObject("coordruleparam.employee");
        long employeeBoId = employee.getLong("id");
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_adjfileinfo");
        // 查询当前员工最新版本且档案状态不为E的调薪档案boid
        DynamicObject[] adjfileinfos = serviceHelper.queryOriginalArray("boid,id", new QFilter[]{
                new QFilter("employee.id", "=", employeeBoId),
                new QFilter("iscurrentversion", "=", "1"),
                new QFilter("filestatus", "!=", "E")
        });
        // boid, not id, is collected, so abandonAdjFile receives file identities rather than
        // version rows; an empty list is passed on when the employee has no matching file.
        List<Long> revokeFileIds = Arrays.stream(adjfileinfos).map(ele -> ele.getLong("boid")).collect(Collectors.toList());
        AdjFileInfoServiceHelper adjFileInfoService = new AdjFileInfoServiceHelper();
        Map<String, Object> returnMap = adjFileInfoService.abandonAdjFile(revokeFileIds);
        logger.info("[returnMap={}],adjFileInfoService.abandonAdjFile ", returnMap);
        // A failed call as a whole gives the generic retry message. On success each entry of
        // "data" is checked and the messages of all failed entries are joined without separators,
        // so one failed entry among several turns the whole result false.
        if ((Boolean) returnMap.get("success")) {
            ArrayList<Map<String, Object>> resultList = (ArrayList<Map<String, Object>>) returnMap.get("data");
            StringBuilder stringBuilder = new StringBuilder();
            for (Map<String, Object> retData : resultList) {
                if (!(Boolean) retData.get("success")) {
                    stringBuilder.append(retData.get("message"));
                }
            }
            if (HRStringUtils.isNotEmpty(stringBuilder.toString())) {
                result.put("success", FALSE);
                result.put("message", stringBuilder.toString());
            }
        } else {
            result.put("success", FALSE);
            result.put("message", ResManager.loadKDString("接口调用异常,请重试。", "AdjFileCoordServiceHelper_1", "swc-hcdm-business"));
        }
        return result;
    }

    /**
     * 保存
     *
     * @param verifBill 当前核定单
     * @return {@link Map}
     */
    public static Map<String, Object> saveBizObject(DynamicObject verifBill, CoordBizContext context) {
        logger.info("begin saveBizObject~");
        Map<String, Object> result = new HashMap<>(16);
        // result starts false, so every early return below that does not set success reports
        // failure.
        result.put("success", FALSE);
        try {
            // 取最新的核定单
            verifBill = new HRBaseServiceHelper(verifBill.getDataEntityType().getName()).loadOne(verifBill.getLong("id"));
            // 核定单数据校验,必填值
            if (!validateVerifBill(verifBill, result)) {
                return result;
            }
            String unPriassignRule = verifBill.getString(UN_PRI_ASSIGN_RULE);
            Boolean isAssignmentPrimary = verifBill.getBoolean(ASSIGNMENT_PRIMARY);
            Boolean isEmpPosOrgRelPrimary = verifBill.getBoolean(EMP_POS_ORG_REL_PRIMARY);
            String unPriEmpPosRule = verifBill.getString(UN_PRI_EMP_POS_RULE);
            // A non-primary assignment is skipped with success and nothing saved when its rule is
            // blank or "2"; only another non-blank rule value lets it continue. The next check
            // applies the same logic to the employee-position relation.
            if (!isAssignmentPrimary && (StringUtils.isBlank(unPriassignRule) || (StringUtils.isNotBlank(unPriassignRule) && "2".equals(unPriassignRule)))) {
                result.put("success", TRUE);
                return result;
            }

            if (!isEmpPosOrgRelPrimary && (StringUtils.isBlank(unPriEmpPosRule) || (StringUtils.isNotBlank(unPriEmpPosRule) && "2".equals(unPriEmpPosRule)))) {
                result.put("success", TRUE);
                return result;
            }
            // 根据核定单,获取所有需要保存的业务对象
            Map<String, Map<String, Object>> paramsOfEntity = (Map<String, Map<String, Object>>) SWCMServiceUtils.
                    invokeSWCService("hpdi", "HpdiEmployeeCoordSubService", "resolveVerifBillToMap", new Object[]{verifBill});
            Map<String, Object> extraParam = paramsOfEntity.get("hcdm_extraparam");
            // 判断当前核定单是否可更新
            if (!isCanFileVersionCover(verifBill, result, extraParam)) {
                return result;
            }
            // The save request always carries exactly one record, which is why the response is
            // read from data index 0 below.
            Map<String, Object> paramMap = assembleParam(verifBill);
            List<Map<String, Object>> dataList = new ArrayList<>(10);
            dataList.add(paramMap);
            Map<String, Object> saveParam = new HashMap<>(16);
            saveParam.put("data", dataList);
            String fileOperate = verifBill.getString("fileoperate_r22");
            // 建失效档案时,需要特殊处理标记
            if (StringUtils.isNotBlank(fileOperate) && "1".equals(fileOperate)) {
                saveParam.put("_isunabledeal", TRUE);
            }
            saveParam.put("ischeck", FALSE);
            // BEFORE_OPERATE handlers run outside the transaction; the first one reporting success
            // false stops the save and its message is returned. A result without a success key
            // counts as passed.
            List<CoordBizSaveHandler> coordBizHandlers = context.handlersOf(CoordBizContext.CoordBizStage.BEFORE_OPERATE);
            Map<String, Object> res;
            if (!CollectionUtils.isEmpty(coordBizHandlers)) {
                for (CoordBizSaveHandler coordBizHandler : coordBizHandlers) {
                    res = coordBizHandler.handle(null, paramsOfEntity, verifBill, context);
                    if (!MapUtils.getBooleanValue(res, "success", true)) {
                        result.put("success", FALSE);
                        result.put("message", res.get("message"));
                        return result;
                    }
                }
            }
            logger.info("first invoke saveAdjFile [saveParam={}]", saveParam);
            // requiresNew opens a separate transaction, so the file save, the BEGIN and END
            // handlers and unableAdjFile commit or roll back together, apart from the caller's
            // transaction.
            TXHandle txHandle = TX.requiresNew("AdjFileCoordServiceHelper.saveBizObject");
            try {
                // BEGIN_OPERATE handlers throw on failure, which lands in the catch below and
                // leads to a rollback.
                executeCoordBizHandlers(context, paramsOfEntity, verifBill, CoordBizContext.CoordBizStage.BEGIN_OPERATE);
                // Extra fields are merged after the BEGIN handlers run, so whatever the handlers
                // left in paramsOfEntity's "hcdm_adjfileinfo" entry is what gets merged; keys
                // already set by assembleParam are kept.
                addExtField(paramsOfEntity.get("hcdm_adjfileinfo"), paramMap);
                AdjFileInfoServiceHelper adjFileInfoService = new AdjFileInfoServiceHelper();
                String dealWay = verifBill.getString("dealway");
                // A manually dealt bill saves under the current user's data permissions; any other
                // deal way sets every flag to skip permission checks.
                if (VerifBillDealWayEnum.MANUAL_DEAL.getValue().equals(dealWay)) {
                    saveParam.put("scene", "PERMISSION");
                    saveParam.put("PERM_SAVEOP_NEEDCHECKPERM", "true");
                    saveParam.put("ishasright", "false");
                    saveParam.put("skipCheckDataPermission", "false");
                    saveParam.put("skipCheckSpecialDataPermission", "false");
                } else {
                    saveParam.put("PERM_SAVEOP_NEEDCHECKPERM", "false");
                    saveParam.put("ishasright", "true");
                    saveParam.put("skipCheckDataPermission", "true");
                    saveParam.put("skipCheckSpecialDataPermission", "true");
                }
                saveParam.put("isFromCoord", "true");
                saveParam.put("verifBillId", verifBill.getString("id"));
                Map<String, Object> returnMap = adjFileInfoService.saveAdjFile(saveParam);
                logger.info("adjFileInfoService.saveAdjFile [returnMap={}] ", returnMap);
                // The outer success only means the service was reached; the operation's own
                // success, message, file boid and optype come from the single data entry.
                if ((Boolean) returnMap.get("success")) {
                    HashMap<String, Object> retData = (HashMap<String, Object>) ((ArrayList<?>) returnMap.get("data")).get(0);
                    Boolean opIssuccess = (Boolean) retData.get("success");
                    Long adjFileBoid = (Long) retData.get("adjfile");
                    result.put("success", opIssuccess);
                    result.put("message", retData.get("message"));
                    String optype = (String) retData.get("optype");
                    logger.info("[unPriassignRule={}],[adjFileBoid ={}] before unableAndNewAdjFile", unPriassignRule, adjFileBoid);
                    // The file is ended only when the save succeeded, its optype is CAN_CHANGE and
                    // the bill asks for an ended file; unableAdjFile then overwrites success and
                    // message with its own result.
                    if (opIssuccess && AdjFileChangeEnum.CAN_CHANGE.getOpType().equals(optype) &&
                            StringUtils.isNotBlank(fileOperate) && "1".equals(fileOperate)) {
                        unableAdjFile(verifBill, result, adjFileInfoService, adjFileBoid);
                    }
                    // END_OPERATE handlers run only when everything so far succeeded, still inside
                    // the transaction, so a failure there throws and rolls back the save.
                    if ((Boolean) result.get("success")) {
                        executeCoordBizHandlers(context, paramsOfEntity, verifBill, CoordBizContext.CoordBizStage.END_OPERATE);
                    }
                } else {
                    result.put("success", FALSE);
                    result.put("message", ResManager.loadKDString("接口调用异常,请重试。", "AdjFileCoordServiceHelper_1", "swc-hcdm-business"));
                }
                logger.info("adjFileInfoService.saveAdjFile commit");
                // commit runs only without an exception and while success is still true; the
                // finally block marks a rollback whenever success ended false, including a save
                // that returned an error, and always closes the handle.
                if ((Boolean) result.get("success")) {
                    txHandle.commit();
                }
            } catch (Exception ex) {
                result.put("success", FALSE);
                result.put("message", ResManager.loadKDString("确认生效失败,详情请查看日志。",
                        "AdjFileCoordServiceHelper_0", "swc-hcdm-business"));
                logger.error("adjFileInfoService.saveAdjFile error: ", ex);
            } finally {
                if (!(Boolean) result.get("success")) {
                    txHandle.markRollback();
                    logger.info("adjFileInfoService.saveAdjFile success is false {}",
                            String.valueOf(result.get("message")));
                }
                txHandle.close();
            }

            // AFTER_OPERATE handlers run once the transaction is closed, so they cannot undo it
            // and never change success. Their messages, or the message of an exception that stops
            // the loop, are appended to the save message with trailing commas.
            coordBizHandlers = context.handlersOf(CoordBizContext.CoordBizStage.AFTER_OPERATE);
            StringBuilder handleMsg = new StringBuilder();
            handleMsg.append(result.get("message"));
            if (!CollectionUtils.isEmpty(coordBizHandlers)) {
                try {
                    for (CoordBizSaveHandler coordBizHandler : coordBizHandlers) {
                        res = coordBizHandler.handle(null, paramsOfEntity, verifBill, context);
                        String message = (String) res.get("message");
                        if (message != null) {
                            handleMsg.append(message).append(',');
                        }
                    }
                } catch (Exception ex) {
                    if (ex.getMessage() != null) {
                        handleMsg.append(ex.getMessage()).append(',');
                    }
                    logger.error("coordBizHandler.handle error: ", ex);
                }
            }
            result.put("message", handleMsg.toString());

            logger.info("adjFileInfoService.saveAdjFile [result={}]", result);
        } catch (Exception ex) {
            // Any exception outside the transaction block, such as from the service lookup, the
            // version check or the BEFORE handlers, becomes a failure message carrying the request
            // trace id.
            logger.error("Error occurs when saveBizObject", ex);
            result.put("success", FALSE);
            result.put("message", ResManager.loadKDString("执行档案保存报错：（traceId:{0}）{1}", "AdjFileCoordServiceHelper_19", "swc-hsas-business", RequestContext.get().getTraceId(), ex.getMessage()));
        }
        // A successful result is returned without a message, so handler messages collected on
        // success are dropped.
        if ((Boolean) result.get("success")) {
            result.remove("message");
        }
        logger.info("end saveBizObject~");
        return result;
    }

    /**
     * 能否更新版本档案
     *
     * @param verifBill 核定单
     * @param result    结果
     * @return {@link Boolean}
     */
    private static boolean isCanFileVersionCover(DynamicObject verifBill, Map<String, Object> result, Map<String, Object> extraParam) {
        // Existing files are current, valid versions in status A to D for the same employee,
        // assignment, organization and country as the bill.
        List<QFilter> filterList = new ArrayList<>(10);
        // 查询是否有生效中和变更中等状态的调薪档案 hcdm_adjfileinfo
        filterList.add(new QFilter("filestatus", "in", Lists.newArrayList("A", "B", "C", "D")));
        filterList.add(new QFilter("employee.id", "=", verifBill.getLong("coordruleparam.employee.id")));
        filterList.add(new QFilter("assignment.id", "=", verifBill.getLong("coordruleparam.assignment.id")));
        filterList.add(new QFilter("org.id", "=", verifBill.getLong("org_r21.id")));
        filterList.add(new QFilter("country.id", "=", verifBill.getLong("country_r21.id")));
        filterList.add(new QFilter("iscurrentversion", "=", "1"));
        filterList.add(new QFilter("datastatus", "in", SWCHisBaseConstants.getValidStatus()));
        DynamicObject[] oldBoFiles = queryAdjFile(filterList);
        DynamicObject[] oldDynObjs = new DynamicObject[]{};
        // All versions of the found files are loaded ordered by bsed descending, so element 0
        // holds the latest effective date.
        if (!ArrayUtils.isEmpty(oldBoFiles)) {
            Set<Long> ids = Arrays.stream(oldBoFiles).map(dy -> dy.getLong("id")).collect(Collectors.toSet());
            oldDynObjs = queryAdjFile(Lists.newArrayList(new QFilter("boid", "in", ids)));
        }
        if (ArrayUtils.isNotEmpty(oldDynObjs)) {
            logger.info("oldDynObjs [size={}]", oldDynObjs.length);
            // 统一比较生效日期，按版本覆盖方式判断是否允许覆盖档案中的最新版本
            verifBill.getBoolean("assignment.isprimary");
            // 取到最新版本
            Date maxBsed = oldDynObjs[0].getDate("bsed");
            Date currentBsed = verifBill.getDate("bsed_r21");
            // The cover type defaults to "1" when the extra parameters lack it. Type "0" needs the
            // bill's date strictly later than the latest version, while type "1" only rejects an
            // earlier date, so equal dates pass under "1" and fail under "0". Any other value
            // allows every date.
            String versionCoverType = MapUtils.getString(extraParam, "versioncovertype", "1");
            logger.info("[maxBsed={}],[currentBsed={}],[versionCoverType={}] isCanFileVersionCover", maxBsed, currentBsed, versionCoverType);
            if ("0".equals(versionCoverType) && !currentBsed.after(maxBsed)) {
                result.put("success", FALSE);
                result.put("message", ResManager.loadKDString("生效日期早于等于档案最新版本生效日期（{0}），不允许覆盖。",
                        "AdjFileCoordServiceHelper_14", "swc-hcdm-business", HRDateTimeUtils.formatDate(maxBsed)));
                return false;
            } else if ("1".equals(versionCoverType) && currentBsed.before(maxBsed)) {
                result.put("success", FALSE);
                result.put("message", ResManager.loadKDString("生效日期早于档案最新版本生效日期（{0}），不允许覆盖。",
                        "AdjFileCoordServiceHelper_13", "swc-hcdm-business", HRDateTimeUtils.formatDate(maxBsed)));
                return false;
            }
        } else {
            // With no existing file, a bill that asks for an ended file is refused; any other bill
            // may go on to create a new file.
            String fileOperate = verifBill.getString("fileoperate_r22");
            if (StringUtils.isNotBlank(fileOperate) && "1".equals(fileOperate)) {
                result.put("success", FALSE);
                result.put("message", ResManager.loadKDString("不允许新增失效的档案。",
                        "AdjFileCoordServiceHelper_18", "swc-hcdm-business"));
                return false;
            }
        }
        return true;
    }

    /**
     * Copies fields from the resolved adjustment-file parameters into paramMap without replacing
     * keys it already has. Each value is converted by its property type on "hcdm_adjfileinfo": a
     * single base-data reference becomes its id, and a multi base-data value becomes the list of
     * fbasedataid_id from its collection under the same key. Anything else, including unknown
     * fields, is copied unchanged, and a null or empty source leaves paramMap as it is.
     */
    private static void addExtField(Map<String, Object> adjFileParam, Map<String, Object> paramMap) {
        if (MapUtils.isEmpty(adjFileParam)) {
            return;
        }
        for (Map.Entry<String, Object> entry : adjFileParam.entrySet()) {
            if (paramMap.containsKey(entry.getKey())) {
                continue;
            }
            String key = entry.getKey();
            Object value = entry.getValue();
            Object property = FetchDataConfigHelper.checkFieldType("hcdm_adjfileinfo", key);
            if (!ObjectUtils.isEmpty(property) &&
                    property instanceof BasedataProp && value instanceof DynamicObject) {
                paramMap.put(key, ((DynamicObject) value).get("id"));
            } else if (!ObjectUtils.isEmpty(property) &&
                    property instanceof MulBasedataProp && value instanceof DynamicObject) {
                List<Object> mulBaseDataid = ((DynamicObject) value).getDynamicObjectCollection(entry.getKey()).stream().
                        map(obj -> obj.getLong("fbasedataid_id")).
                        collect(Collectors.toList());
                paramMap.put(key, mulBaseDataid);
            } else {
                paramMap.put(key, value);
            }
        }
    }

    /**
     * Runs the stage's handlers in order and turns the first result with success false into a
     * KDBizException carrying its message, so callers inside the transaction roll back; a result
     * without a success key counts as passed.
     */
    private static void executeCoordBizHandlers(CoordBizContext context, Map<String, Map<String, Object>> paramsOfEntity,
                                                DynamicObject verifBill, CoordBizContext.CoordBizStage stage) {
        List<CoordBizSaveHandler> coordBizHandlers = context.handlersOf(stage);
        Map<String, Object> res;
        if (!CollectionUtils.isEmpty(coordBizHandlers)) {
            for (CoordBizSaveHandler coordBizHandler : coordBizHandlers) {
                res = coordBizHandler.handle(null, paramsOfEntity, verifBill, context);
                if (!MapUtils.getBooleanValue(res, "success", true)) {
                    throw new KDBizException(res.get("message").toString());
                }
            }
        }
    }

    /**
     * The assignment id serves both as the assignment and, as a string, as _uniquecode.
     * Organization, country, scheme, structure, department and group come from the _r21 fields
     * that validateVerifBill requires. Creator and modifier are the current user, and the record
     * is sent as audited.
     */
    private static Map<String, Object> assembleParam(DynamicObject verifBill) {
        Map<String, Object> paramMap = new HashMap<>(16);
        // _uniquecode
        long assignmentId = verifBill.getLong("assignment.id");
        paramMap.put("_uniquecode", String.valueOf(assignmentId));
        paramMap.put("org", verifBill.getLong("org_r21.id"));
        paramMap.put("country", verifBill.getLong("country_r21.id"));
        paramMap.put("stdscm", verifBill.getLong("stdscm_r21.id"));
        paramMap.put("salarystructure", verifBill.getLong("salarystructure_r21.id"));
        paramMap.put("manageadminorg", verifBill.getLong("manageadminorg_r21.id"));
        paramMap.put("empgroup", verifBill.getLong("empgroup_r21.id"));
        paramMap.put("bsed", verifBill.getDate("bsed_r21"));
        paramMap.put("employee", verifBill.getLong("coordruleparam.employee.id"));
        paramMap.put("assignment", assignmentId);
        paramMap.put("empposorgrel", verifBill.getLong("empposorgrel.id"));
        paramMap.put("adminorg", verifBill.getLong("empposorgrel.adminorg.id"));
        paramMap.put("position", verifBill.getLong("empposorgrel.position.id"));
        paramMap.put("job", verifBill.get("empposorgrel.job.id"));
        paramMap.put("creator", RequestContext.get().getCurrUserId());
        paramMap.put("modifier", RequestContext.get().getCurrUserId());
        paramMap.put("_isaudit", true);
        paramMap.put("datasource", "8");
        // An empty bsled_r21 is replaced by SWCDateTimeUtils.getMaxBsled(), so the file stays
        // open-ended unless the bill sets an end date.
        Date bsled = verifBill.getDate("bsled_r21") == null ? SWCDateTimeUtils.getMaxBsled() : verifBill.getDate("bsled_r21");
        paramMap.put("bsled", bsled);
        return paramMap;
    }

    /**
     * Ends the newly saved file by sending its boid with bsled equal to the bill's bsed, so the
     * file's validity closes at its own start date; resolveMap then copies the service result into
     * result.
     */
    private static void unableAdjFile(DynamicObject verifBill, Map<String, Object> result, AdjFileInfoServiceHelper adjFileInfoService, Long adjFileBoid) {
        Date bsed = verifBill.getDate("bsed_r21");
        Map<String, Object> unableMap = new HashMap<>(2);
        List<Map<String, Object>> data = new ArrayList<>(10);
        Map<String, Object> fileMap = new HashMap<>(2);
        fileMap.put("adjfile", adjFileBoid);
        fileMap.put("bsled", bsed);
        data.add(fileMap);
        unableMap.put("data", data);
        logger.info("[unableMap={}] before adjFileInfoService.unableAdjFile", unableMap);
        Map<String, Object> unableRetMap = adjFileInfoService.unableAdjFile(unableMap);

        logger.info("[unableRetMap={}] after adjFileInfoService.unableAdjFile ", unableRetMap);
        resolveMap(unableRetMap, result);

    }

    /**
     * Only the first data entry is read, matching the single file sent; a failed call yields the
     * generic retry message.
     */
    private static void resolveMap(Map<String, Object> returnMap, Map<String, Object> result) {
        if ((Boolean) returnMap.get("success")) {
            HashMap<String, Object> retData = (HashMap<String, Object>) ((ArrayList<?>) returnMap.get("data")).get(0);
            result.put("success", retData.get("success"));
            result.put("message", retData.get("message"));
        } else {
            result.put("success", FALSE);
            result.put("message", ResManager.loadKDString("接口调用异常,请重试。", "AdjFileCoordServiceHelper_1", "swc-hcdm-business"));
        }
    }

    /**
     * 核定单数据校验
     *
     * @param verifBill 核定单
     */
    private static Boolean validateVerifBill(DynamicObject verifBill, Map<String, Object> result) {
        // Checks the bill and then its required fields in a fixed order and stops at the first
        // empty one, writing only a message; success stays as the caller set it, which is false in
        // saveBizObject.
        if (ObjectUtils.isEmpty(verifBill)) {
            result.put("message", ResManager.loadKDString("核定单为空，请调整。", "AdjFileCoordServiceHelper_2", "swc-hcdm-business"));
            return FALSE;
        }
        if (ObjectUtils.isEmpty(verifBill.get("org_r21"))) {
            result.put("message", ResManager.loadKDString("薪酬管理组织为空，请调整。", "AdjFileCoordServiceHelper_3", "swc-hcdm-business"));
            return FALSE;
        }
        if (ObjectUtils.isEmpty(verifBill.get("country_r21"))) {
            result.put("message", ResManager.loadKDString("薪酬管理属地为空，请调整。", "AdjFileCoordServiceHelper_4", "swc-hcdm-business"));
            return FALSE;
        }
        if (ObjectUtils.isEmpty(verifBill.get("stdscm_r21"))) {
            result.put("message", ResManager.loadKDString("薪酬体系为空，请调整。", "AdjFileCoordServiceHelper_5", "swc-hcdm-business"));
            return FALSE;
        }
        if (ObjectUtils.isEmpty(verifBill.get("salarystructure_r21"))) {
            result.put("message", ResManager.loadKDString("薪酬结构为空，请调整。", "AdjFileCoordServiceHelper_6", "swc-hcdm-business"));
            return FALSE;
        }
        if (ObjectUtils.isEmpty(verifBill.get("manageadminorg_r21"))) {
            result.put("message", ResManager.loadKDString("管理部门为空，请调整。", "AdjFileCoordServiceHelper_7", "swc-hcdm-business"));
            return FALSE;
        }
        if (ObjectUtils.isEmpty(verifBill.get("empgroup_r21"))) {
            result.put("message", ResManager.loadKDString("定调薪档案分组为空，请调整。", "AdjFileCoordServiceHelper_8", "swc-hcdm-business"));
            return FALSE;
        }
        if (ObjectUtils.isEmpty(verifBill.get("bsed_r21"))) {
            result.put("message", ResManager.loadKDString("生效日期为空，请调整。", "AdjFileCoordServiceHelper_9", "swc-hcdm-business"));
            return FALSE;
        }
        return TRUE;
    }

    /**
     * Returns raw rows with the listed columns ordered by bsed descending, which
     * isCanFileVersionCover relies on to read the newest version first.
     */
    private static DynamicObject[] queryAdjFile(List<QFilter> qfilterList) {
        HRBaseServiceHelper fileService = new HRBaseServiceHelper("hcdm_adjfileinfo");
        return fileService.queryOriginalArray(
                "id,number,boid,assignment.isprimary,status,datastatus,org.id,country.id,bsed,bsled",
                qfilterList.toArray(new QFilter[]{}),
                "bsed desc");
    }

    /**
     * Loads enabled, current files in status C bound to the bill's employee-position relation,
     * newest bsed first.
     */
    private static DynamicObject[] matchBoIdFileByEmpPosOrgRelId(DynamicObject verifBill) {
        logger.info("matchExistBizObject match file by empposorgrel");
        long empPosOrgRelId = verifBill.getLong("empposorgrel.id");
        // A bill without a relation yields an empty array, so matchExistBizObject falls back to
        // the assignment match.
        if (0L == empPosOrgRelId) {
            return new DynamicObject[]{};
        }
        ArrayList<QFilter> qFilters = Lists.newArrayList(
                new QFilter("empposorgrel.id", "=", empPosOrgRelId),
                new QFilter("enable", "=", "1"),
                new QFilter("filestatus", "=", "C"),
                new QFilter("iscurrentversion", "=", "1"));
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_adjfileinfo");
        return serviceHelper.load(SWCEntityServiceHelper.getSelectProperties("hcdm_adjfileinfo"),
                qFilters.toArray(new QFilter[]{}), "bsed desc");
    }

    private static DynamicObject[] matchFileByAssignmentId(DynamicObject verifBill, CoordBizOldMatcher matcher) {
        long employeeBoId = verifBill.getLong("coordruleparam.employee.id");
        DynamicObject assignment = verifBill.getDynamicObject("assignment");
        // Both an employee id and an assignment are required; otherwise nothing is matched.
        if (employeeBoId != 0L && null != assignment) {
            boolean isPrimaryEmpPos = verifBill.getBoolean("coordruleparam.isprimary_c");
            List<QFilter> qFilterList = new ArrayList<QFilter>(10);
            qFilterList.add(new QFilter("employee.id", "=", employeeBoId));
            qFilterList.add(new QFilter("filestatus", "=", "C"));
            qFilterList.add(new QFilter("iscurrentversion", "=", "1"));
            qFilterList.add(new QFilter("enable", "=", "1"));
            qFilterList.add(new QFilter("datastatus", "in", SWCHisBaseConstants.getValidStatus()));
            qFilterList.add(new QFilter("assignment.id", "=", assignment.getLong("id")));
            //根据其他过滤条件decorateFilters
            matcher.decorateFilters(qFilterList, verifBill);
            logger.info("[qFilterList={}] matchExistBizObject", qFilterList.toString());
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_adjfileinfo");
            DynamicObject[] adjFiles = serviceHelper.load(SWCEntityServiceHelper.getSelectProperties("hcdm_adjfileinfo"),
                    qFilterList.toArray(new QFilter[]{}), "bsed desc");
            if (ArrayUtils.isEmpty(adjFiles)) {
                return new DynamicObject[]{};
            }
            // The second step looks for non-current, valid, enabled versions in status C whose
            // boid is among the ids from the first step and whose relation's primary flag equals
            // the bill's isprimary_c. These versions, not the current ones, are returned.
            Set<Long> ids = Arrays.stream(adjFiles).map(dy -> dy.getLong("id")).collect(Collectors.toSet());
            qFilterList.clear();
            qFilterList.add(new QFilter("filestatus", "=", "C"));
            qFilterList.add(new QFilter("iscurrentversion", "=", "0"));
            qFilterList.add(new QFilter("datastatus", "in", SWCHisBaseConstants.getValidStatus()));
            qFilterList.add(new QFilter("enable", "=", "1"));
            qFilterList.add(new QFilter("empposorgrel.isprimary", "=", isPrimaryEmpPos));
            qFilterList.add(new QFilter("boid", "in", ids));
            return serviceHelper.load(SWCEntityServiceHelper.getSelectProperties("hcdm_adjfileinfo"),
                    qFilterList.toArray(new QFilter[]{}), "bsed desc");
        }
        return new DynamicObject[]{};
    }
}
