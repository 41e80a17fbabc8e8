/*
 * Serves as the application-level entry point for salary decision and adjustment files (定调薪档案).
 * Most public methods pass their arguments straight to the injected AdjFileDomainService and
 * return its result. getMaxDisableDate, getResignedFile, getSalaryStdVidByFileId,
 * getMaxBsedOfRecordForDecType and queryDecideSalaryByEmployeeId do their own work on the query
 * results in memory, such as grouping, filtering, reshaping or flattening.
 * getAdjFileF7FilterForAdjBillAddPerson only assembles a list of QFilter conditions plus a
 * permission data rule for a selection list. completePersonNameNumber fills fields on the objects
 * the caller passes in and saves nothing.
 */
package kd.swc.hcdm.business.domain.adjapplication.service;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.CloneUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HrDomainEntity;
import kd.swc.hcdm.business.domain.adjapplication.domain.adjfile.service.AdjFileDomainService;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections4.MapUtils;

@HrDomainEntity
public class AdjFileApplicationService {

    private static final Log logger = LogFactory.getLog(AdjFileApplicationService.class);
    /**
     * Holds the persistence and lookup logic that most methods delegate to. It stays null until
     * setAdjFileDomainService runs, so that setter must be called before any delegating method.
     */
    private AdjFileDomainService adjFileDomainService;

    private static final CloneUtils cloneUtils = new CloneUtils(false, true);
    private final int batchSize = 1000;

    public AdjFileDomainService getAdjFileDomainService() {
        return adjFileDomainService;
    }

    public void setAdjFileDomainService(AdjFileDomainService adjFileDomainService) {
        this.adjFileDomainService = adjFileDomainService;
    }


    /**
     * Returns, per boid, the last version in bsed order that has filestatus "D" and datastatus 0,
     * 1 or 2, and that does not come after a datastatus "1" row, unless it is itself such a row.
     * Boids without such a version get no key.
     */
    public Map<Long, DynamicObject> getMaxDisableDate(String entity, Collection<Long> boIds) {
        // 参与判断的版本数据状态
        Set<String> dataStatusSet = Sets.newHashSet("0", "1", "2");
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(entity);
        // Fetches only rows with iscurrentversion other than "1", sorted by bsed ascending, so a
        // list index follows the start date of each version.
        DynamicObject[] dynamicObjects = serviceHelper.query("id,boid,datastatus,enable,bsed,bsled,filestatus",
            new QFilter[] {new QFilter("boid", "in", boIds), new QFilter("iscurrentversion", "!=", "1")},
            "bsed asc");
        // groupingBy keeps encounter order in its default lists, so each boid's list stays sorted
        // by bsed.
        Map<Long, List<DynamicObject>> dynamicObjectMap =
            Arrays.stream(dynamicObjects).collect(Collectors.groupingBy(object -> object.getLong("boid")));
        Map<Long, DynamicObject> resultMap = Maps.newHashMapWithExpectedSize(boIds.size());
        for (Map.Entry<Long, List<DynamicObject>> entry : dynamicObjectMap.entrySet()) {
            Long boId = entry.getKey();
            List<DynamicObject> versionObjs = entry.getValue();
            // 当前生效版本数据的下标，默认在最后之后
            int effectingIndex = versionObjs.size() + 1;
            DynamicObject maxDisableDyObj = null;
            for (int i = 0; i < versionObjs.size(); i++) {
                DynamicObject dynamicObject = versionObjs.get(i);
                String dataStatus = dynamicObject.getString("datastatus");
                String fileStatus = dynamicObject.getString("filestatus");
                // Every datastatus "1" row moves effectingIndex to its own index. Later rows then
                // fail the i <= effectingIndex test until another "1" row appears.
                if ("1".equals(dataStatus)) {
                    effectingIndex = i;
                }
                // Example: rows (status 0, file D), (1, C), (2, D). Index 0 passes because
                // effectingIndex is still 4, so it is kept. Index 1 sets effectingIndex to 1 but
                // has file status C. Index 2 fails 2 <= 1. The result is the index 0 row.
                if (i <= effectingIndex && "D".equals(fileStatus) && dataStatusSet.contains(dataStatus)) {
                    maxDisableDyObj = dynamicObject;
                }
            }
            if (maxDisableDyObj != null) {
                resultMap.put(boId, maxDisableDyObj);
            }
        }
        return resultMap;
    }

