/*
 * Connects salary-adjustment files (entity FORM_ID) to the certificate platform through
 * SWCCertCommonHelper, always passing the same APP_ID and FORM_ID pair. One path recalculates
 * occupancy: file boids or employee ids are turned into global person ids, persons with a current
 * file in status C go to updateCert and all other input persons go to releaseCert. A second path
 * runs before an operation: getCertCheckResult drops resigned files, maps files to persons, calls
 * verifyCert and builds a CertCheckResult with per-file messages. verifyExistFileNew turns that
 * result into view notifications, and verifyExistFileWithMsgMap turns it into a map. All members
 * are static and no state is kept between calls.
 */
package kd.swc.hcdm.business.domain.salaryadjfile;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.bussiness.cert.HRCertCommonHelper;
import kd.hr.hbp.bussiness.cert.HRCertNoticeTypeEnum;
import kd.hr.hbp.bussiness.cert.HRCertPromptInfoTypeEnum;
import kd.hr.hbp.common.util.DomainFactory;
import kd.swc.hcdm.business.domain.adjapplication.service.AdjFileApplicationService;
import kd.swc.hcdm.business.domain.salaryadjfile.dao.GlobalPersonResult;
import kd.swc.hcdm.common.enums.AdjFileCertSceneEnum;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCCertCommonHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCShowFormServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.ListUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * @description 调薪档案-共享服务，证书管理-公共helper
 */
public class AdjFileCertCommonHelper {

    private static final Log LOGGER = LogFactory.getLog(AdjFileCertCommonHelper.class);

    /**
     * Passed as the first argument to every SWCCertCommonHelper call, always paired with FORM_ID.
     */
    private static final String APP_ID = "0VO5EV13=I9W";

    /**
     * Used both as the entity queried for adjustment files and as the form key sent to the
     * certificate calls, so changing it affects both.
     */
    private static final String FORM_ID = "hcdm_adjfileinfo";

    /**
     * 调用证书平台接口，返回校验结果
     *
     * @param personIndexIds 人员索引list
     */
    public static Map<String, Object> verifyCertForApply(List<Long> personIndexIds) {
        // Delegates directly; callers read the keys result, datas and msg from the returned map.
        return SWCCertCommonHelper.verifyCertForApply(APP_ID, FORM_ID, personIndexIds);
    }

    /**
     * Splits the given person ids into successList and failList using one verifyCertForApply call.
     * It returns them together with the platform's msg map and that map's message entry.
     */
    public static Map<String, Object> verifyCertByGlobalPersonIds(List<Long> globalPersonIds) {
        Set<Long> successList = new HashSet<>(16);
        Set<Long> failList = new HashSet<>(16);
        // Removes duplicates before the call, e.g. [1,1,2] becomes {1,2}.
        Set<Long> requireList = new HashSet<>(globalPersonIds);
        LOGGER.info("AdjFileCertCommonHelper requireList: {}", requireList);
        // 提交校验证书
        Map<String, Object> resultUsable = verifyCertForApply(new ArrayList<>(requireList));
        // The cast unboxes to a primitive boolean, so a missing result key would throw
        // NullPointerException.
        boolean result = (boolean) resultUsable.get("result");
        if (result) {
            // When result is true, every requested id counts as a success.
            successList.addAll(requireList);
        } else {
            // Otherwise datas holds the failing ids, e.g. required {1,2,3} with datas [2] gives
            // fail {2} and success {1,3}.
            List<Long> noCerts = (List<Long>) resultUsable.get("datas");
            failList.addAll(noCerts);
            List<Long> hsaDetail = ListUtils.removeAll(requireList, noCerts);
            successList.addAll(hsaDetail);
        }
        Map<String, Object> resultMap = new HashMap<>(2);
        resultMap.put("successList", successList);
        resultMap.put("failList", failList);

        LOGGER.info("AdjFileCertCommonHelper resultUsable: {}", resultUsable);
        // The message entry is copied to the top level, and the whole msg map is also kept under
        // msg.
        Map<String, String> checkCountMap = (Map<String, String>) resultUsable.get("msg");
        resultMap.put("message", checkCountMap.get("message"));

        resultMap.put("msg", resultUsable.get("msg"));
        return resultMap;
    }

