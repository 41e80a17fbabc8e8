/*
 * Gathers data around hcdm_adjfileinfo records in batches. It maps file ids to employees,
 * position-org relations, contact records, primary job relations and version histories. Most
 * methods run one IN-filtered query through an SWCDataServiceHelper and collect rows into maps
 * keyed by id, each with its own rule for duplicate keys. Salary-record reads, version lookups and
 * deletion go to a DecideAdjSalaryService that must be supplied through the setter first; those
 * calls throw NullPointerException until it is set. The version-history methods sort records by
 * startdate and regroup them into one snapshot per distinct date.
 */
package kd.swc.hcdm.business.domain.adjapplication.domain.adjfile.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HrDomainEntity;
import kd.swc.hcdm.business.domain.adjapplication.domain.adjfile.entityservice.DecideAdjSalaryService;
import kd.swc.hsbp.business.employee.EmployeeHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCEntityServiceHelper;
import kd.swc.hsbp.common.util.SWCBaseUtils;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

/**
 * 调任单聚合根服务
 * hcdm_adjfileinfo
 */
@HrDomainEntity
public class AdjFileDomainService {

    /**
     * Entity number behind the shared serviceHelper; queryAllAdjFileVersions also uses it to get
     * the default select fields when none are given.
     */
    public static final String MAIN_ENTITY_NUMBER = "hcdm_adjfileinfo";
    /**
     * Separator that generateKey places between key parts.
     */
    private static final String DELIMITER = "_";
    private static final Log logger = LogFactory.getLog(AdjFileDomainService.class);

    /**
     * the service helper
     */
    private SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(MAIN_ENTITY_NUMBER);

    /**
     * 调任信息聚合根服务
     */
    private DecideAdjSalaryService decideAdjSalaryService;

    public DecideAdjSalaryService getDecideAdjSalaryService() {
        return decideAdjSalaryService;
    }

    /**
     * Nothing in this class initializes the field, so this setter must run before any delegating
     * method is used.
     */
    public void setDecideAdjSalaryService(DecideAdjSalaryService decideAdjSalaryService) {
        this.decideAdjSalaryService = decideAdjSalaryService;
    }

    /**
     * 通过调任单id查询对应调任信息最大的bsed
     *
     * @param fileItemIdMap 调任单id到调任项目id集合的映射
     * @return 调任单id到调任项目id到对应bsed最大值的映射
     */
    public Map<Long, Map<Long, Date>> getMaxBsedOfRecordForAdjType(Map<Long, Set<Long>> fileItemIdMap) {
        // Passes the map through unchanged; the result is nested as file id, then item id, then
        // the largest start date.
        return this.decideAdjSalaryService.getMaxBsedOfRecord(fileItemIdMap);
    }

    /**
     * 通过调任单id获取人员id
     *
     * @param adjFileIds
     * @return
     */
    public Map<Long, Long> queryEmployeeId(Collection<Long> adjFileIds) {
        // One query for the whole batch; ids that match no row are simply missing from the
        // returned map.
        DynamicObject[] fileObjs = serviceHelper.query("id,employee.id", new QFilter[]{
            new QFilter("id", QCP.in, adjFileIds)
        });
        // toMap has no merge function, so it throws IllegalStateException if the query returns the
        // same id in two rows.
        return Arrays.stream(fileObjs).collect(Collectors.<DynamicObject, Long, Long>
            toMap(o1 -> o1.getLong("id"), o1 -> o1.getLong("employee.id")));
    }

    /**
     * Same pattern as queryEmployeeId, but maps each file id to its empposorgrel id;
     * getEmpposorgrelObjByFileId builds on it.
     */
    public Map<Long, Long> queryEmpposorgrelId(List<Long> adjFileIds) {
        DynamicObject[] fileObjs = serviceHelper.query("id,empposorgrel.id", new QFilter[]{
            new QFilter("id", QCP.in, adjFileIds)
        });
        return Arrays.stream(fileObjs).collect(Collectors.<DynamicObject, Long, Long>
            toMap(o1 -> o1.getLong("id"), o1 -> o1.getLong("empposorgrel.id")));
    }



