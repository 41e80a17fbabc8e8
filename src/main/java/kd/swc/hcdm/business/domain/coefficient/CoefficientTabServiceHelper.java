/*
 * Queries salary coefficient tables and checks whether they are audited (status C) and enabled
 * (enable 1), giving a localized error message when a table fails that check.
 */
package kd.swc.hcdm.business.domain.coefficient;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

public class CoefficientTabServiceHelper {


    /**
     * 查询所有已审核且启用的薪酬系数表
     */
    public static DynamicObject[] queryAllCoeTable(QFilter orgFilter) {

        StringBuilder selectFields = new StringBuilder();
        selectFields.append("id,name,coefficientdim,");
        // Orders by the dimension's index, then the newest tables first.
        String orderBys = "coefficientdim.index,createtime desc";
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_coefficienttab");
        List<QFilter> qFilters = new ArrayList<>(10);
        qFilters.add(new QFilter("enable", "=", "1"));
        qFilters.add(new QFilter("status", "=", "C"));
        // A null org filter leaves the query unrestricted by org.
        if (orgFilter != null) {
            qFilters.add(orgFilter);
        }
        return serviceHelper.load(selectFields.toString(), qFilters.toArray(new QFilter[0]), orderBys);
    }

    /**
     * 根据主键获取状态，使用状态错误消息
     */
    public static String getStatusErrorMsgByPkId(String tableId) {
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_coefficienttab");
        // The id is parsed with Long.valueOf, so a non-numeric string throws NumberFormatException
        // before any query runs.
        DynamicObject coeffTable = serviceHelper.queryOriginalOne("status,enable", Long.valueOf(tableId));
        String status = coeffTable.getString("status");
        String enable = coeffTable.getString("enable");
        return getErrorStatusMsg(status, enable);
    }


    /**
     * 根据主键获取状态，使用状态错误消息
     */
    public static String getStatusErrorMsgByPkId(List<Long> tableIds) {
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_coefficienttab");
        DynamicObject[] tableObjects = serviceHelper.queryOriginalArray("status,enable", new QFilter[]{new QFilter("id", "in", tableIds)});
        // Returns the message for the first table that fails the check. An empty string means
        // every table found passed, or no table matched the ids.
        for (DynamicObject tableObject : tableObjects) {
            String status = tableObject.getString("status");
            String enable = tableObject.getString("enable");
            String errorStatusMsg = getErrorStatusMsg(status, enable);
            if (SWCStringUtils.isNotEmpty(errorStatusMsg)) {
                return errorStatusMsg;
            }
        }
        return "";
    }

    /**
     * 获取错误消息
     */
    private static String getErrorStatusMsg(String status, String enable) {
        // Both comparisons ignore case. A table must be both audited and enabled to get an empty
        // string, and failing either check gives the same message.
        boolean isAudit = SWCStringUtils.equalsIgnoreCase(status, "C");
        boolean isEnable = SWCStringUtils.equalsIgnoreCase(enable, "1");
        if (isAudit && isEnable) {
            return "";
        }
        return ResManager.loadKDString("只可对“薪酬标准系数表”数据状态为已审核且使用状态为启用的数据进行跳转。", "CoefficientTabServiceHelper_0", "swc-hcdm-business");
    }


    /**
     * 根据薪酬系数表id集合查询薪酬系数表
     */
    public static DynamicObjectCollection queryCoefTabByIds(Set<Long> tableIdSet) {
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_coefficienttab");
        // Loads the entity object number of the dimension's comparison config next to status and
        // enable.
        QFilter idFilter = new QFilter("id", "in", tableIdSet);
        return serviceHelper.queryOriginalCollection("id,status,enable,coefficientdim.contrastpropconf.entityobject.number", new QFilter[]{idFilter});
    }


    /**
     * 获取当前可使用的系数表
     */
    public static DynamicObjectCollection queryCoefTabByNumbers(Set<String> numbers, QFilter orgFilter) {
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_coefficienttab");
        QFilter queryFilter = new QFilter("number", "in", numbers);
        // The conditions are ANDed onto one QFilter, so only enabled, audited tables with a listed
        // number match, limited further by the org filter when one is given.
        queryFilter.and(new QFilter("enable", "=", "1"));
        queryFilter.and(new QFilter("status", "=", "C"));
        if (orgFilter != null) {
            queryFilter.and(orgFilter);
        }
        return serviceHelper.queryOriginalCollection("number,coefficientdim.contrastpropconf.entityobject.number", new QFilter[]{queryFilter});
    }
}