    /**
     * 根据员工ID查询定调薪档案
     *
     * @param selectProperties 查询字段
     * @param employeeId 员工ID
     * @return 定调薪档案
     */
    public DynamicObject queryAdjFileByEmployeeId(String selectProperties, Long employeeId) {
        return adjFileDomainService.queryAdjFileByEmployeeId(selectProperties, employeeId);
    }

    /**
     * 已知定调薪档案主表ID，获取该定调薪档案的所有版本数据
     *
     * @param filId             定调薪档案Id
     * @param isShowLogicdelete 是否加载已逻辑删除的,true为加载，false时，不加载
     * @return 所有的版本数据，按日期做key
     */
    public List<Map<Date, List<DynamicObject>>> getAllDateVersion(Long filId, Long fileBoId,
        boolean isShowLogicdelete, Object isHistoryPage, String appId) {
        return adjFileDomainService.getAllDateVersion(filId, fileBoId, isShowLogicdelete, isHistoryPage, appId);
    }



    /**
     * 已知定调薪归属工作经历Id，获取该定调薪档案的所有版本数据
     *
     * @param fileId            定调薪档案Id
     * @param isShowLogicdelete 是否加载已逻辑删除的,true为加载，false时，不加载
     * @return 所有的版本数据，按日期做key
     */
    public List<Map<Date,List<DynamicObject>>> getAllDateVersionByAssignmentWithQFilter(Long fileId,Long assignmentId,boolean isShowLogicdelete,Object isHistoryPage,String appId,QFilter filter){
        return adjFileDomainService.getAllDateVersionByAssignmentWithQFilter(fileId, assignmentId, isShowLogicdelete,isHistoryPage,appId,filter);
    }


    /**
     * 已知定调薪归属
     * 工作经历Id，获取该定调薪档案的所有版本数据
     *
     * @param fileId            定调薪档案Id
     * @param isShowLogicdelete 是否加载已逻辑删除的,true为加载，false时，不加载
     * @return 所有的版本数据，按日期做key
     */
    public List<Map<Date,List<DynamicObject>>> getAllDateVersionByAssignment(Long fileId,Long assignmentId,boolean isShowLogicdelete,Object isHistoryPage,String appId){
        return adjFileDomainService.getAllDateVersionByAssignment(fileId, assignmentId, isShowLogicdelete,isHistoryPage,appId);
    }


    /**
     * 查询指定的信息
     *
     * @param adjFileIds 定调薪档案Ids，批量
     * @return
     */
    public Map<Long, DynamicObject> queryFileBizInfo(String fields, Collection<Long> adjFileIds) {
        // The argument order is swapped here: the domain service takes the ids first and the field
        // list second.
        return adjFileDomainService.queryFileBizInfo(adjFileIds, fields);
    }


    /**
     * 基于定调薪档案的ID来删除已有的定调薪调整记录
     *
     * @param fileBOIds 定调薪档案BOID
     * @return
     */
    public OperationResult deleteDecAdjRecordByFileIds(Collection<Long> fileBOIds) {
        return adjFileDomainService.deleteDecAdjRecordByFileIds(fileBOIds);
    }



    /**
     * 查询定调薪档案的薪酬标准ID
     *
     * @param fileId 定调薪档案ID
     * @return 薪酬标准ID
     */
    public Set<Long> getSalaryStdVidByFileId(Long fileId) {
        DynamicObject[] decAdjSalaryObjs = adjFileDomainService.queryDecideAdjSalaryObj(Sets.newHashSet(fileId), true);
        if (null != decAdjSalaryObjs && decAdjSalaryObjs.length > 0) {
            // Duplicate salary standard ids collapse in the set. A null or empty query result
            // gives an empty set rather than null.
            return Arrays.stream(decAdjSalaryObjs).map(object -> object.getLong("salarystdv.id")).collect(Collectors.toSet());
        }
        return new HashSet<>();
    }