    /**
     * Returns one hsbs_percontact row per employee; when an employee has several rows, the one
     * with the latest modifytime wins.
     */
    public Map<Long, DynamicObject> queryPersonContactInfo(List<Long> employeeIds, String fields) {
        SWCDataServiceHelper contactServiceHelper = new SWCDataServiceHelper("hsbs_percontact");
        String employeeField = "employee.id";
        // employee.id is needed as the map key, so it is prepended when missing; the check is a
        // plain substring match on the field list.
        if (!fields.contains(employeeField)) {
            fields = employeeField + "," + fields;
        }

        String modifyTimeField = "modifytime";
        // modifytime is appended because the merge function below reads it, even if the caller did
        // not ask for it.
        if (!fields.contains(modifyTimeField)) {
            fields = fields + "," + modifyTimeField;
        }
        QFilter filter = new QFilter(employeeField, QCP.in, employeeIds);
        DynamicObject[] objects = contactServiceHelper.query(fields, new QFilter[]{filter});

        // 取最新修改的那个
        return Arrays.stream(objects).collect(Collectors.toMap(item -> item.getLong(employeeField), java.util.function.Function.identity(),
            (existing, replacement) -> {
                // Merge rule: a row with a null modifytime loses to the other row, and if both are
                // null the later row wins; with two non-null times, equal times keep the earlier
                // row because after() is false.
                Date existTime = existing.getDate(modifyTimeField);
                Date replaceTime = replacement.getDate(modifyTimeField);
                if (existTime == null) {
                    return replacement;
                }
                if (replaceTime == null) {
                    return existing;
                }
                return replaceTime.after(existTime) ? replacement : existing;
            }));
    }

    /**
     * 查询调任单信息
     *
     * @param adjFileIds
     * @param fields
     * @return
     */
    public Map<Long, DynamicObject> queryFileBizInfo(Collection<Long> adjFileIds, String fields) {
        // The caller's fields must include id, since the map key is read from it.
        DynamicObject[] fileObjs = serviceHelper.query(fields, new QFilter[]{
            new QFilter("id", QCP.in, adjFileIds)
        });
        // If the same id appears twice, the first row is kept.
        return Arrays.stream(fileObjs).collect(Collectors.<DynamicObject, Long, DynamicObject>
            toMap(o1 -> o1.getLong("id"), Function.identity(), (key1, key2) -> key1));
    }

    /**
     * 查询员工的当前主任职
     *
     * @param employeeIds
     * @param selectProperties
     * @return
     */
    public Map<Long, DynamicObject> queryEmpJobRel(List<Long> employeeIds, String selectProperties) {
        // Only rows flagged as current data on a primary assignment are read from hsbs_empjobrel.
        SWCDataServiceHelper service = new SWCDataServiceHelper("hsbs_empjobrel");
        DynamicObject[] objects = service.query(selectProperties,
            new QFilter[]{new QFilter("employee", QCP.in, employeeIds),
                new QFilter("iscurrentdata", QCP.equals, "1"),
                new QFilter("assignment.isprimary", QCP.equals, "1")});
        // 同一员工存在多条时取第一条
        Map<Long, DynamicObject> empJobRelData = Maps.newHashMapWithExpectedSize(objects.length);
        for (DynamicObject object : objects) {
            // The key is read from employee.id, so selectProperties must include it; putIfAbsent
            // keeps the first row returned for each employee.
            empJobRelData.putIfAbsent(object.getLong("employee.id"), object);
        }
        // An empty result returns the immutable Collections.emptyMap, so callers must not add to
        // it; otherwise they get a mutable HashMap.
        if (empJobRelData.isEmpty()) {
            return Collections.emptyMap();
        }
        return empJobRelData;
    }