    /**
     * @param employeeIds 员工Id
     * @description 根据员工档案计算人员是否占岗
     */
    public static void calPersonCertByEmployeeId(List<Long> employeeIds) {

        // Resolves employee ids to global person ids through hsbs_employee, limited by
        // addHisCurrFilter to current history records, then recomputes occupancy for those
        // persons.
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hsbs_employee");
        QFilter idFilter = new QFilter("id", QCP.in, employeeIds);
        BaseDataHisHelper.addHisCurrFilter(idFilter);

        // 查询人员信息
        DynamicObjectCollection persons = serviceHelper.queryOriginalCollection("globalperson.id", new QFilter[]{idFilter});
        // Employees without a current record are left out, so their persons are neither occupied
        // nor released here.
        List<Long> pIds = persons.stream().map(dy -> dy.getLong("globalperson.id")).collect(Collectors.toList());

        // 计算人员是否需要占岗
        calPersonCertByIndexId(pIds);

    }

    /**
     *
     * @param fileIds 档案Id Bo
     */
    public static void calPersonCertByFileId(List<Long> fileIds) {
        // 查询调薪档案信息
        SWCDataServiceHelper helper = new SWCDataServiceHelper(FORM_ID);
        // Filters on boid rather than id, so callers pass business-object ids, and
        // addHisCurrFilter keeps only the current record of each.
        QFilter filter = new QFilter("boid", QCP.in, fileIds);
        BaseDataHisHelper.addHisCurrFilter(filter);
        DynamicObject[] salaryFiles = helper.queryOriginalArray("employee.id", new QFilter[]{filter});
        // An employee with several files yields repeated ids; they are passed on unchanged, and
        // the later in-filter query absorbs them.
        List<Long> employeeIds = (List<Long>) Arrays.stream(salaryFiles).map(dy -> dy.getLong("employee.id"))
            .collect(Collectors.toList());

        // 计算人员是否占岗
        calPersonCertByEmployeeId(employeeIds);
    }

    /**
     * 统计需要占用的调薪档案并更新
     * <p>
     * 综合考虑【规则一+规则二】
     * 规则一为：按照人员收集调薪档案，判断如果这个人的档案全都不需要占岗，则不占岗。
     * 规则二为：按照档案业务状态过滤，如果业务状态为非【已生效】，不占岗。
     * </p>
     *
     * @param personIndexIds 人员Id
     */
    public static void calPersonCertByIndexId(List<Long> personIndexIds) {
        // Returns one row per qualifying file: current version, filestatus C, and person among the
        // given ids.
        DynamicObjectCollection sinSurFileDys = getNeedCertByFileType(personIndexIds);

        // 当前调薪档案列表存在的人Id
        Set<Long> requireCertSinSurIds = sinSurFileDys.stream()
            .map(dy -> dy.getLong("employee.globalperson.id"))
            .collect(Collectors.toSet());

        // 调用占岗算法
        SWCCertCommonHelper.updateCert(APP_ID, FORM_ID, new ArrayList<>(requireCertSinSurIds));

        // 将传进来的人减去需要占岗的人则为需要释放的人
        List<Long> releaseDelIds = ListUtils.removeAll(personIndexIds, requireCertSinSurIds);
        // Persons to release are the input minus those still occupying, e.g. input [1,2,3] with
        // occupying {1,3} releases [2]. Duplicates in the input stay duplicated here, and
        // updateCert always runs before releaseCert.
        SWCCertCommonHelper.releaseCert(APP_ID, FORM_ID, releaseDelIds);

    }

