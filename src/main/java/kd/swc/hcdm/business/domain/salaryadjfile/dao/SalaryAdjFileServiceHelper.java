/*
 * Queries and updates salary adjustment file records (entity hcdm_adjfileinfo) and the position
 * and assignment records linked to them, each call building QFilter conditions for an
 * SWCDataServiceHelper on a named entity. Files are found by id, by number, by assignment or
 * position record, or by the assignment-country-org triple that getUniqueKey joins into one
 * string. isExistAdjFile and checkTimesHasOverlap use that key to find duplicates and overlapping
 * validity ranges. buildAdjFileRelateLog runs two raw SQL queries over application bills and turns
 * the hits into per-file messages. enableToHis wraps the history-model enable/disable call,
 * setting filestatus before the call and, for future dates, again after it; the class keeps no
 * state besides its logger.
 */
package kd.swc.hcdm.business.domain.salaryadjfile.dao;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.hr.hbp.common.model.history.param.HisEnableDisableParam;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.hr.hbp.business.helper.history.HisModelServiceHelper;
import kd.swc.hcdm.business.application.helper.HCDMDbHelper;
import kd.swc.hcdm.common.entity.adjapprbill.AdjFileApprBillMapping;
import kd.swc.hsbp.business.employee.EmployeeHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCEntityServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;

public class SalaryAdjFileServiceHelper {

    /**
     * Written only by enableToHis, which logs its parameters and the elapsed time of each call.
     */
    private static Log logger = LogFactory.getLog(SalaryAdjFileServiceHelper.class);

    /**
     * Private so the class is used only through its static methods.
     */
    private SalaryAdjFileServiceHelper() {
        // no action
    }

    /**
     * 根据薪酬定调薪档案Id获取档案状态
     */
    public static String getAdjFileStatusByFileId(String fileId) {
        // Only filestatus is read. A null or empty id becomes 0 through idStringToLong before the
        // lookup.
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_adjfileinfo");
        DynamicObject file = helper.queryOriginalOne("filestatus", idStringToLong(fileId));
        // A missing record yields an empty string rather than null, so callers can compare the
        // result without a null check.
        if (file == null) {
            return "";
        }
        return file.getString("filestatus");
    }

    /**
     * 根据档案id 查询DynamicObject
     */
    public static DynamicObject queryAdjFileInfoByFileId(Long adjFileId) {
        // Wraps the single id in a set to reuse the batch query, then returns the first result, or
        // null when nothing matched.
        Set<Long> adjFileIdSet = Sets.newHashSet(adjFileId);

        DynamicObject[] fileInfos = queryAdjFileInfoByFileId(adjFileIdSet);

        return (fileInfos != null && fileInfos.length > 0) ? fileInfos[0] : null;
    }