    /**
     * 根据调任单id查询调任记录
     *
     * @param fileKeySet         调任单联合主键
     * @param withCurrentVersion 是否过滤只取currentVersion为true的
     * @return 调任记录集合
     */
    public DynamicObject[] queryDecideAdjSalaryObj(Collection<Long> fileKeySet, boolean withCurrentVersion) {
        return this.decideAdjSalaryService.queryAllPropertyByFile(fileKeySet, withCurrentVersion);
    }

    /**
     * 通过fileid删除对应的调薪信息
     *
     * @param fileBOIds
     * @return
     */
    public OperationResult deleteDecAdjRecordByFileIds(Collection<Long> fileBOIds) {
        // withCurrentVersion is false, so records of every version of the given files are loaded
        // and then deleted.
        DynamicObject[] decideAdjSalaryObjs = queryDecideAdjSalaryObj(fileBOIds, false);
        if (null == decideAdjSalaryObjs || decideAdjSalaryObjs.length <= 0) {
            // Returns null rather than an OperationResult when there is nothing to delete, so
            // callers must check for null.
            return null;
        }
        List<DynamicObject> decideAdjSalaryObjList = Arrays.stream(decideAdjSalaryObjs).collect(Collectors.toList());
        // All records go through a single "delete" operation call, so they succeed or report
        // together in one result.
        return this.decideAdjSalaryService.invokeOperation(decideAdjSalaryObjList, "delete");
    }

    /**
     * 根据调任单id查询调任记录的指定字段
     *
     * @param fileKeySet         调任单联合主键
     * @param withCurrentVersion 是否过滤只取currentVersion为true的
     * @return 调任记录集合
     */
    public DynamicObject[] queryDecideAdjSalaryObj(String selectFields, Collection<Long> fileKeySet, boolean withCurrentVersion) {
        // Overload of the method above that loads only the given fields instead of all properties.
        return this.decideAdjSalaryService.querySelectPropertyByFile(selectFields, fileKeySet, withCurrentVersion);
    }

    /**
     * 获取调任任职记录信息
     * @param empIds
     * @return
     */
    public Map<Long, DynamicObject> getEmpposorgrelData(Set<Long> empIds) {
        // Skips the query for an empty set; the ids are matched against the hsbs_empposorgrel id,
        // not an employee field.
        if (empIds.isEmpty()) {
            return Collections.emptyMap();
        }
        SWCDataServiceHelper service = new SWCDataServiceHelper("hsbs_empposorgrel");
        // Fixed field list; callers cannot read any other property from the returned objects.
        DynamicObject[] objects = service.query("id, datastatus,company, adminorg, position,"
                + " job,workplace,startdate",
            new QFilter[]{ new QFilter("id", QCP.in, empIds)});
        Map<Long, DynamicObject> data = Maps.newHashMapWithExpectedSize(objects.length);
        for (DynamicObject object : objects) {
            // Keyed by relation id; the first row wins if an id repeats.
            data.putIfAbsent(object.getLong("id"), object);
        }
        return data;
    }

    /**
     * 获取调任单信息
     * @param adjFileIds
     * @return
     */
    public Map<Long, DynamicObject> getAdjFileInfoData(Set<Long> adjFileIds) {
        // An empty input returns the immutable empty map without querying.
        if (adjFileIds.isEmpty()) {
            return Collections.emptyMap();
        }
        // Reads names from linked org, country and admin org, the employee number, and the
        // empposorgrel reference of each file.
        DynamicObject[] objects = this.serviceHelper.query(
                "id, org.name, country.name, adminorg.name,"//调任单数据
                + " employee.empnumber,empposorgrel",
            new QFilter[]{ new QFilter("id", QCP.in, adjFileIds)});
        Map<Long, DynamicObject> data = Maps.newHashMapWithExpectedSize(objects.length);
        for (DynamicObject object : objects) {
            data.putIfAbsent(object.getLong("id"), object);
        }
        return data;
    }

    /**
     * 通过员工id获取对应的用户id
     *
     * @param employeeIds
     * @return
     */
    public Map<Long, Long> queryBosUserIdByEmployeeId(List<Long> employeeIds) {
        return EmployeeHelper.getUserIdMapByEmployeeIds(employeeIds);
    }

