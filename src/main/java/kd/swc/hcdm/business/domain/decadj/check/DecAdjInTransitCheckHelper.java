/*
 * Decides, for each item being checked, whether apply bills or pay lists that are still in transit
 * already cover the same person, and reports their bill numbers grouped by bill entity. Each
 * public check first gathers ids or employee numbers from all params. It then runs batched queries
 * through SWCDataServiceHelper, whose results land in maps keyed by id. Finally it builds one
 * result per param, in the params' order. Apply bills count as in transit when both their bill
 * status and their entry sync status lie in the constant sets declared here, while pay lists use a
 * status-or-sync condition.
 */
package kd.swc.hcdm.business.domain.decadj.check;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.guava.ImmutableSetUtil;
import kd.sdk.swc.hcdm.common.dto.decadj.intransit.DecAdjInTransitCheckParam;
import kd.sdk.swc.hcdm.common.dto.decadj.intransit.DecAdjInTransitCheckResult;
import kd.swc.hcdm.business.domain.applybill.enums.ApplyBillDetailSynStatusEnum;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 调岗调薪-业务在途校验Helper类
 */
public class DecAdjInTransitCheckHelper {

    /**
     * 调岗调薪单在途的单据状态
     */
    public static final Set<String> APPLY_BILL_STATUS_IN_TRANSIT = ImmutableSetUtil.of("A", "B", "C", "G", "D");

    /**
     * 调岗调薪单在途的同步档案状态
     */
    public static final Set<String> APPLY_BILL_SYNC_STATUS_IN_TRANSIT = ImmutableSetUtil.of(ApplyBillDetailSynStatusEnum.NULL.getCode(), ApplyBillDetailSynStatusEnum.UNSYNC.getCode(), ApplyBillDetailSynStatusEnum.SYNCFAIL.getCode());

    /**
     * 发薪名单在途的单据状态
     */
    public static final Set<String> CANDY_BILL_STATUS_IN_TRANSIT = ImmutableSetUtil.of("A", "B", "G", "D");

    /**
     * 发薪名单在途的同步档案状态
     */
    public static final Set<String> CANDY_BILL_SYNC_STATUS_IN_TRANSIT = ImmutableSetUtil.of(" ", "0", "2");

    /**
     * 在途校验-来源为【批量调岗调薪】
     * @param params in 待校验的参数
     * @param curBillNos in 当前正在处理中的调岗调薪单单号
     * @return out 校验结果
     */
    public static List<DecAdjInTransitCheckResult> inTransitCheckForApplyBill(List<DecAdjInTransitCheckParam> params, List<String> curBillNos) {
        // Requires non-null params and curBillNos, since curBillNos is copied into a HashSet
        // below; the returned list holds exactly one result per param, in the same order,
        // duplicates included.
        List<DecAdjInTransitCheckResult> checkResultList = new ArrayList<>(params.size());
        Set<Long> adjFileIds = new HashSet<>(params.size()); // 调岗调薪业务信息ids
        Set<Long> employeeIds = new HashSet<>(params.size()); // 员工任职记录信息ids
        // 1.过滤出所需要的查询数据
        for (DecAdjInTransitCheckParam param : params) {
            // Repeated ids collapse in the sets, so each file or employee is queried once however
            // many params share it.
            adjFileIds.add(param.getAdjFileBoId());
            employeeIds.add(param.getEmployeeId());
        }
        // 2.查询并处理业务数据，此处不考虑跨表批量查询是否分页的问题
        Map<Long, Set<String>> fileIdBillNoMap = queryInTransitApplyBillNoByFile(adjFileIds, new HashSet<>(curBillNos));
        // Pay lists are matched by employee id here, and the query turns those ids into employee
        // numbers because pay lists are filtered by number.
        Map<Long, Set<String>> employeeIdBillNoMap = queryInTransitCandyBillNoByFile(employeeIds);
        // 3.组装不同种类的业务返回结果
        for (DecAdjInTransitCheckParam param : params) {
            DecAdjInTransitCheckResult result = new DecAdjInTransitCheckResult();
            checkResultList.add(result);
            // 3.1.处理调岗调薪单校验结果
            Long adjFileBoId = param.getAdjFileBoId();
            Long employeeId = param.getEmployeeId();
            // A file id with no in-transit apply bill has no map entry, so null here means this
            // source does not mark the param.
            Set<String> billNoList = fileIdBillNoMap.get(adjFileBoId);
            if (billNoList != null && !billNoList.isEmpty()) {
                result.setInTransit(true);
                Map<String, List<String>> billEntityBillNoMap = result.getBillEntityBillNoMap();
                // Bill numbers are grouped under the bill entity name as key, and each number is
                // added at most once to that entity's list.
                List<String> billNos = billEntityBillNoMap.computeIfAbsent("hcdm_applybill", val -> new ArrayList<>());
                for (String billNo : billNoList) {
                    if (!billNos.contains(billNo)) {
                        billNos.add(billNo);
                    }
                }
            }
            // 3.2.处理发薪名单校验结果
            Set<String> cBillNoList = employeeIdBillNoMap.get(employeeId);
            if (cBillNoList != null && !cBillNoList.isEmpty()) {
                // Either source alone marks the result in transit; when both match, the result
                // carries one list under each entity key.
                result.setInTransit(true);
                Map<String, List<String>> billEntityBillNoMap = result.getBillEntityBillNoMap();
                List<String> billNos = billEntityBillNoMap.computeIfAbsent("hcdm_canddecapprbill", val -> new ArrayList<>());
                for (String billNo : cBillNoList) {
                    if (!billNos.contains(billNo)) {
                        billNos.add(billNo);
                    }
                }
            }
        }
        return checkResultList;
    }