    /**
     * <p>
     * 综合考虑【规则一+规则二】
     * 规则一为：按照人员收集调薪档案，判断如果这个人的档案全都不需要占岗，则不占岗。
     * 规则二为：按照档案业务状态过滤，如果业务状态为非【已生效】，不占岗。
     * </p>
     *
     * @param personindexids 人员Id
     * @return 返回需要占用的调薪档案
     */
    private static DynamicObjectCollection getNeedCertByFileType(List<Long> personindexids) {
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(FORM_ID);
        QFilter personFilter = new QFilter("employee.globalperson.id", QCP.in, personindexids);
        QFilter statusFilter = new QFilter("filestatus", QCP.equals, "C");// 已生效
        QFilter isVersionFilter = new QFilter("iscurrentversion", QCP.equals, Boolean.TRUE);// 当前版本
        // The three filters are combined with AND. Only the person id is selected, so a person
        // with several matching files gives repeated rows, which the caller collapses into a Set.
        QFilter[] params = new QFilter[]{personFilter, statusFilter, isVersionFilter};
        // 根据人员的调薪档案信息，过滤人员；
        return serviceHelper.queryOriginalCollection("employee.globalperson.id", params);
    }


    /**
     * 根据占岗结果，判断页面是否可以操作，若否则提示警告、错误提示
     *
     * @param view 页面View
     * @return boolean true-可以操作，false-不可操作
     */
    public static boolean verifyCertCount(IFormView view) {
        // Only infoType from this platform-level count state decides the return value.
        Map<String, String> resultMap = SWCCertCommonHelper.verifyCertCount(APP_ID, FORM_ID);
        String infoType = resultMap.get("infoType");

        IFormView mainView = view.getMainView();
        // Falls back to the current view when there is no main view, so the tip always has a view
        // to appear on.
        mainView = ObjectUtils.isEmpty(mainView) ? view : mainView;
        // The tip is raised and sent through sendFormAction before infoType is examined, so it
        // happens on both the true and the false path.
        SWCCertCommonHelper.showWarningOrErrorTip(APP_ID, FORM_ID, mainView);
        view.sendFormAction(mainView);
        // Only FORBIDDEN blocks; any other infoType returns true.
        if (SWCStringUtils.equals(infoType, HRCertPromptInfoTypeEnum.FORBIDDEN.getName())) {
            return false;
        }
        return true;
    }

    /**
     * 判断是否存在对应档案的人员已占岗
     *
     * @param fileIds 调薪档案ID集合
     * @param view    页面View
     * @param sceneEnum 证书场景
     * @return true-禁止操作，false-可以操作
     */
    public static boolean verifyExistFileNew(List<Long> fileIds, IFormView view, AdjFileCertSceneEnum sceneEnum) {
        // A null result covers empty input, all files resigned, or a check that neither forbids
        // nor reports EXCEED; in all these cases the operation may go on.
        CertCheckResult certCheckResult = getCertCheckResult(fileIds, sceneEnum);
        if (certCheckResult == null) {
            return false;
        }
        Map<Long, String> fileIdToFileMsgMap = certCheckResult.getFileIdToFileMsgMap();
        if (fileIdToFileMsgMap == null) {
            fileIdToFileMsgMap = new HashMap<>(16);
        }
        // The number of distinct messages decides the display. One message becomes an error
        // notification; several become an operation-result form titled with the scene's operation
        // name. E.g. three files with two different texts give the result form with two rows.
        List<String> messages = new ArrayList<>(fileIdToFileMsgMap.values()).stream().distinct().collect(Collectors.toList());
        if (messages.size() == 1) {
            view.showErrorNotification(messages.get(0));
            return true;
        } else if (messages.size() > 1) {
            String title = ResManager.loadKDString("{0}失败", "ApplyBillPersonHelper_1", "swc-hcdm-business",sceneEnum.getOpName().loadKDString());
            FormShowParameter parameters = SWCShowFormServiceHelper.getOperationResultParameter(sceneEnum.getOpName().loadKDString(), title, messages);
            view.showForm(parameters);
            return true;
        }

        // Reached only when there are no per-file messages. The summary and the detail list are
        // joined, and the span gives the name list a bordered scroll box.
        String nameSpanBefore = "<span style=\"margin-top: 4px;padding: 4px;height: 100px;border: solid 1px #e5e5e5;overflow: auto;\">";
        String nameSpanAfter = "</span>";
        String finalMsg = "";
        if (StringUtils.isNotBlank(certCheckResult.getMsgStr())) {
            finalMsg = finalMsg + certCheckResult.getMsgStr();
        }
        if (StringUtils.isNotBlank(certCheckResult.getDetailMsg())) {
            finalMsg = finalMsg + nameSpanBefore + certCheckResult.getDetailMsg() + nameSpanAfter;
        }
        //超编时返回超编禁止弹窗，否则返回缺编提示弹窗
        if(HRCertPromptInfoTypeEnum.EXCEED.getName().equalsIgnoreCase(certCheckResult.getInfoType())){
            String noticeType = HRCertNoticeTypeEnum.EXCEED.getName();
            IFormView mainView = view.getMainView();
            if(mainView == null){
                mainView = view;
            }
            mainView.showForm(HRCertCommonHelper.getFormShowParameter(noticeType, null, finalMsg));
            view.sendFormAction(mainView);
            return false;
        }else {
            String noticeType = HRCertNoticeTypeEnum.ENCODE.getName();
            view.showForm(HRCertCommonHelper.getFormShowParameter(noticeType, null, finalMsg));
            return true;
        }

    }