    /**
     * 根据id查询档案
     */
    public static DynamicObject[] queryAdjFileInfoByFileId(Set<Long> adjFileIdSet) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_adjfileinfo");
        QFilter[] qFilters = new QFilter[]{new QFilter("id", "in", adjFileIdSet)};
        // Only these properties are requested, including nested ones such as assignment.isprimary
        // and empposorgrel.company; a caller that reads any other field of the result needs it
        // added here.
        String selectProperties = "id,assignment,employee.id,assignment.id,assignment.isprimary,boid,number, datastatus, stdscm.id, stdscm.sourcevid, manageadminorg, employee, status,"
            + "filestatus"
            + ", empposorgrel, job, biznumber,org,country,empgroup,joblevel,jobgrade,position, salarystructure.id, adminorg.id, empposorgrel.company";
        return helper.query(selectProperties, qFilters);
    }

    /**
     * 根据员工工作任职查询出对应的任职版任职信息
     */
    public static DynamicObject[] queryJobByPersonalEmpposorgrel(Set<String> numberSet) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_empposorgrel");
        QFilter numberFilter = new QFilter("number", "in", numberSet);
        QFilter isPrimary = new QFilter("isprimary", "=", "1");
        QFilter isCurrentVersionFilter = EmployeeHelper.getEmpposValidateFilter();
        // The number, current-version and primary conditions are combined, so a number whose
        // current record is not primary returns nothing.
        QFilter[] filters = new QFilter[]{numberFilter, isCurrentVersionFilter, isPrimary};
        return helper.query("id,job,employee,number,isprimary,adminorg,workplace,startdate,enddate,position,assignment", filters);
    }

    /**
     * 根据员工工号查询对应的执行主任职
     * @param employeeNumbers 员工number
     * @return 主任职 key：员工number
     */
    public static Map<String, DynamicObject> queryJobByPersonalPrimaryEmpposorgrel(Set<String> employeeNumbers) {

        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_empposorgrel");
        QFilter employeeFilter = new QFilter("employee.empnumber", "in", employeeNumbers);
        QFilter isPrimary = new QFilter("isprimary", "=", "1");
        QFilter filter = new QFilter("assignment.isprimary", "=", "1");
        // The quit-assignment and deleted checks are chained into one filter with and, giving four
        // conditions in all.
        QFilter posStatusFilter = new QFilter("isquitassignment", "=", "0");
        posStatusFilter.and("isdeleted", "=", "0");
        QFilter[] filters = new QFilter[]{employeeFilter, isPrimary, filter, posStatusFilter};


        // Sorted by start date ascending so the toMap merge below, which keeps the second value,
        // leaves each employee number mapped to the record with the latest start. Example: records
        // starting at A and then B for one employee give the B record.
        DynamicObject[] query = helper.query("id,job,employee,employee.empnumber,number,isprimary,adminorg,workplace,startdate,enddate,position,assignment", filters, "startdate asc");

        return Arrays.stream(query).collect(Collectors.toMap(object -> object.getString("employee.empnumber"), Function.identity(), (first, second) -> second));
    }

    /**
     * 批量查询任职经历记录并在对应日期 是否是主要任职经历
     */
    public static Map<Long, Boolean> getIsAssignmentPrimary(Map<Long, DynamicObject> empposorgrelMap) {
        Set<Long> assignmentSet = new HashSet<>(16);
        // Collects distinct assignment ids so the assignment versions for all position records are
        // loaded in one query.
        empposorgrelMap.forEach((id, data) -> assignmentSet.add(data.getLong("assignment.id")));
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hrpi_assignmentmag");
        QFilter filter = new QFilter("assignment.id", "in", assignmentSet);
        // Loads every version of each assignment with its primary flag and its date range,
        // whatever its dates.
        DynamicObject[] assignmentMagArray = helper.load("assignment,isprimary,startdate,enddate", filter.toArray());

        Map<Long, List<DynamicObject>> assignmentMagMap = new HashMap<>(16);
        Map<Long, Boolean> assignmentPrimary = new HashMap<>(16);
        // Groups the versions by assignment id so each position record searches only its own
        // assignment's versions.
        for (DynamicObject assignmentMag : assignmentMagArray) {
            Long assignmentId = assignmentMag.getLong("assignment.id");
            List<DynamicObject> list = assignmentMagMap.getOrDefault(assignmentId, new ArrayList<>(10));
            list.add(assignmentMag);
            assignmentMagMap.put(assignmentId, list);
        }
        empposorgrelMap.forEach((id, data) -> {
            Long assignmentId = data.getLong("assignment.id");
            // The position start date is cut to the day before comparison, so a time of day cannot
            // push it out of a range.
            Date startDate = SWCDateTimeUtils.getDayDate(data.getDate("startdate"));
            List<DynamicObject> list = assignmentMagMap.getOrDefault(assignmentId, new ArrayList<>(10));
            for (DynamicObject assignmentMag : list) {
                // The first version whose day-truncated range covers the start date per isCover
                // decides the flag. A record with no covering version is absent from the result
                // rather than mapped to false, and the result is keyed by the input map's keys.
                if (SWCDateTimeUtils.isCover(startDate,
                    SWCDateTimeUtils.getDayDate(assignmentMag.getDate("startdate")),
                    SWCDateTimeUtils.getDayDate(assignmentMag.getDate("enddate")))) {
                    assignmentPrimary.put(id, assignmentMag.getBoolean("isprimary"));
                    break;
                }
            }
        });

        return assignmentPrimary;
    }

    /**
     * 判断定调薪档案是否已经存在了
     */
    public static Map<String, DynamicObject> isExistAdjFile(List<DynamicObject> adjfileInfos) {
        // Three separate id sets are built, so the query matches any mix of them. Inputs
        // (a1,c1,o1) and (a2,c2,o2) can also load a file keyed a1-c2-o1, which is why the result
        // is keyed by the exact triple.
        Set<Long> assignmentIds = new HashSet<>(adjfileInfos.size());
        Set<Long> countryIds = new HashSet<>(adjfileInfos.size());
        Set<Long> orgIds = new HashSet<>(adjfileInfos.size());
        for (DynamicObject adjfileInfo: adjfileInfos) {
            assignmentIds.add(adjfileInfo.getLong("assignment.id"));
            countryIds.add(adjfileInfo.getLong("country.id"));
            orgIds.add(adjfileInfo.getLong("org.id"));
        }
        List<DynamicObject> loadAdjFiles = queryAdjFileByUniqueKey(assignmentIds, countryIds, orgIds);
        // When two loaded files share a key, the first one loaded is kept.
        return loadAdjFiles.stream().collect(Collectors.toMap(SalaryAdjFileServiceHelper::getUniqueKey,
                loadAdjFile -> loadAdjFile, (k1, k2) -> k1));
    }

    /**
     * 加载已经存在的定调薪档案
     */
    public static List<DynamicObject> queryAdjFileByUniqueKey(Set<Long> assignmentIds, Set<Long> countryIds, Set<Long> orgIds) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_adjfileinfo");
        QFilter assignmentFilter = new QFilter("assignment.id", "in", assignmentIds);
        QFilter countryFilter = new QFilter("country.id", "in", countryIds);
        QFilter orgFilter = new QFilter("org.id", "in", orgIds);
        // Files with filestatus "E" are excluded, and only current versions are read.
        QFilter statusFilter = new QFilter("filestatus", "!=",
                "E");
        QFilter isCurrentVersionFilter = new QFilter("iscurrentversion", "=", "1");
        QFilter[] qFilters = new QFilter[]{statusFilter, orgFilter, countryFilter, assignmentFilter, isCurrentVersionFilter};
        // Loads the entity's full property list. Arrays.asList gives a fixed-size list, so callers
        // cannot add to or remove from it.
        return Arrays.asList(helper.load(SWCEntityServiceHelper.getSelectProperties("hcdm_adjfileinfo"), qFilters));
    }

    /**
     * 根据number查询薪酬定调薪档案列表
     *
     * @return List<DynamicObject>
     */
    public static List<DynamicObject> queryAdjFileByNumber(Set<String> adjFileNumbers) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_adjfileinfo");
        QFilter numberFilter = new QFilter("number", "in", adjFileNumbers);
        QFilter statusFilter = new QFilter("filestatus", "!=",
                "E");
        QFilter isCurrentVersionFilter = new QFilter("iscurrentversion", "=", "1");
        QFilter[] qFilters = new QFilter[]{statusFilter, numberFilter, isCurrentVersionFilter};
        // Same status and current-version rules as the unique-key query, but matched on file
        // number.
        return Arrays.asList(helper.load(SWCEntityServiceHelper.getSelectProperties("hcdm_adjfileinfo"), qFilters));
    }

    /**
     * 加载对应的assignment上的定调薪数据
     *
     * @param assignmentIds 任职经历ids
     * @return 任职经历id-定调薪档案
     */
    public static Map<Long, List<DynamicObject>> loadAdjFileByAssignmentId(Set<Long> assignmentIds) {

        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_adjfileinfo");
        QFilter assignmentFilter = new QFilter("assignment.id", "in", assignmentIds);
        QFilter statusFilter = new QFilter("filestatus", "!=", "E");
        QFilter enableFilter = new QFilter("enable", "=", "1");
        QFilter dataStatusFilter = new QFilter("datastatus", "!=", "-2");
        // Excludes filestatus "E" and datastatus "-2" and keeps only enabled rows, over all
        // versions, not just the current one.
        QFilter[] qFilters = new QFilter[]{statusFilter, dataStatusFilter, enableFilter, assignmentFilter};
        DynamicObject[] loadAdjFiles = helper.queryOriginalArray("number,status,boid,iscurrentversion,"
                + "assignment.id,country.id,country.name,org.id,org.name,bsed,bsled", qFilters);
        // Drops a row only when its status is "C" and it is the current version. Rows with other
        // statuses, and non-current rows with "C", are kept. Assignments with no remaining rows
        // are absent from the map.
        return Arrays.stream(loadAdjFiles).filter(
                        adjFile -> !HRStringUtils.equals(adjFile.getString("status"), "C") || !adjFile.getBoolean("iscurrentversion"))
                .collect(Collectors.groupingBy(adjFile -> adjFile.getLong("assignment.id")));
    }

    /**
     * 加载对应的empposorgrel上的定调薪数据
     *
     * @param empposorgrelIds 任职记录id
     * @return 任职记录id-定调薪数据
     */
    public static Map<Long, List<DynamicObject>> loadAdjFileByEmpposorgrelId(Set<Long> empposorgrelIds) {

        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_adjfileinfo");
        QFilter empposorgrelFilter = new QFilter("empposorgrel.id", "in", empposorgrelIds);
        QFilter statusFilter = new QFilter("filestatus", "!=", "E");
        QFilter enableFilter = new QFilter("enable", "=", "1");
        QFilter dataStatusFilter = new QFilter("datastatus", "!=", "-2");
        // Same filters as the assignment lookup, but keyed on the position record id.
        QFilter[] qFilters = new QFilter[]{statusFilter, dataStatusFilter, enableFilter, empposorgrelFilter};
        DynamicObject[] loadAdjFiles = helper.queryOriginalArray(
                "number,boid,status,iscurrentversion,assignment.id,country.id,org.id,empposorgrel.id,bsed,bsled",
                qFilters);
        // Same keep rule as loadAdjFileByAssignmentId, grouped by empposorgrel.id instead of
        // assignment id.
        return Arrays.stream(loadAdjFiles).filter(
                        adjFile -> !HRStringUtils.equals(adjFile.getString("status"), "C") || !adjFile.getBoolean("iscurrentversion"))
                .collect(Collectors.groupingBy(adjFile -> adjFile.getLong("empposorgrel.id")));
    }

    /**
     * 检查时间跨度是否与已存在档案重叠（核心）
     * @param adjFile            当前待校验的定调薪档案（新增或更新）
     * @param otherAdjFiles      与该档案最近，可能与该档案时间有交集的档案
     */
    public static List<DynamicObject> checkTimesHasOverlap(DynamicObject adjFile, List<DynamicObject> otherAdjFiles) {
        // 当前记录的生效时间
        Date currentBsed = adjFile.getDate("bsed");
        // 当前档案失效/结束时间，若未设置则赋予最大业务日期
        Date currentBsled = adjFile.getDate("bsled");
        // An open end date is replaced by the maximum business date and written back into adjFile,
        // so the caller's object is changed as a side effect.
        if (currentBsled == null) {
            currentBsled = SWCDateTimeUtils.getMaxBsled();
            adjFile.set("bsled", currentBsled);
        }

        List<DynamicObject> overlapDateAdjFiles = new ArrayList<>(otherAdjFiles.size());

        String uniqueKey = getUniqueKey(adjFile);
        // Groups the other files by assignment-country-org key, not by boid.
        Map<String, List<DynamicObject>> otherAdjFileGroupByBoid = otherAdjFiles.stream()
                .collect(Collectors.groupingBy(SalaryAdjFileServiceHelper::getUniqueKey));
        for (Map.Entry<String, List<DynamicObject>> otherAdjFileGroupEntry : otherAdjFileGroupByBoid.entrySet()) {
            List<DynamicObject> otherAdjFileVersion = otherAdjFileGroupEntry.getValue();
            String key = otherAdjFileGroupEntry.getKey();
            // A file loaded from the database skips the whole group that shares its key, so it is
            // checked only against files with other keys. A new file is also checked against files
            // with its own key.
            if (adjFile.getDataEntityState().getFromDatabase() && HRStringUtils.equals(key, uniqueKey)) {
                continue;
            }
            for (DynamicObject otherAdjFile : otherAdjFileVersion) {
                // Skips the file itself and any other version with the same boid, since versions
                // of one file may follow each other in time.
                if (otherAdjFile.equals(adjFile) || adjFile.getLong("boid") == otherAdjFile.getLong("boid")) {
                    continue;
                }
                Date otherAdjFileBsed = otherAdjFile.getDate("bsed");
                Date otherAdjFileBsled = otherAdjFile.getDate("bsled");
                // The same open-end rule applies here and also writes the maximum date back into
                // the other file.
                if (otherAdjFileBsled == null) {
                    otherAdjFileBsled = SWCDateTimeUtils.getMaxBsled();
                    otherAdjFile.set("bsled", otherAdjFileBsled);
                }

                // Example: an other file with bsed before the current bsed and no bsled gets the
                // maximum date, so its range covers the current start and it is reported. The list
                // holds the other records themselves.
                if (SWCDateTimeUtils.isDateRangeOverlap(otherAdjFileBsed, otherAdjFileBsled, currentBsed, currentBsled)) {
                    overlapDateAdjFiles.add(otherAdjFile);
                }
            }
        }
        return overlapDateAdjFiles;
    }

    /**
     * 根据主键获取薪酬定调薪档案的人员名称
     *
     * @param pkId 主键id
     */
    public static String getAdjFilePersonName(Long pkId) {

        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_adjfileinfo");
        // Loads only employee.name for the record with that primary key.
        DynamicObject queryOne = helper.queryOne("employee.name", pkId);
        return queryOne.getString("employee.name");
    }

    /**
     * 查询调薪人群组
     */
    public static QFilter getEmpGroupFilter(String selectFields) {
        // Gets the group ids the current permission settings allow for app "hcdm". The parameter
        // is used as the field name of the filter.
        List<Long> empgoupIds = SWCPermissionServiceHelper.getEmpgroupByAppNumber("hcdm");
        // CollectionUtils.isNotEmpty also treats null as empty, so the method returns null and
        // callers must check for it before adding the filter.
        if (CollectionUtils.isNotEmpty(empgoupIds)) {
            return new QFilter(selectFields, "in", empgoupIds);
        }
        return null;
    }

    /**
     * 查询有权限的人员组
     */
    public static List<Long> queryEmpGroup() {
        // 执行组织调薪的人员组--有权限的人员组
        List<Long> empProgroups = SWCPermissionServiceHelper.getEmpgroupByAppNumber("hcdm");
        // Returned as received from the permission helper, with no null or empty handling.
        return empProgroups;
    }

    /**
     * 字符串id转为Long，空串时返回0
     */
    public static Long idStringToLong(String stringId) {
        // Defaults to 0 for null or empty input. Non-numeric text makes Long.valueOf throw
        // NumberFormatException.
        Long id = 0L;
        if (SWCStringUtils.isNotEmpty(stringId)) {
            id = Long.valueOf(stringId);
        }
        return id;
    }

    /**
     * 数据状态改变引发的定调薪档案日志
     *
     * @param fileIds 档案ids
     * @param opName 操作名称
     * @return 日志类型 - (定调薪档案id， 日志信息)
     */
    public static Map<String, Map<Long, String>> buildAdjFileRelateLog(Set<Long> fileIds, String opName){
        // A null or empty id set returns an immutable empty map, without the apprBillRelateLog
        // key.
        if (CollectionUtils.isEmpty(fileIds)) {
            return Collections.emptyMap();
        }

        Map<Long, List<AdjFileApprBillMapping>> apprBillRelateMap = queryApprBillRelate(fileIds);
        // Template: {0} takes the bill numbers and {1} the operation name.
        String adjFileApprBillRelate = ResManager.loadKDString("被正在进行中的员工定调薪申请单{0}引用，无效进行{1}。",
                "SalaryAdjFileServiceHelper_0", "swc-hcdm-business", new Object[0]);
        Map<String, Map<Long, String>> relateLogMap = Maps.newHashMapWithExpectedSize(fileIds.size());
        Map<Long, String> apprBillRelateLogMap = Maps.newHashMapWithExpectedSize(fileIds.size());
        for (Long fileId : fileIds) {
            List<AdjFileApprBillMapping> adjFileApprBillMappings = apprBillRelateMap.get(fileId);
            // Files that no bill references get no entry in the inner map.
            if (CollectionUtils.isNotEmpty(adjFileApprBillMappings)) {
                // The set removes repeated bill numbers, and its order is not fixed. Example: file
                // 7 hit by B1 twice and by B2 gives "B1、B2" or "B2、B1" in place of {0}.
                Set<String> billNoSet = adjFileApprBillMappings.stream().map(AdjFileApprBillMapping::getBillNo)
                        .collect(Collectors.toSet());
                apprBillRelateLogMap.put(fileId, MessageFormat.format(adjFileApprBillRelate, String.join("、", billNoSet),
                        opName));
            }
        }
        // The outer map always has this single key when ids were given, even if the inner map is
        // empty.
        relateLogMap.put("apprBillRelateLog", apprBillRelateLogMap);
        return relateLogMap;
    }

    /**
     * 查询定调薪档案关联的申请单
     *
     * @param fileIds 档案ids
     */
    private static Map<Long, List<AdjFileApprBillMapping>> queryApprBillRelate(Set<Long> fileIds) {
        // These bill status codes are bound first, so their order in the parameter array must
        // match the first IN clause.
        List<String> billStatusList = Lists.newArrayList("A", "B", "D", "G");
        // 单据状态为指定进行中状态的申请单
        String sql = "SELECT T1.fadjfileid, T2.fbillno FROM t_hcdm_applybillent T1 " +
                " LEFT JOIN t_hcdm_applybill T2 ON T1.fid = T2.fid " +
                " WHERE T2.fbillstatus IN " + HCDMDbHelper.getFidHolder(billStatusList.size()) +
                " AND T1.fadjfileid IN " + HCDMDbHelper.getFidHolder(fileIds.size());
        // Parameters are the statuses followed by the file ids, matching the placeholder order in
        // the SQL. Each holder is sized from its own list.
        Object[] params = ArrayUtils.addAll(billStatusList.toArray(), fileIds.toArray());

        // 单据状态为C且未同步的申请单
        String unsyncedSql = "SELECT T1.fadjfileid, T2.fbillno FROM t_hcdm_applybillent T1 " +
                " LEFT JOIN t_hcdm_applybill T2 ON T1.fid = T2.fid " +
                " WHERE T2.fbillstatus = 'C' AND T1.fsynstatus != '1' AND T1.fadjfileid IN " + HCDMDbHelper.getFidHolder(fileIds.size());

        List<AdjFileApprBillMapping> resultList = Lists.newArrayListWithExpectedSize(10);
        // Both data sets sit in try-with-resources, so they are closed even if reading the union
        // fails.
        try (DataSet dataSet = HCDMDbHelper.queryDataSet(sql, params);
             DataSet unsyncedDataSet = HCDMDbHelper.queryDataSet(unsyncedSql, fileIds.toArray())) {
            // The union can hold the same bill for a file more than once. buildAdjFileRelateLog
            // removes repeats through its set.
            try (DataSet resultDataSet = dataSet.union(unsyncedDataSet)) {
                while (resultDataSet.hasNext()) {
                    Row row = resultDataSet.next();
                    AdjFileApprBillMapping mapping = new AdjFileApprBillMapping();
                    // Columns are read by position: 0 is fadjfileid and 1 is fbillno, as in both
                    // SELECT lists.
                    Long adjFileId = row.getLong(0);
                    String billNo = row.getString(1);
                    mapping.setAdjFileId(adjFileId);
                    mapping.setBillNo(billNo);
                    resultList.add(mapping);
                }
            }

        }

        // Files without rows are absent from the grouped map.
        return resultList.stream().collect(Collectors.groupingBy(AdjFileApprBillMapping::getAdjFileId));
    }

    /**
     * Order matters: the records are loaded, their status is preset, the history API is called
     * with those same objects, then future-dated calls are corrected afterwards. boIds are matched
     * against the id field.
     */
    public static void enableToHis(String entityNumber, Set<Long> boIds, Date newDate, boolean isDisableOp) {
        String boidsStr = boIds.stream().map(String::valueOf).collect(Collectors.joining(","));
        logger.info("调用中台禁用接口 entityNumber = {}, boIds = {} , newDate ={} , disabled = {}", entityNumber, boidsStr,
                SWCDateTimeUtils.format(newDate), isDisableOp);

        long startTime = System.currentTimeMillis();

        SWCDataServiceHelper swcDataServiceHelper = new SWCDataServiceHelper(entityNumber);
        DynamicObject[] dynamicObjects = swcDataServiceHelper.loadDynamicObjectArray(
                new QFilter[]{new QFilter("id", "in", boIds)});
        // Must run before the parameter is built, because the same in-memory objects become its
        // data list and carry the preset status into the history call.
        doBeforeCallHisApi(entityNumber, isDisableOp, dynamicObjects);

        HisEnableDisableParam hisEnableDisableParam = getHisEnableDisableParam(entityNumber, newDate,
                Arrays.asList(dynamicObjects));

        if (isDisableOp) {
            HisModelServiceHelper.disableBo(hisEnableDisableParam);
        } else {
            HisModelServiceHelper.enableBo(hisEnableDisableParam);
        }
        // Runs after the history call so its save is the last write to filestatus.
        doAfterCallHisApi(entityNumber, boIds, newDate, isDisableOp);

        long endTime = System.currentTimeMillis();
        logger.info("调用中台禁用接口 entityNumber = {} 程序运行时间： {} ms", entityNumber, (endTime - startTime));
    }

    private static void doAfterCallHisApi(String entityNumber, Set<Long> boIds,
        Date newDate, boolean isDisableOp) {
        Date now = SWCDateTimeUtils.getTodayDateWithoutTime();
        // Only a newDate strictly after today, with time removed, triggers the update. Today or
        // any earlier date leaves the status as the history call left it.
        if ((newDate.compareTo(now) > 0)) {
            SWCDataServiceHelper swcDataServiceHelper = new SWCDataServiceHelper(entityNumber);
            DynamicObject[] dyAfterHisOp = swcDataServiceHelper.load("filestatus,id",
                new QFilter[] {new QFilter("id", "in", boIds)});
            for (DynamicObject dynamicObject : dyAfterHisOp) {
                // Disable sets "C" and enable sets "D", the reverse of the codes set by
                // doBeforeCallHisApi. The records are reloaded first, so only filestatus and id
                // are saved.
                dynamicObject.set("filestatus", isDisableOp ? "C" : "D");
            }
            swcDataServiceHelper.save(dyAfterHisOp);
        }
    }

    private static void doBeforeCallHisApi(String entityNumber, boolean isDisableOp,
        DynamicObject[] dynamicObjects) {
        // Only file records are changed here; other entities reach the history call unchanged.
        if ("hcdm_adjfileinfo".equals(entityNumber)) {
            for (DynamicObject dynamicObject : dynamicObjects) {
                dynamicObject.set("filestatus",
                    isDisableOp ? "D" : "C");
            }
        }
    }

    private static HisEnableDisableParam getHisEnableDisableParam(String entityNumber, Date newDate,
        List<DynamicObject> dynamicObjectList) {
        // Packs entity number, operation date and record list into the single argument the history
        // enable and disable calls take.
        HisEnableDisableParam hisEnableDisableParam = new HisEnableDisableParam();
        hisEnableDisableParam.setEntityNumber(entityNumber);
        hisEnableDisableParam.setOperateDate(newDate);
        hisEnableDisableParam.setDataList(dynamicObjectList);
        return hisEnableDisableParam;
    }

    /**
     * 根据有权限的业务单元构建基础资料过滤条件
     */
    public static List<QFilter> getBaseOrgFilters(HasPermOrgResult permOrgResult, String entityName) {
        // Users with all-org permission get an empty list, so callers add no restriction;
        // otherwise the list holds one base-data filter over the permitted org ids.
        List<QFilter> qFilters = new ArrayList<>();
        // 判断是否有所有业务单元权限
        if (!permOrgResult.hasAllOrgPerm()) {
            // 获取当前操作用户所有有权限的业务单元id
            List<Long> hasPermOrgs = permOrgResult.getHasPermOrgs();
            QFilter baseDataFilter = SWCPermissionServiceHelper.getBaseDataFilter(entityName, hasPermOrgs, true);
            qFilters.add(baseDataFilter);
        }
        return qFilters;
    }

    /**
     * 根据档案记录生成唯一键
     * @param adjFileInfo  定调薪档案
     */
    public static String getUniqueKey(DynamicObject adjFileInfo) {
        // The ids are read as strings, so this key matches the one built from plain id strings.
        return getUniqueKey(adjFileInfo.getString("assignment.id"),
                adjFileInfo.getString("country.id"), adjFileInfo.getString("org.id"));
    }

    /**
     * 根据字段生成唯一键
     * @param assignmentId  任职id
     * @param countryId     国家id
     * @param org           业务单元id
     */
    public static String getUniqueKey(String assignmentId, String countryId, String org) {
        // Example: assignment 101, country 7, org 3 give "101-7-3". String.join writes a null part
        // as "null".
        return String.join("-", assignmentId, countryId, org);
    }
}