    /**
     * 在途校验-来源为【调薪名单发薪】
     * @param params in 待校验的参数
     * @return out 校验结果
     */
    public static List<DecAdjInTransitCheckResult> inTransitCheckForCandyBill(List<DecAdjInTransitCheckParam> params) {
        // Requires non-null params; one result is produced per param, in the same order.
        List<DecAdjInTransitCheckResult> checkResultList = new ArrayList<>(params.size());
        Set<String> empNumbers = new HashSet<>(params.size()); // 员工工号
        // 1.过滤出所需要的查询数据，例如工号映射上对应的多个任职ids
        for (DecAdjInTransitCheckParam param : params) {
            // The person is identified by employee number here, and one number can map to several
            // employee ids.
            empNumbers.add(param.getEmpNumber());
        }
        SWCDataServiceHelper empHelper = new SWCDataServiceHelper("hsbs_employee");
        QFilter qFilter = new QFilter("empnumber", "in", empNumbers);
        // Only current-version employee rows are read, so ids of superseded versions are not
        // looked up.
        qFilter.and("iscurrentversion", "=", "1");
        DynamicObject[] empDys = empHelper.queryOriginalArray("id,empnumber", qFilter.toArray());
        Map<String, Set<Long>> empNoMap = new HashMap<>(empDys.length);
        Set<Long> employeeIds = new HashSet<>(empDys.length);
        for (DynamicObject empDy : empDys) {
            // Builds number to set of ids, e.g. rows (11, "E01") and (12, "E01") give "E01" → {11,
            // 12}, while employeeIds gathers every id for one batched bill query.
            Set<Long> employeeIdSet = empNoMap.computeIfAbsent(empDy.getString("empnumber"), val -> new HashSet<>());
            employeeIdSet.add(empDy.getLong("id"));
            employeeIds.add(empDy.getLong("id"));
        }
        // 2.查询并处理业务数据，此处不考虑跨表批量查询是否分页的问题
        Map<Long, Set<String>> fileIdBillNoMap = queryInTransitApplyBillNoByEmployee(employeeIds, new HashSet<>());
        // 3.组装不同种类的业务返回结果
        for (DecAdjInTransitCheckParam param : params) {
            // No bill number is excluded in this path, because an empty set is passed as
            // curBillNos, so every in-transit apply bill of the person's ids counts.
            DecAdjInTransitCheckResult result = new DecAdjInTransitCheckResult();
            checkResultList.add(result);
            // 3.1.处理调岗调薪单校验结果
            String empNumber = param.getEmpNumber();
            // An employee number not found among current-version employees yields null, and the
            // result stays not in transit.
            Set<Long> employeeIdSet = empNoMap.get(empNumber);
            if (employeeIdSet != null && !employeeIdSet.isEmpty()) {
                for (Long employeeId : employeeIdSet) {
                    Set<String> billNoList = fileIdBillNoMap.get(employeeId);
                    if (employeeId != null && billNoList != null && !billNoList.isEmpty()) {
                        result.setInTransit(true);
                        Map<String, List<String>> billEntityBillNoMap = result.getBillEntityBillNoMap();
                        List<String> billNos = billEntityBillNoMap.computeIfAbsent("hcdm_applybill", val -> new ArrayList<>());
                        for (String billNo : billNoList) {
                            if (!billNos.contains(billNo)) {
                                billNos.add(billNo);
                            }
                        }
                        // After the first id with in-transit bills, the result is settled; bills
                        // held under the person's remaining ids are not gathered.
                        break;
                    }
                }
            }
        }
        return checkResultList;
    }