    /**
     * Maps each failing file id to its message, and returns an empty map when getCertCheckResult
     * reports nothing. By default every input file gets msgStr; with unallocated licences, only
     * the files of the listed persons get it.
     */
    public static Map<Long, String> verifyExistFileWithMsgMap(List<Long> fileIds, AdjFileCertSceneEnum sceneEnum){
        CertCheckResult certCheckResult = getCertCheckResult(fileIds, sceneEnum);
        if (certCheckResult == null) {
            return Collections.emptyMap();
        }
        Map<Long, String> resultMap = Maps.newHashMapWithExpectedSize(fileIds.size());
        String msg = certCheckResult.getMsgStr();
        // The default list is the full input, including files that getCertCheckResult skipped as
        // resigned.
        List<Long> errorFiles = fileIds;
        if (certCheckResult.isUnallocatedLicense()) {
            // Each listed person gives the id of whichever row pidToFileMap kept for them; that
            // row can be one fetched by boid, e.g. person 7 whose kept row has id 55 flags only
            // 55.
            List<DynamicObject> dynamicObjects = getPersonObjFromPid(certCheckResult.getPidToFileMap(), certCheckResult.getUnAllocatedLicensePerson());
            errorFiles = dynamicObjects.stream().map(obj -> obj.getLong("id")).collect(Collectors.toList());
        }
        for (Long errorFile : errorFiles) {
            resultMap.put(errorFile, msg);
        }
        Map<Long, String> fileIdToFileMsgMap = certCheckResult.getFileIdToFileMsgMap();
        if (fileIdToFileMsgMap == null) {
            return resultMap;
        }
        // Runs after the default fill, so a per-file message from a revoked file replaces msgStr
        // for the same file id.
        resultMap.putAll(fileIdToFileMsgMap);
        return resultMap;
    }