    //以bsed升序
    private Comparator<DynamicObject> getBsedComparator() {
        // Orders by startdate ascending; every compared record must have a non-null startdate, or
        // compareTo throws NullPointerException.
        return new Comparator<DynamicObject>() {
            @Override
            public int compare(DynamicObject o1, DynamicObject o2) {
                Date o1Date = o1.getDate("startdate"),
                    o2Date = o2.getDate("startdate");
                return o1Date.compareTo(o2Date);
            }
        };
    }

    //通过调任单id获取对应的调任任职记录
    public Map<Long, DynamicObject> getEmpposorgrelObjByFileId(Collection<Long> fileIds) {
        // Copied into a List because queryEmpposorgrelId takes a List.
        List<Long> fileIdList = new ArrayList<>(fileIds);
        //调任单id to 任职记录id
        Map<Long, Long> empposorgrelIds = queryEmpposorgrelId(fileIdList);
        // The HashSet removes repeated relation ids, so files that share a relation cause only one
        // lookup.
        Map<Long, DynamicObject> empposorgrelMap = this.getEmpposorgrelData(new HashSet<>(empposorgrelIds.values()));
        Map<Long, DynamicObject> resultMap = Maps.newHashMapWithExpectedSize(fileIds.size());
        // Files with no relation id, or whose relation row was not found, are left out, so the
        // result can be smaller than the input.
        for (Long fileId : fileIds) {
            Long empposorgrelId = empposorgrelIds.get(fileId);
            DynamicObject empposorgrelObj = empposorgrelMap.get(empposorgrelId);
            if (empposorgrelObj != null) {
                resultMap.put(fileId, empposorgrelObj);
            }
        }
        return resultMap;
    }

    /**
     * 查询调任信息对应调任单最大的bsed
     * 若没找到对应的调任记录，bsed为最小值
     *
     * @param fileIds
     * @return
     */
    public Map<Long, Date> getMaxBsedOfFile(Collection<Long> fileIds) {
        //fileid to 调任信息
        DynamicObject[] decideAdjSalaryObjs = this.decideAdjSalaryService.querySelectPropertyByFile("id,startdate,adjfile.id"
            , fileIds, false);
        // The query passes false for withCurrentVersion, so records of all versions count. After
        // the reversed sort, groupingBy keeps encounter order, so each file's list starts with its
        // latest startdate.
        Comparator<DynamicObject> bsedSortCompare = this.getBsedComparator();
        //调任单id to 调任信息集合
        Map<Long, List<DynamicObject>> decideAdjSalaryObjAfterSort = Arrays.stream(decideAdjSalaryObjs)
            .sorted(bsedSortCompare.reversed())
            .collect(Collectors.groupingBy(o1 -> o1.getLong("adjfile.id")));

        //fileid to 最大的bsed
        Map<Long, Date> resultMap = Maps.newHashMapWithExpectedSize(fileIds.size());
        for (Long fileId : fileIds) {
            List<DynamicObject> salaryObjOfCurFile = decideAdjSalaryObjAfterSort.get(fileId);
            // The minimum effect date is stored first as the default for files without records,
            // and a record's date overwrites it.
            resultMap.put(fileId, SWCBaseUtils.getMinEffectDate());
            if (salaryObjOfCurFile != null) {
                // Takes the first non-null record, which is the latest one; for startdates d1 < d2
                // < d3 the list is d3, d2, d1, so d3 is stored.
                for (DynamicObject itemObj : salaryObjOfCurFile) {
                    if (itemObj != null) {
                        resultMap.put(fileId, itemObj.getDate("startdate"));
                        break;
                    }
                }
            }
        }
        return resultMap;
    }

    /**
     * 通过调任单boId查询对应的调任项目记录
     *
     * @param fileKeySet
     * @param withCurrentVersion
     * @return
     */
    public DynamicObject[] queryDecAdjReocrdByFileBOIds(Collection<Long> fileKeySet, boolean withCurrentVersion) {
        // Pure delegation; the file BO ids and the version flag are passed unchanged.
        return this.decideAdjSalaryService.queryDecAdjReocrdByFileBOIds(fileKeySet, withCurrentVersion);
    }