    /**
     * 在途校验-来源为【调薪记录保存】
     * <p>同: inTransitCheckForApplyBill</p>
     * @param params in 待校验的参数
     * @return out 校验结果
     */
    public static List<DecAdjInTransitCheckResult> inTransitCheckForDecAdjRecord(List<DecAdjInTransitCheckParam> params) {
        // Passing an empty list excludes no bill number, so any in-transit apply bill or pay list
        // for the file or employee marks the result.
        return inTransitCheckForApplyBill(params, new ArrayList<>());
    }

    /**
     * 在途校验-来源为【调薪记录保存】-初始化数据，当前不做校验，直接返回null
     * @param params in 待校验的参数
     * @param curBillNos in 当前正在处理中的调岗调薪单单号
     * @return out null
     */
    private static List<DecAdjInTransitCheckResult> inTransitCheckForDecAdjRecordInit(List<DecAdjInTransitCheckParam> params, List<String> curBillNos) {
        return null;
    }

    /**
     * 查询业务在途单据编码-调岗调薪单
     * @param adjFileIds 调岗调薪任职记录业务对象ids
     * @param curBillNos 当前正在处理中的调岗调薪单单号
     * @return 单据编码
     */
    private static Map<Long, Set<String>> queryInTransitApplyBillNoByFile(Set<Long> adjFileIds, Set<String> curBillNos) {
        // Matches on the entry-level adjfile field, so a bill counts when any of its entries
        // belongs to one of the given files; false makes the result keyed by file id.
        QFilter billFilter = new QFilter("applybillent.adjfile", "in", adjFileIds);
        return queryInTransitApplyBillNo(billFilter, curBillNos, false);
    }

    /**
     * 查询业务在途单据编码-调岗调薪单
     * @param employeeIds 任职记录ids
     * @param curBillNos 当前正在处理中的调岗调薪单单号
     * @return 单据编码
     */
    private static Map<Long, Set<String>> queryInTransitApplyBillNoByEmployee(Set<Long> employeeIds, Set<String> curBillNos) {
        // Matches on the entry-level employee field, and true makes the result keyed by employee
        // id, which is what inTransitCheckForCandyBill looks up.
        QFilter billFilter = new QFilter("applybillent.employee", "in", employeeIds);
        return queryInTransitApplyBillNo(billFilter, curBillNos, true);
    }

    /**
     * 查询业务在途单据编码-调岗调薪单
     * @param billFilter 单据查询条件
     * @param curBillNos 当前正在处理中的调岗调薪单单号
     * @param isByEmployee true: 按任职记录维度校验; false: 按调岗调薪任职记录业务对象维度校验
     * @return 单据编码
     */
    private static Map<Long, Set<String>> queryInTransitApplyBillNo(QFilter billFilter, Set<String> curBillNos, boolean isByEmployee) {
        // 1.补充查询条件-同步档案状态
        billFilter.and("applybillent.synstatus", "in", APPLY_BILL_SYNC_STATUS_IN_TRANSIT);
        // 2.补充查询条件-单据状态
        billFilter.and("billstatus", "in", APPLY_BILL_STATUS_IN_TRANSIT);
        // 3.补充查询条件-排除: 当前正在处理中的单据
        billFilter.and("billno", "not in", curBillNos);
        // 4.执行查询，获取单号
        SWCDataServiceHelper billHelper = new SWCDataServiceHelper("hcdm_applybill");
        // The key field must be the same field the caller filtered on, so that each returned row
        // can be grouped under the id that was asked about.
        String field = isByEmployee ? "applybillent.employee" : "applybillent.adjfile";
        // The passed filter is extended in place by the and calls above, so a bill is returned
        // only if its status and its entry's sync status both lie in the in-transit sets and its
        // number is not in curBillNos.
        DynamicObject[] billDetails = billHelper.queryOriginalArray("billno,billstatus," + field, billFilter.toArray());
        // 5.组装结果输出
        Map<Long, Set<String>> billNoMap = new HashMap<>(billDetails.length);
        for (DynamicObject obj : billDetails) {
            // Entry-level fields give one row per matching entry, so a bill naming two requested
            // ids appears under both, e.g. bill B1 with files 5 and 6 gives 5 → {B1} and 6 → {B1};
            // the set drops repeated rows for one id and bill.
            Set<String> billNos = billNoMap.computeIfAbsent(obj.getLong(field), value -> new HashSet<>(1));
            billNos.add(obj.getString("billno"));
        }
        return billNoMap;
    }