    /**
     * 获取员工的最新的职岗关系对象
     *
     * @param employeeIdSet 员工ID集合
     * @return 员工ID和最新的职岗关系实体的映射
     */
    public Map<Long, DynamicObject> queryLatestEmpPosOrgRelByEmployeeId(Set<Long> employeeIdSet) {
        return adjFileDomainService.queryLatestEmpPosOrgRelByEmployeeId(employeeIdSet);
    }

    /**
     * 获取定调薪档案的最大bsed日期
     * @param fileBoIds 定调薪档案boid
     * @return 档案boid与bsed日期的映射
     */
    public Map<Long, Date> getMaxBsedOfRecordForDecType(Collection<Long> fileBoIds) {
        Map<Long, Date> maxBsedOfFileMap = adjFileDomainService.getMaxBsedOfFile(fileBoIds);
        Map<Long, Date> resultMap = Maps.newHashMapWithExpectedSize(fileBoIds.size());
        // Every requested boid gets a key, with a null value when the domain service found no date
        // for it. Callers can rely on containsKey but must null-check the value. Duplicate ids in
        // the input collapse into one key.
        for (Long fileBoId : fileBoIds) {
            Date date = maxBsedOfFileMap.get(fileBoId);
            resultMap.put(fileBoId, date);
        }
        logger.info("getMaxBsedOfRecordForDecType resultMap is [{}]", resultMap);
        return resultMap;
    }



    /**
     * 基于员工ID和项目ID来获取当前的定调薪记录
     *
     * @param employeeId 员工ID
     * @param itemId     项目ID
     * @return 定调薪记录集合
     */
    public DynamicObjectCollection queryDecideSalaryByEmployeeId(Long employeeId, Long itemId) {
        // Only the boid of each file is loaded. An employee with no file gets a new empty
        // collection.
        DynamicObjectCollection adjFileCol = adjFileDomainService.queryAdjFileColByEmployeeId("boid", employeeId);
        if (adjFileCol.isEmpty()) {
            return new DynamicObjectCollection();
        }
        Map<Long, Set<Long>> fileItemIdMap = Maps.newHashMapWithExpectedSize(adjFileCol.size());
        // Every file boid maps to a one-element set with the same itemId, so the domain query
        // looks for that single item on each of the employee's files.
        adjFileCol.forEach(file -> fileItemIdMap.put(file.getLong("boid"), Sets.newHashSet(itemId)));
        Map<Long, Map<Long, DynamicObject>> map = adjFileDomainService.queryCurDecAdjRecordByFileItemIdMap(fileItemIdMap);
        DynamicObjectCollection itemCol = new DynamicObjectCollection();
        // Flattens the file-to-item nested map into one collection. The order follows map
        // iteration, not file order.
        map.forEach((fileId, itemMap) -> {
            itemMap.forEach((item, data) -> itemCol.add(data));
        });
        return itemCol;
    }



    /**
     * 获取定调薪档案各项目的最大bsed日期
     * @param fileItemIdMap 档案与项目ID的映射
     * @return 档案-项目-bsed日期
     */
    public Map<Long, Map<Long, Date>> getMaxBsedOfRecordForAdjType(Map<Long, Set<Long>> fileItemIdMap) {
        return adjFileDomainService.getMaxBsedOfRecordForAdjType(fileItemIdMap);
    }