    /**
     * 根据调任单id,任职记录bo_id 获取到所有的版本数据,并按照生效日期降序排列。带过滤条件
     *
     * @param fileId
     * @param assignmentId
     * @param isShowLogicdelete
     * @param isHistoryPage
     * @param appId
     * @param filter
     * @return
     */
    public List<Map<Date, List<DynamicObject>>> getAllDateVersionByAssignmentWithQFilter(Long fileId,
                                                                                         Long assignmentId,
                                                                                         boolean isShowLogicdelete,
                                                                                         Object isHistoryPage,
                                                                                         String appId, QFilter filter) {
        // Loads every history version matching the ids and the extra filter, then regroups them
        // into per-date snapshots.
        DynamicObject[] recordDyns = this.decideAdjSalaryService.queryAllHisVersionByAssignmentWithQFilter(fileId,
            assignmentId, isShowLogicdelete, isHistoryPage, appId, filter);
        return this.sortreCordData(recordDyns);
    }

    /**
     * 根据调任单id,任职记录bo_id 获取到所有的版本数据,并按照生效日期降序排列
     *
     * @param fileId
     * @param assignmentId
     * @param isShowLogicdelete
     * @param isHistoryPage
     * @param appId
     * @return
     */
    public List<Map<Date, List<DynamicObject>>> getAllDateVersionByAssignment(Long fileId,
                                                                              Long assignmentId,
                                                                              boolean isShowLogicdelete,
                                                                              Object isHistoryPage,
                                                                              String appId) {
        // Same as the filtered variant above, without the extra QFilter.
        DynamicObject[] recordDyns = this.decideAdjSalaryService.queryAllHisVersionByAssignment(fileId, assignmentId,
            isShowLogicdelete, isHistoryPage, appId);
        return this.sortreCordData(recordDyns);
    }

    /**
     * 根据调任单id,bo_id 获取到所有的版本数据,并按照生效日期降序排列
     *
     * @param fileId
     * @param fileBoId
     * @param isShowLogicdelete
     * @param isHistoryPage
     * @param appId
     * @return
     */
    public List<Map<Date, List<DynamicObject>>> getAllDateVersion(Long fileId,
                                                                  Long fileBoId,
                                                                  boolean isShowLogicdelete,
                                                                  Object isHistoryPage,
                                                                  String appId) {
        // Looks up versions by file id and file BO id rather than by assignment, then builds
        // snapshots the same way.
        DynamicObject[] recordDyns = this.decideAdjSalaryService.queryAllHisVerision(fileId, fileBoId,
            isShowLogicdelete, isHistoryPage, appId);
        return this.sortreCordData(recordDyns);
    }

    /**
     * Builds one snapshot per distinct startdate, newest first; each snapshot lists every record
     * whose startdate-to-enddate range covers that date.
     */
    private List<Map<Date, List<DynamicObject>>> sortreCordData(DynamicObject[] recordDyns) {
        Comparator<DynamicObject> bsedSortCompare = this.getBsedComparator();
        List<DynamicObject> sortedVersions = Arrays.stream(recordDyns)
            .sorted(bsedSortCompare.reversed()).collect(Collectors.toList());
        //所有不重复的版本时间
        List<Date> allDateList = Lists.newArrayListWithExpectedSize(10);
        for (DynamicObject sortedVersion : sortedVersions) {
            Date date = sortedVersion.getDate("startdate");
            // contains relies on Date.equals, which compares to the millisecond, so two same-day
            // startdates with different times produce two snapshots, while the checks below
            // compare by day.
            if (!allDateList.contains(date)) {
                allDateList.add(date);
            }
        }
        // Each list element is a map with exactly one entry, the snapshot date, so order comes
        // from the list and not from the maps.
        List<Map<Date, List<DynamicObject>>> resultList = Lists.newArrayListWithExpectedSize(allDateList.size());
        for (Date date : allDateList) {
            Map<Date, List<DynamicObject>> dateVersionMap = Maps.newHashMapWithExpectedSize(1);
            // The map is new, so computeIfAbsent always creates the empty list here.
            List<DynamicObject> itemDyns = dateVersionMap.computeIfAbsent(date, obj -> Lists.newArrayList());
            for (DynamicObject sortedVersion : sortedVersions) {
                Date bsed = sortedVersion.getDate("startdate");
                Date bsled = sortedVersion.getDate("enddate");
                // A day-level range check with both ends included. Example: A covers d1 to d5 and
                // B covers d3 to d5. Snapshot d3 holds B then A, since records keep their
                // descending-startdate order. Snapshot d1 holds only A.
                if ((SWCDateTimeUtils.dayBefore(bsed, date) || SWCDateTimeUtils.dayEquals(bsed, date)) &&
                    (SWCDateTimeUtils.dayAfter(bsled, date) || SWCDateTimeUtils.dayEquals(bsled, date))) {
                    itemDyns.add(sortedVersion);
                }
            }
            resultList.add(dateVersionMap);
        }
        return resultList;
    }