    /**
     * 查询业务在途单据编码-发薪名单
     * @param employeeIds 任职记录ids
     * @return 单据编码
     */
    private static Map<Long, Set<String>> queryInTransitCandyBillNoByFile(Set<Long> employeeIds) {
        // 1.根据任职记录ids，关联出员工工号
        SWCDataServiceHelper empHelper = new SWCDataServiceHelper("hsbs_employee");
        // Pay lists carry employee numbers, not ids, so the ids are first turned into numbers;
        // unlike the lookup in inTransitCheckForCandyBill, no current-version filter is applied
        // here.
        DynamicObject[] empDys = empHelper.queryOriginalArray("id,empnumber", new QFilter("id", "in", employeeIds).toArray());
        Map<String, Set<Long>> empNoMap = new HashMap<>(empDys.length);
        for (DynamicObject empDy : empDys) {
            empNoMap.computeIfAbsent(empDy.getString("empnumber"), val -> new HashSet<>()).add(empDy.getLong("id"));
        }
        // 2.查询对应工号的在途发薪名单
        QFilter cBillFilter = new QFilter("empnumber", "in", empNoMap.keySet());
        // 2.1.补充查询条件-单据状态
        QFilter cBillStatusFilter1 = new QFilter("billstatus", "in", CANDY_BILL_STATUS_IN_TRANSIT);
        QFilter cBillStatusFilter2 = new QFilter("billstatus", "=", "C");
        // 2.2.补充查询条件-同步档案状态
        cBillStatusFilter2.and("syncfilestatus", "in", CANDY_BILL_SYNC_STATUS_IN_TRANSIT);
        // 2.3.补充查询条件
        cBillStatusFilter1.or(cBillStatusFilter2);
        // The full condition is empnumber in the numbers AND (billstatus in
        // CANDY_BILL_STATUS_IN_TRANSIT OR (billstatus = C AND syncfilestatus in
        // CANDY_BILL_SYNC_STATUS_IN_TRANSIT)), so a pay list in status C counts only while its
        // sync status is in that set.
        cBillFilter.and(cBillStatusFilter1);
        // 2.4.执行查询，获取单号
        SWCDataServiceHelper cBillHelper = new SWCDataServiceHelper("hcdm_canddecapprbill");
        DynamicObject[] cBillDetails = cBillHelper.queryOriginalArray("billno,billstatus,empnumber", cBillFilter.toArray());
        // 2.5.组装结果中间输出
        Map<String, Set<String>> cBillNoMap = new HashMap<>(cBillDetails.length);
        for (DynamicObject obj : cBillDetails) {
            cBillNoMap.computeIfAbsent(obj.getString("empnumber"), val -> new HashSet<>()).add(obj.getString("billno"));
        }
        // 3.组装结果输出
        Map<Long, Set<String>> result = new HashMap<>(cBillNoMap.size());
        // Numbers from the pay-list query are mapped back to employee ids through empNoMap, and a
        // number with no id there is skipped; the result is keyed by employee id to match the
        // lookup by each param's employee id.
        for (Map.Entry<String, Set<String>> entry : cBillNoMap.entrySet()) {
            String empNumber = entry.getKey();
            Set<String> billNoSet = entry.getValue();
            Set<Long> employeeIdSet = empNoMap.get(empNumber);
            if (employeeIdSet != null) {
                for (Long employeeId : employeeIdSet) {
                    Set<String> billNos = result.computeIfAbsent(employeeId, value -> new HashSet<>());
                    billNos.addAll(billNoSet);
                }
            }
        }
        return result;
    }

}