    /**
     * 检查证书场景前置条件，包括：<br>
     * -对离职员工的档案不进行校验；<br>
     * -对已撤销档案的人员生成对应的提示信息；<br>
     */
    private static CertCheckResult getCertCheckResult(List<Long> fileIds, AdjFileCertSceneEnum sceneEnum) {
        // Empty input yields null, which callers treat as nothing to report.
        if (CollectionUtils.isEmpty(fileIds)) {
            return null;
        }
        AdjFileApplicationService adjFileApplicationService = DomainFactory.getInstance(AdjFileApplicationService.class);
        List<Long> resignedFile = adjFileApplicationService.getResignedFile(fileIds);
        // Resigned files are excluded before any query, e.g. [10,11] with resigned [11] checks
        // only [10].
        List<Long> fileIdsNeedVerify = ListUtils.removeAll(fileIds, resignedFile);
        if (CollectionUtils.isEmpty(fileIdsNeedVerify)) {
            return null;
        }
        // 校验操作的调薪档案列表
        SWCDataServiceHelper helper = new SWCDataServiceHelper(FORM_ID);
        // 需要进行校验的文件，包括文件Id和boId
        int fileSize = fileIdsNeedVerify.size();
        DynamicObjectCollection fileBoDys = helper.queryOriginalCollection("id,boid",
                new QFilter[]{new QFilter("id", QCP.in, fileIdsNeedVerify)});
        Set<Long> fileIdAndBoIds = new HashSet<>(fileIdsNeedVerify);
        Map<Long, Long> boId2FileIdMap = new HashMap<>(fileSize);
        // Adds each file's boid so the next query also fetches rows whose id equals a boid, and
        // records boid to file id so revoked rows can be mapped back to the caller's ids. If two
        // files share a boid, the later one wins.
        for (DynamicObject fileBoDy : fileBoDys) {
            fileIdAndBoIds.add(fileBoDy.getLong("boid"));
            boId2FileIdMap.put(fileBoDy.getLong("boid"), fileBoDy.getLong("id"));
        }
        // 查询档案信息，含编号、状态、员工姓名与工号、人员ID
        DynamicObjectCollection fileColl = helper.queryOriginalCollection("id,boid,"
                + "number,status,filestatus,enable,employee.name,employee.empnumber,employee.globalperson.id",
                new QFilter[]{new QFilter("id", QCP.in, fileIdAndBoIds)});
        //已撤销人员ID到文件BoID的列表映射
        Map<Long, List<Long>> loseEffectPid2FileBoIdMap = new HashMap<>(fileSize);
        //已撤销的人员ID集合
        Set<Long> loseEffectPidSet = new HashSet<>(fileSize);
        //已撤销的文件Dy列表
        Map<Long, DynamicObject> loseEffectDyMap = new HashMap<>(fileSize);
        for (DynamicObject file : fileColl) {
            // Rows with filestatus D are grouped by person and indexed by boid so their messages
            // can be built later; one person may hold several such rows.
            if ("D".equals(file.getString("filestatus"))) {
                // file.employee.globalperson为人员，file.boid为文件信息
                List<Long> loseFileBoIds = loseEffectPid2FileBoIdMap.computeIfAbsent(file.getLong("employee.globalperson.id"),
                    val -> new ArrayList<>(10));
                loseFileBoIds.add(file.getLong("boid"));
                loseEffectPidSet.add(file.getLong("employee.globalperson.id"));
                loseEffectDyMap.put(file.getLong("boid"), file);
            }
        }
        // Keeps one row per person, the later row replacing earlier ones, because toMap would
        // otherwise throw IllegalStateException on a duplicate key. The keys are exactly the
        // persons sent to verifyCert.
        Map<Long, DynamicObject> pidToFileMap = fileColl.stream().collect(Collectors.toMap(obj -> obj.getLong("employee" +
                ".globalperson.id"), Function.identity(), (o1, o2) -> o2));
        // The two property paths are used to print names and employee numbers in the detail
        // message.
        CertCheckResult certCheckResult = verifyExistPidNewToResult(Lists.newArrayList(pidToFileMap.keySet()), pidToFileMap, "employee.name", "employee.empnumber");
        if(!certCheckResult.isForbidden()){
            //超编时，需要返回结果以弹出超编提示
            if (HRCertPromptInfoTypeEnum.EXCEED.getName().equalsIgnoreCase(certCheckResult.getInfoType())) {
                return certCheckResult;
            }
            //其他情况下，允许继续进行操作
            return null;
        }
        // Attached only on the forbidden path, so an EXCEED result returned above carries no
        // pidToFileMap.
        certCheckResult.setPidToFileMap(pidToFileMap);
        Map<Long, String> loseEffectFileMsgMap = new HashMap<>(loseEffectPidSet.size());
        //只有当需要生成编制信息的人中包含已撤销的人时，才控制档案已撤销
        List<Long> unAllocatedLicensePids = certCheckResult.getUnAllocatedLicensePerson();
        if (unAllocatedLicensePids != null) {
            // Narrows revoked persons to those the platform listed as lacking licences, e.g.
            // revoked {4,5} with listed [5,6] leaves {5}. With no list, no revoked messages are
            // built and the map stays empty.
            loseEffectPidSet.retainAll(unAllocatedLicensePids);
            for (Long loseEffectPid : loseEffectPidSet) {
                List<Long> loseFileBoIds = loseEffectPid2FileBoIdMap.get(loseEffectPid);
                if (loseFileBoIds == null) {
                    continue;
                }
                for (Long loseFileBoId : loseFileBoIds) {
                    DynamicObject fileDy = loseEffectDyMap.get(loseFileBoId);
                    String description = sceneEnum.getI18nName().loadKDString();
                    // For the three apply-bill scenes, the scene text is a MessageFormat pattern
                    // filled with file number, employee name and employee number as {0}, {1} and
                    // {2}. Other scenes use the text unchanged.
                    if (sceneEnum == AdjFileCertSceneEnum.HCDM_APPLYBILL_ADD_ADJFILE ||
                            sceneEnum == AdjFileCertSceneEnum.HCDM_APPLYBILL_ENTRY_IMPORT ||
                            sceneEnum == AdjFileCertSceneEnum.HCDM_APPLYBILL_SAVE_VALIDATE) {
                        String msg = MessageFormat.format(description,
                                fileDy.getString("number"),
                                fileDy.getString("employee.name"),
                                fileDy.getString("employee.empnumber"));
                        // The message is keyed by the file id recorded for the revoked row's boid,
                        // not by the revoked row's own id.
                        loseEffectFileMsgMap.put(boId2FileIdMap.get(loseFileBoId), msg);
                    } else {
                        loseEffectFileMsgMap.put(boId2FileIdMap.get(loseFileBoId), description);
                    }
                }
            }
        }
        // Always set on this path, possibly empty, so forbidden results reach callers with a
        // non-null map.
        certCheckResult.setFileIdToFileMsgMap(loseEffectFileMsgMap);
        return certCheckResult;
    }