    /**
     * 根据员工ID查询调任信息
     *
     * @param selectProperties
     * @param employeeId
     * @return 数据实体
     */
    public DynamicObject queryAdjFileByEmployeeId(String selectProperties, Long employeeId) {
        // Only rows with filestatus C, enable 1 and iscurrentversion 1 are considered.
        QFilter statusFilter = new QFilter("filestatus", QCP.equals, "C");
        statusFilter.and(new QFilter("enable", QCP.equals, "1"));
        statusFilter.and(new QFilter("iscurrentversion", QCP.equals, "1"));
        // The two assignment ids are appended because the tie-break below compares them.
        selectProperties = selectProperties + ",assignment.id,employee.assignment.id";
        // load returns full objects, unlike the query calls used elsewhere in this class.
        DynamicObject[] col = serviceHelper.load(selectProperties, new QFilter[]{statusFilter, new QFilter("employee", QCP.equals, employeeId)});
        if (col == null || col.length == 0) {
            return null;
        }
        // A single match is returned without the assignment check.
        if (col.length == 1) {
            return col[0];
        }
        // 存在多条时，取任职与员工当前任职一致的那条，不唯一则返回null
        List<DynamicObject> adjFiles = new ArrayList<>(10);
        for (DynamicObject adjFile : col) {
            Long assignmentId = adjFile.getLong("assignment.id");
            // Keeps only files whose assignment equals the employee's own assignment.
            if (assignmentId.equals(adjFile.getLong("employee.assignment.id"))) {
                adjFiles.add(adjFile);
            }
        }
        // Zero or several matching files both return null, so a null result means "not found or
        // ambiguous".
        if (adjFiles.size() == 1) {
            return adjFiles.get(0);
        } else {
            return null;
        }
    }

    /**
     * 根据员工ID查询调任信息
     *
     * @param selectFields
     * @param employeeId
     * @return 数据实体
     */
    public DynamicObjectCollection queryAdjFileColByEmployeeId(String selectFields, Long employeeId) {
        // Uses the same filters as queryAdjFileByEmployeeId but returns every matching row, with
        // no tie-break.
        QFilter statusFilter = new QFilter("filestatus", QCP.equals, "C");
        statusFilter.and(new QFilter("enable", QCP.equals, "1"));
        statusFilter.and(new QFilter("iscurrentversion", QCP.equals, "1"));
        DynamicObjectCollection col = serviceHelper.queryOriginalCollection(selectFields,
            new QFilter[]{statusFilter, new QFilter("employee", QCP.equals, employeeId)});
        return col;
    }

    /**
     * 获取调任单各调任项目当前的调任记录
     *
     * @param fileItemIdMap
     * @return
     */
    public Map<Long, Map<Long, DynamicObject>> queryCurDecAdjRecordByFileItemIdMap(Map<Long, Set<Long>> fileItemIdMap) {
        // Delegates directly; the result is nested as file id, then item id, then the current
        // record.
        return this.decideAdjSalaryService.queryCurDecAdjRecordByFileItemIdMap(fileItemIdMap);
    }