    /**
     * 获取F7中定调薪档案号的Qfilter来拉取数据
     *
     * @param bsed           业务日期
     * @param orgId          组织ID
     * @param appId          应用ID
     * @return 过滤的Qfilter
     */
    public List<QFilter> getAdjFileF7FilterForAdjBillAddPerson(Date bsed, Long orgId, String appId) {
        List<QFilter> result = new ArrayList<>(10);
        // All these conditions select current, enabled, audited ("C") file versions with file
        // status C or D, for one org.
        result.add(new QFilter("iscurrentversion", "=", "0"));
        result.add(new QFilter("enable", "=", "1"));
        result.add(new QFilter("status", "=", "C"));
        result.add(new QFilter("filestatus", "in", new String[] {"C", "D"}));
        result.add(new QFilter("datastatus", "in", new String[] {"1", "0", "2"}));
        // Together with the bsled line below, this keeps versions whose effective range covers
        // bsed, inclusive at both ends. A version running from day 1 to day 31 matches bsed on day
        // 1, day 31 or any day between.
        result.add(new QFilter("bsed", "<=", bsed));
        result.add(new QFilter("bsled", ">=", bsed));
        result.add(new QFilter("org", "=", orgId));

        // Times only the permission-rule lookup for the current user, and logs it.
        long startTime = System.currentTimeMillis();
        QFilter dataRuleForBdProp =
            SWCPermissionServiceHelper.getDataRuleForBdProp(RequestContext.get().getCurrUserId(), appId,
                "hcdm_applybill", "adjfileinfoperm", "47150e89000000ac");
        logger.info("AdjFileF7 getDataRuleForBdProp takes total {}ms.", System.currentTimeMillis() - startTime);
        // A null rule adds no restriction, so the list then has exactly the eight fixed
        // conditions.
        if (dataRuleForBdProp != null) {
            result.add(dataRuleForBdProp);
        }
        logger.info("getAdjFileF7FilterForAdjBillAddPerson QFilter = {}", result);
        return result;
    }

    /**
     * 获取所有已离职员工的定调薪档案id
     * @param fileIds 定调薪档案id
     * @return 已离职的定调薪档案id
     */
    public List<Long> getResignedFile(Collection<Long> fileIds) {
        // Maps file id to employee id. Files missing from this map are never reported as resigned.
        Map<Long, Long> employeeMap = adjFileDomainService.queryEmployeeId(fileIds);
        // Reads only current (iscurrentdata "1") employment records for the looked-up employees.
        DynamicObject[] empentrelObjArr = new SWCDataServiceHelper("hsbs_empentrel").query("ishired,employee", new QFilter[]{
                new QFilter("employee.id","in",employeeMap.values()),
                new QFilter("iscurrentdata","=","1")
        });

        // If an employee has more than one current record, the merge keeps the later one in array
        // order.
        Map<Long, DynamicObject> empentrelMap = Arrays.stream(empentrelObjArr).collect(Collectors.toMap(object -> object.getLong("employee.id"), Function.identity(), (o1, o2) -> o2));
        // With no employment records at all, the method returns an immutable empty list.
        if (MapUtils.isNotEmpty(empentrelMap)) {
            List<Long> resignedFiles = fileIds.stream().filter(id -> {
                Long employeeId = employeeMap.get(id);
                if (employeeId == null) {
                    return false;
                }
                DynamicObject empentrelObject = empentrelMap.get(employeeId);
                // A file counts as resigned only when its employee has a current record with
                // ishired false. A missing record is not counted. The result keeps the order of
                // fileIds.
                return (empentrelObject != null && !empentrelObject.getBoolean("ishired"));
            }).collect(Collectors.toList());
            return resignedFiles;
        }
        return Collections.emptyList();
    }

    /**
     * 补全定调薪档案的人员姓名和业务编号
     *
     * @param adjFileObj 定调薪档案
     */
    public void completePersonNameNumber(DynamicObject[] adjFileObj ){
        // The list has one entry per array element, so it is empty only when the array is empty.
        // It serves only as that early-return check.
        List<Long> personIds = Arrays.stream(adjFileObj).map(dy -> dy.getLong("employee.id")).collect(Collectors.toList());
        if(CollectionUtils.isEmpty(personIds)){
            return ;
        }
        for (DynamicObject dy : adjFileObj) {
            long employeeId = dy.getLong("employee.id");
            // Copies the employee's name only when an employee is linked (id > 0) and the file's
            // own name is blank. Names already set are left as they are.
            if (employeeId > 0 && SWCStringUtils.isEmpty(dy.getString("name"))) {
                dy.set("name", dy.getString("employee.name"));
            }
            // biznumber is overwritten on every element from the related org-position record, even
            // when that value is empty.
            dy.set("biznumber", dy.getString("empposorgrel.number"));
        }
    }
}