    /**
     * Carries one verification outcome built by verifyExistPidNewToResult and enriched by
     * getCertCheckResult. A default instance means not forbidden, with every other field null or
     * false.
     */
    static class CertCheckResult{

        /**
         * 是否检查失败（超编/无权）
         */
        private boolean isForbidden = false;
        /**
         * 是否是编制超限禁用策略
         */
        private boolean isUnallocatedLicense;
        /**
         * 信息提示信息
         */
        private String msgStr;
        /**
         * Person ids from the platform's datas entry, set only when forbidden with unallocated
         * licences.
         */
        private List<Long> unAllocatedLicensePerson;
        /**
         * Holds either the EXCEED detail text from certDetailMessage or the joined name and number
         * list of the unallocated persons.
         */
        private String detailMsg;
        /**
         * 人员ID到档案的映射，所有的人员都包含在内
         */
        private Map<Long, DynamicObject> pidToFileMap;
        /**
         * key为fileId，value为提示信息
         */
        private Map<Long, String> fileIdToFileMsgMap;
        /**
         * 信息类型
         */
        private String infoType;

        public boolean isForbidden() {
            return isForbidden;
        }

        public void setForbidden(boolean forbidden) {
            isForbidden = forbidden;
        }

        public boolean isUnallocatedLicense() {
            return isUnallocatedLicense;
        }

        public void setUnallocatedLicense(boolean unallocatedLicense) {
            isUnallocatedLicense = unallocatedLicense;
        }

        public String getMsgStr() {
            return msgStr;
        }

        public void setMsgStr(String msgStr) {
            this.msgStr = msgStr;
        }

