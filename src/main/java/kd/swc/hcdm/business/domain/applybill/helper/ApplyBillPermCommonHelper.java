/*
 * Finds which salary-adjustment detail rows (hcdm_decadjdetail) of apply bills the current user
 * may see, and builds data-permission filters for that. getAuthorizedDataRuleQFilter is the shared
 * core: it returns an empty list for a super user, null when the user lacks the permission item,
 * and otherwise a list holding one rule filter from the HR data-permission service. The three
 * public lookup methods add a bill condition to that result and query the detail entity, so
 * callers must treat null as no access. The last two methods build base-data property rules for
 * adjustment file info on their own.
 */
package kd.swc.hcdm.business.domain.applybill.helper;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.common.util.SWCMServiceUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;

public class ApplyBillPermCommonHelper {
    private static final Log logger = LogFactory.getLog(ApplyBillPermCommonHelper.class);

    /**
     * Returns ids of the bill's detail rows the user may access for permItemId. An empty list here
     * means unrestricted, not nothing visible, so callers must check for it before filtering by
     * the ids.
     */
    public static List<Long> getBillEntryPermDataId(Long billId, String appId, String permItemId) {
        List<Long> entryIdList = new ArrayList<>(8);

        // 获取权限过滤条件
        List<QFilter> qFilterList = getAuthorizedDataRuleQFilter(RequestContext.get().getCurrUserId(),
                appId, "hcdm_decadjdetail", permItemId);

        if (qFilterList == null) {
            // 无权限
            return null;
        } else if (qFilterList.isEmpty()) {
            // 超级管理员
            return entryIdList;
        }
        // The rule list is built fresh on every call, so appending the bill condition to it cannot
        // affect other calls.
        qFilterList.add(new QFilter("applybill", "=", billId));
        SWCDataServiceHelper detailHelper = new SWCDataServiceHelper("hcdm_decadjdetail");
        DynamicObject[] entryidList = detailHelper.queryOriginalArray("id", qFilterList.toArray(new QFilter[0]));
        // The query result replaces the empty starting list; for example, a rule matching rows 11
        // and 12 on the bill gives [11, 12].
        entryIdList = Arrays.stream(entryidList).map(obj -> obj.getLong("id")).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(entryIdList)) {
            // 无匹配分录时放入占位id，避免后续按空集合过滤
            entryIdList.add(1L);
        }
        return entryIdList;
    }

    /**
     * Unlike getBillEntryPermDataId, a super user's empty rule list just leaves the bill
     * condition, so every detail row of the bill is returned. The permission item here is fixed
     * rather than passed in.
     */
    public static List<DynamicObject> getBillEntryPermData(Long billId, String appId) {
        // 获取权限过滤条件
        List<QFilter> qFilterList = getAuthorizedDataRuleQFilter(RequestContext.get().getCurrUserId(),
            appId, "hcdm_decadjdetail", "47156aff000000ac");

        if (qFilterList == null) {
            // 无权限
            return null;
        }
        qFilterList.add(new QFilter("applybill", "=", billId));
        SWCDataServiceHelper detailHelper = new SWCDataServiceHelper("hcdm_decadjdetail");
        // Only these four fields are selected, so callers should read nothing else from the
        // returned objects.
        DynamicObjectCollection detailColl = detailHelper.queryOriginalCollection("entryid,applybill,adjfile,amount",
            qFilterList.toArray(new QFilter[0]));
        List<DynamicObject> detailList = new ArrayList<>(detailColl.size());
        for(DynamicObject dynamicObject : detailColl) {
            detailList.add(dynamicObject);
        }
        return detailList;
    }

    /**
     * Groups permitted detail ids by bill id. A bill with no permitted rows gets no key, and no
     * access gives an empty map, so callers cannot tell a missing key from no permission.
     */
    public static Map<Long,Set<Long>> batchGetBillEntryPermData(Set<Long> billIds, String appId) {
        // 获取权限过滤条件
        List<QFilter> qFilterList = getAuthorizedDataRuleQFilter(RequestContext.get().getCurrUserId(),
                appId, "hcdm_decadjdetail", "47156aff000000ac");
        if (qFilterList == null) {
            // 无权限
            return new HashMap<>(0);
        }
        // Every rule filter is AND-ed onto one in-filter so a single query covers all bills; for a
        // super user nothing is added and all rows of those bills come back.
        QFilter filter = new QFilter("applybill", "in", billIds);
        if(qFilterList != null && qFilterList.size() > 0){
            for( QFilter qFilter : qFilterList){
                filter.and(qFilter);
            }
        }
        SWCDataServiceHelper detailHelper = new SWCDataServiceHelper("hcdm_decadjdetail");
        DynamicObjectCollection detailColl = detailHelper.queryOriginalCollection("id,applybill",
                new QFilter[]{filter});
        Map<Long,Set<Long>> applyBillEntryPermMap = new HashMap<>(detailColl.size());
        for(DynamicObject detailObj : detailColl){
            long applyBillId = detailObj.getLong("applybill");
            long id = detailObj.getLong("id");
            // For example, rows (bill 5, id 1), (bill 5, id 2) and (bill 7, id 3) give {5=[1,2],
            // 7=[3]}.
            Set<Long> applyBillDetailIdSet = applyBillEntryPermMap.get(applyBillId);
            if(applyBillDetailIdSet == null){
                applyBillDetailIdSet = new HashSet<>(16);
            }
            applyBillDetailIdSet.add(id);
            applyBillEntryPermMap.put(applyBillId,applyBillDetailIdSet);
        }
        return applyBillEntryPermMap;
    }

    /**
     * 获取当前操作的数据权限
     */
    private static List<QFilter> getAuthorizedDataRuleQFilter(final long userId, final String appId,
                                                             final String entityNumber, final String permItemId) {
        // The order of checks matters: super users are recognised before the permission-item
        // check, so they need no item granted, and their result is the empty list rather than a
        // rule.
        List<QFilter> qFilters = Lists.newArrayListWithExpectedSize(10);
        // 1判断当前用户的角色是否是超级管理员
        if (PermissionServiceHelper.isSuperUser(userId)) {
            logger.info("the current user is supper user.");
            // 超级管理员拥有所有权限
            return qFilters;
        }
        // 2判断当前用户是否有该权限项的权限
        if (!hasPerm(userId, appId, entityNumber, permItemId)) {
            // 没有该权限项的权限
            logger.info("the current user does not have any permission.");
            return null;
        }
        // 3 添加权限过滤条件
        // 调用人力云数据权限的服务获取数据权限
        QFilter qFilter =
                (QFilter) SWCMServiceUtils.invokeHRMPService("hrcs", "IHRCSDataPermissionService", "getDataRule",
                        new Object[] {userId, appId, entityNumber, permItemId, new HashMap<>()});
        if (qFilter == null) {
            // When the service yields no rule, a 1 = 1 filter is used so a user holding the
            // permission item sees all rows while the list stays non-empty, keeping this case
            // apart from the super-user result.
            qFilter = new QFilter("1", "=", 1);
        }
        logger.info("the filter info is [{}]", qFilter.toString());
        qFilters.add(qFilter);
        return qFilters;
    }

    private static boolean hasPerm(long userId, String appId, String entityName, String permItemId) {
        return PermissionServiceHelper.hasSpecificPerm(userId, appId, entityName, permItemId);
    }

    // 业务数据权限-调薪材料权限
    public static List<QFilter> getAdjFileInfoPerm(String appId) {
        // Returns the property rule for adjfileinfoperm on hcdm_applybill, or an empty list when
        // there is none, so callers can AND the entries without a null check.
        List<QFilter> qFilters = Lists.newArrayListWithExpectedSize(10);

        QFilter adjfileinfoperm = SWCPermissionServiceHelper.getDataRuleForBdProp(appId, "hcdm_applybill", "adjfileinfoperm");
        if (ObjectUtils.isNotEmpty(adjfileinfoperm)){
            qFilters.add(adjfileinfoperm);
        }

        return qFilters;
    }

    // 业务数据权限-调薪材料权限
    public static List<QFilter> getDecAdjRecordAdjFileInfoPerm(String appId, String permItemId) {
        // Same pattern, reading the rule for the adjfilev property of hcdm_decadjrecord.
        List<QFilter> qFilters = Lists.newArrayListWithExpectedSize(10);

        QFilter adjfileinfoperm = SWCPermissionServiceHelper.getDataRuleForBdProp(appId, "hcdm_decadjrecord", "adjfilev");
        if (ObjectUtils.isNotEmpty(adjfileinfoperm)){
            qFilters.add(adjfileinfoperm);
        }

        return qFilters;
    }
}