    /**
     * 通过构建keyStrings生成key值,每个字符串用“_”隔开
     *
     * @param keyElements
     * @return
     */
    public String generateKey(String... keyElements) {
        // Joins the parts in order, so ("1","2","3") gives "1_2_3"; parts that already contain "_"
        // can make two different inputs give the same key, and a null part is appended as "null".
        StringJoiner sj = new StringJoiner(DELIMITER);
        for (String keyElement : keyElements) {
            sj.add(keyElement);
        }
        return sj.toString();
    }

    /**
     * 根据员工id批量查询最新的任职记录
     *
     * @param employeeIdSet 查询的员工Id集合
     * @return 员工Id到任职记录的映射
     */
    public Map<Long, DynamicObject> queryLatestEmpPosOrgRelByEmployeeId(Set<Long> employeeIdSet) {
        // Loads all properties of hsbs_empposorgrel so callers get complete relation objects.
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_empposorgrel");

        QFilter employeeFilter = new QFilter("employee.id", "in", employeeIdSet);
        // Only rows flagged islatestrecord are read; EmployeeHelper supplies an extra validity
        // filter next to it.
        QFilter islatestrecordFilter = new QFilter("islatestrecord", "=", "1");

        QFilter[] filters = {employeeFilter, islatestrecordFilter, EmployeeHelper.getEmpposValidateFilter()};
        // Sorted by enddate, then startdate, both descending, which is the order the merge below
        // relies on to keep the first row.
        DynamicObject[] dynamicObjects = helper.load(SWCEntityServiceHelper.getSelectProperties(helper.getEntityName()), filters, "enddate desc, startdate desc");

        // 按员工收集，已按结束日期、生效日期降序排列，同一员工存在多条时取前一个
        return Arrays.stream(dynamicObjects).collect(Collectors.toMap(k -> k.getLong("employee.id"), v -> v, (o1, o2) -> o1));
    }

    /**
     * Defaults isMatchUnEffect to false, so only filestatus C versions are returned.
     */
    public Map<Long, List<DynamicObject>> queryAllAdjFileVersions(String selectStringFields, Collection<Long> fileBoIds) {
        return queryAllAdjFileVersions(selectStringFields, fileBoIds, false);
    }

    public Map<Long, List<DynamicObject>> queryAllAdjFileVersions(String selectStringFields, Collection<Long> fileBoIds, boolean isMatchUnEffect) {
        // iscurrentversion 0 excludes the current version, so only the other versions of each file
        // come back.
        QFilter vFilter = new QFilter("iscurrentversion", QCP.equals, "0");
        if(isMatchUnEffect){
            // With isMatchUnEffect, versions with filestatus D are matched as well as C.
            vFilter.and(new QFilter("filestatus", QCP.in, new String[]{"C", "D"}));
        } else {
            vFilter.and(new QFilter("filestatus", QCP.equals, "C"));
        }
        vFilter.and(new QFilter("boid", QCP.in, fileBoIds));
        // Limits versions to datastatus 2, 1 or 0.
        vFilter.and(new QFilter("datastatus", QCP.in, new String[]{"2",
                "1", "0"}));

        // A null field list selects every property of the main entity.
        String selectField = null == selectStringFields ? SWCEntityServiceHelper.getSelectProperties(MAIN_ENTITY_NUMBER) : selectStringFields;
        // Ordered by bsed ascending, and groupingBy keeps that order, so each boid's list runs
        // oldest to newest.
        DynamicObject[] fileDisableVersions = this.serviceHelper.query(selectField, new QFilter[]{vFilter}, "bsed asc");

        // The selected fields must include boid, since it is the grouping key; BO ids without
        // matching versions are absent from the map.
        return Arrays.stream(fileDisableVersions).collect(Collectors.groupingBy((dy)->dy.getLong("boid")));
    }
}