        public List<Long> getUnAllocatedLicensePerson() {
            return unAllocatedLicensePerson;
        }

        public String getDetailMsg() {
            return detailMsg;
        }

        public void setDetailMsg(String detailMsg) {
            this.detailMsg = detailMsg;
        }

        public void setUnAllocatedLicensePerson(List<Long> unAllocatedLicensePerson) {
            this.unAllocatedLicensePerson = unAllocatedLicensePerson;
        }

        public Map<Long, DynamicObject> getPidToFileMap() {
            return pidToFileMap;
        }

        public void setPidToFileMap(Map<Long, DynamicObject> pidToFileMap) {
            this.pidToFileMap = pidToFileMap;
        }

        public Map<Long, String> getFileIdToFileMsgMap() {
            return fileIdToFileMsgMap;
        }

        public String getInfoType() {
            return infoType;
        }

        public void setInfoType(String infoType) {
            this.infoType = infoType;
        }

        public void setFileIdToFileMsgMap(Map<Long, String> fileIdToFileMsgMap) {
            this.fileIdToFileMsgMap = fileIdToFileMsgMap;
        }
    }



    /**
     * 判断加上新增人后超编是否允许继续
     *
     * @param pids 人员ID
     * @return 证书校验结果
     */
    private static CertCheckResult verifyExistPidNewToResult(List<Long> pids,
                                                             Map<Long, DynamicObject> pidToPersonObjMap, String nameProp, String numberProp) {
        try {
            // One platform call covers all persons; every flag below is read from the returned
            // map.
            Map<String, Object> resultMap = SWCCertCommonHelper.verifyCert(APP_ID, FORM_ID, pids);
            Boolean isforbidden = (Boolean) resultMap.get("isforbidden");
            // A missing isunallocatedlicense entry counts as false.
            Boolean isUnallocatedLicense = (Boolean) resultMap.getOrDefault("isunallocatedlicense", Boolean.FALSE);
            Map<String, Object> msg = (Map<String, Object>) resultMap.get("msg");

            CertCheckResult certCheckResult = new CertCheckResult();
            certCheckResult.setForbidden(isforbidden);
            certCheckResult.setUnallocatedLicense(isUnallocatedLicense);
            // MapUtils.getString returns null for a null map or a missing key, so infoType may be
            // null.
            String infoType = MapUtils.getString(msg, "infoType");
            certCheckResult.setInfoType(infoType);
            //超编时记录明细信息后直接返回
            if(HRCertPromptInfoTypeEnum.EXCEED.getName().equalsIgnoreCase(infoType)){
                certCheckResult.setDetailMsg(MapUtils.getString(msg, "certDetailMessage"));
                return certCheckResult;
            }

            // Forbidden results carry the platform message. With unallocated licences they also
            // carry the failing person ids and a readable list of them.
            if (isforbidden) {
                certCheckResult.setMsgStr((String) msg.get("message"));
                if (isUnallocatedLicense) {
                    certCheckResult.setUnAllocatedLicensePerson((List<Long>) resultMap.get("datas"));
                    certCheckResult.setDetailMsg(generatePersonNameNumber(certCheckResult.getUnAllocatedLicensePerson(), pidToPersonObjMap, nameProp, numberProp));
                }
                return certCheckResult;
            }
        } catch (KDBizException e) {
            // The platform's KDBizException is rethrown with a localized message asking the user
            // to contact the administrator, keeping the original as its cause.
            throw new KDBizException(e, new ErrorCode("", ResManager.loadKDString("定调薪档案许可校验异常，请联系管理员。", "AdjFileCertCommonHelper_0", "swc-hcdm-business")));
        }
        // 不存在
        return new CertCheckResult();
    }

    /**
     * 拼接最多前500个人员姓名和工号，工号为空时显示为空，组装为【名称(工号)、名称1(工号2)】
     *
     * @param datas 人员ID集合
     * @return 人员姓名和工号
     */
    private static String generatePersonNameNumber(List<Long> datas, Map<Long, DynamicObject> pidToPersonObjMap,
                                                   String nameProp, String numberProp) {
        // Returns null rather than an empty string when there are no ids, so detailMsg stays null.
        if (CollectionUtils.isEmpty(datas)) {
            return null;
        }

        List<DynamicObject> personObjList = getPersonObjFromPid(pidToPersonObjMap, datas);

        // Only the first 500 matched persons are printed, e.g. 1200 matched rows print rows 1 to
        // 500.
        List<DynamicObject> finalPersonSet = Lists.partition(personObjList, 500).get(0);

        StringJoiner stringJoiner = new StringJoiner("、");
        for (DynamicObject personObj : finalPersonSet) {
            String name = personObj.getString(nameProp);
            String number = personObj.getString(numberProp);
            // A blank number prints as empty full-width parentheses after the name.
            number = StringUtils.isBlank(number) ? "" : number;
            stringJoiner.add(name + "（" + number + "）");
        }
        // 名称(工号)、名称1(工号2)
        return stringJoiner.toString();
    }

    /**
     * Looks up each id in input order and skips ids without a row, so the result may be shorter
     * than the input but keeps its order and duplicates.
     */
    private static List<DynamicObject> getPersonObjFromPid(Map<Long, DynamicObject> pidToPersonObjMap, List<Long> finalIdSet) {
        List<DynamicObject> resultList = Lists.newArrayListWithCapacity(finalIdSet.size());
        for (Long pid : finalIdSet) {
            DynamicObject personObj = pidToPersonObjMap.get(pid);
            if (personObj != null) {
                resultList.add(personObj);
            }
        }
        return resultList;
    }


    /**
     * 初始化证书数据
     *
     */
    public static void initCertData() {
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(FORM_ID);
        QFilter isVersionFilter = new QFilter("iscurrentversion", QCP.equals, Boolean.TRUE);// 当前版本
        QFilter[] params = new QFilter[]{isVersionFilter};
        // 查询当前版本的调薪档案
        DynamicObjectCollection sinSurFileDys = serviceHelper.queryOriginalCollection("employee.id", params);

        // Recomputes occupancy for every employee with a current-version file, 1000 rows at a
        // time. Ids are deduplicated only within a chunk, so an employee whose files fall into two
        // chunks is processed twice.
        List<List<DynamicObject>> partition = Lists.partition(sinSurFileDys, 1000);
        for (List<DynamicObject> dynamicObjects : partition) {
            Set<Long> employeeIds =
                dynamicObjects.stream().map(dy -> dy.getLong("employee.id")).collect(Collectors.toSet());
            calPersonCertByEmployeeId(new ArrayList<>(employeeIds));
        }
    }

    /**
     * 根据员工id查询对应的人员id
     *
     * @param employeeIds 员工id
     * @return 员工Id和人员Id对应的Map
     */
    public static GlobalPersonResult getGlobalPersonResult(List<Long> employeeIds) {

        // Same employee lookup as calPersonCertByEmployeeId, but it returns the mapping instead of
        // updating certificates.
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hsbs_employee");
        QFilter idFilter = new QFilter("id", QCP.in, employeeIds);
        BaseDataHisHelper.addHisCurrFilter(idFilter);

        // 查询人员信息
        DynamicObjectCollection persons = serviceHelper.queryOriginalCollection("id,globalperson.id", new
            QFilter[]{idFilter});

        // On a repeated employee id the merge keeps the first person id, while the list below
        // keeps one entry per row, duplicates included.
        Map<Long, Long> personIndexMap = persons.stream().collect(Collectors.toMap(o -> o.getLong("id"),
            o -> o.getLong("globalperson.id"), (x, y) -> x));

        List<Long> globalPersonIds = new ArrayList<>(10);
        for (DynamicObject adjFileDy : persons) {
            globalPersonIds.add(adjFileDy.getLong("globalperson.id"));
        }

        return new GlobalPersonResult(globalPersonIds, personIndexMap);
    }

}
