/*
 * Builds permission filters for the standard-item picker from the current user's data rules, and
 * turns those filters into sets of permitted item ids. It also filters, groups and reshapes lists
 * of SalaryStdItemEntity by label, fixed state, rank and count flags, or special identity. All
 * methods are static and share only the data service bound to hsbs_standarditem, which
 * getStdItemF7PermIds uses to query ids. generateVirtualItem builds synthetic special items, and
 * getCalcStdItemBySpecialIdentity maps the special identities back to the standard items they
 * total.
 */
package kd.swc.hcdm.business.domain.salarystandard.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.sdk.swc.common.perm.HasPermIdResult;
import kd.sdk.swc.common.perm.impl.HasPermIdResultImpl;
import kd.sdk.swc.hcdm.common.Pair;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStdItemEntity;
import kd.sdk.swc.hcdm.common.enums.SalaryItemLabelEnum;
import kd.sdk.swc.hcdm.common.enums.SalaryStandardTypeEnum;
import kd.sdk.swc.hcdm.common.enums.StdItemUseRankRangeEnum;
import kd.sdk.swc.hcdm.common.enums.VarPredictItemType;
import kd.swc.hcdm.business.application.helper.CommonHcdmBizHelper;
import kd.swc.hcdm.business.domain.salarystandard.match.StdMatchHelper;
import kd.swc.hcdm.common.constants.HCDMConstants;
import kd.swc.hcdm.common.constants.SalaryStandardConstants;
import kd.swc.hcdm.common.enums.ItemGroupTypeEnum;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.common.enums.DataRoundEnum;
import kd.swc.hsbp.common.enums.DataTypeEnum;

/**
 * Implementing the two constant interfaces gives the S_ITEM_* identities used by
 * getCalcStdItemBySpecialIdentity directly, without qualification.
 */
public class SalaryStdItemHelper implements HCDMConstants, SalaryStandardConstants {

    /**
     * Used inside a like pattern, so any biztype value containing this code anywhere matches, not
     * only an exact value.
     */
    private static final String BIZTYPE_SALARY = "1";
    public static final String displayFixedSalaryRatio = "1000000000001";
    public static final String displayFixedSalaryTotal = "1000000000002";
    public static final String displayTotal = "1000000000003";


    /**
     * One shared, stateless service instance bound to the standard item entity; the permission id
     * lookup reads only the id field through it.
     */
    private static final SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_standarditem");

    /**
     * The no-argument variants differ only in the permission item id passed on, which selects
     * whose data rule applies.
     */
    public static QFilter getStdItemF7PermQFilter() {
        return getStdItemF7PermQFilter("47150e89000000ac");
    }

    public static QFilter getStdItemF7NewPermQFilter() {
        return getStdItemF7PermQFilter("47156aff000000ac");
    }


    public static QFilter getStdItemF7ModifyPermQFilter() {
        return getStdItemF7PermQFilter("4715a0df000000ac");
    }


    /**
     * Asks the permission service for the current user's data rule on the stditemperm property of
     * hcdm_salarystandard; a null result is read by getStdItemF7PermIds as "no restriction".
     */
    public static QFilter getStdItemF7PermQFilter(String permItemId) {
        return SWCPermissionServiceHelper.getDataRuleForBdProp(
                RequestContext.get().getCurrUserId(),
                "0VO5EV13=I9W",
                "hcdm_salarystandard",
                "stditemperm",
                permItemId
        );
    }

    public static HasPermIdResult getStdItemF7PermIds() {
        return getStdItemF7PermIds("47150e89000000ac");
    }

    public static HasPermIdResult getStdItemF7PermIds(String permItemId) {
        QFilter stdItemF7PermQFilter = getStdItemF7PermQFilter(permItemId);
        // No data rule means the user may see every item, so an anonymous result that only reports
        // full permission is returned and no query is run.
        if (stdItemF7PermQFilter == null) {
            return new HasPermIdResult() {
                @Override
                public boolean hasAllIdPerm() {
                    return true;
                }
            };
        }
        HasPermIdResult result = new HasPermIdResultImpl();
        // The rule filter is run against the standard item entity and each matching id is added to
        // the result's id set; a null array leaves that set as the implementation created it.
        DynamicObject[] itemDys = helper.queryOriginalArray("id", stdItemF7PermQFilter.toArray());
        if (itemDys != null) {
            Arrays
                    .stream(itemDys)
                    .forEach(itemDy -> result.getHasPermIds().add(itemDy.getLong("id")));
        }

        return result;
    }

    /**
     * Groups items into runs of consecutive items of the same kind, not into one bucket per kind:
     * a new pair starts whenever the kind differs from the previous item's. Standard items with
     * isFixedItem above zero are FIXED, other standard items are UNFIXED, and every non-standard
     * label is SPECIAL. For example, fixed, fixed, special, fixed gives three pairs, FIXED(2),
     * SPECIAL(1), FIXED(1). The first pair has a null key, so the first item always opens a new
     * pair.
     */
    public static List<Pair<ItemGroupTypeEnum, List<SalaryStdItemEntity>>> mergeByItemType(List<SalaryStdItemEntity> itemEntities) {
        List<Pair<ItemGroupTypeEnum, List<SalaryStdItemEntity>>> result = new ArrayList<>(10);
        Pair<ItemGroupTypeEnum, List<SalaryStdItemEntity>> pair = new Pair<>();
        for (SalaryStdItemEntity tempItem : itemEntities) {
            SalaryItemLabelEnum itemLabel = tempItem.getItemLabel();
            ItemGroupTypeEnum pairKey = pair.getKey();
            if (itemLabel == SalaryItemLabelEnum.STANDARD) {
                if (tempItem.getIsFixedItem() > 0) {
                    if (pairKey != ItemGroupTypeEnum.FIXED) {
                        pair = new Pair<>();
                        pair.setKey(ItemGroupTypeEnum.FIXED);
                        pair.setValue(new ArrayList<>(10));
                        result.add(pair);
                    }
                } else {
                    if (pairKey != ItemGroupTypeEnum.UNFIXED) {
                        pair = new Pair<>();
                        pair.setKey(ItemGroupTypeEnum.UNFIXED);
                        pair.setValue(new ArrayList<>(10));
                        result.add(pair);
                    }
                }
            } else {
                if (pairKey != ItemGroupTypeEnum.SPECIAL) {
                    pair = new Pair<>();
                    pair.setKey(ItemGroupTypeEnum.SPECIAL);
                    pair.setValue(new ArrayList<>(10));
                    result.add(pair);
                }
            }
            List<SalaryStdItemEntity> itemList = pair.getValue();
            if (itemList == null) {
                itemList = new ArrayList<>(10);
                pair.setValue(itemList);
            }
            itemList.add(tempItem);
        }
        return result;
    }

    public static List<Long> getAllSalaryItemIds(List<SalaryStdItemEntity> salaryStdItemList) {
        return salaryStdItemList.stream().map(SalaryStdItemEntity::getSalaryItemId).collect(Collectors.toList());
    }
    /**
     * Returns the same salary item ids as getAllSalaryItemIds, in list order and with duplicates
     * kept.
     */
    public static List<Long> getAllItemIdentities(List<SalaryStdItemEntity> salaryStdItemList){
        return salaryStdItemList.stream().map(SalaryStdItemEntity::getSalaryItemId).collect(Collectors.toList());
    }
    /**
     * Keys by salary item id; when two entities share an id, the later one in the list wins.
     */
    public static Map<Long,SalaryStdItemEntity> groupById(List<SalaryStdItemEntity> salaryStdItemList){
        return salaryStdItemList.stream().collect(Collectors.toMap(SalaryStdItemEntity::getSalaryItemId, Function.identity(), (p1, p2) -> p2));
    }

    public static List<Long> getUseRankSalaryItemIds(List<SalaryStdItemEntity> salaryStdItemList) {
        return salaryStdItemList.stream().filter(entity -> entity.getItemIsUseSalaryRank() > 0).map(SalaryStdItemEntity::getSalaryItemId)
                .collect(Collectors.toList());
    }

    /**
     * Only a flag of exactly zero counts as not using rank, and the ids come back as a set, so
     * duplicates collapse.
     */
    public static Set<Long> getNotUseRankSalaryItemIds(List<SalaryStdItemEntity> salaryStdItemList) {
        return salaryStdItemList.stream().filter(entity -> entity.getItemIsUseSalaryRank() == 0).map(SalaryStdItemEntity::getSalaryItemId)
                .collect(Collectors.toSet());
    }

    public static List<Long> getUseCountSalaryItemIds(List<SalaryStdItemEntity> salaryStdItemList) {
        return salaryStdItemList.stream().filter(entity -> entity.getItemIsUseSalaryCount() > 0).map(SalaryStdItemEntity::getSalaryItemId)
                .collect(Collectors.toList());
    }

    public static List<SalaryStdItemEntity> fetchStandardItem(List<SalaryStdItemEntity> stdItemEntities) {
        return stdItemEntities.stream().filter(entity -> SalaryItemLabelEnum.STANDARD.equals(entity.getItemLabel()))
                .collect(Collectors.toList());
    }

    public static List<SalaryStdItemEntity> fetchSpecialItem(List<SalaryStdItemEntity> stdItemEntities) {
        return stdItemEntities.stream().filter(entity -> SalaryItemLabelEnum.SPECIAL.equals(entity.getItemLabel()))
                .collect(Collectors.toList());
    }

    /**
     * Counts rows whose referenced salary item type code equals the SPECIAL label code; an empty
     * collection gives zero.
     */
    public static int getSpecialItemCount(DynamicObjectCollection objs) {
        int count = 0;
        for (DynamicObject obj : objs) {
            if (SalaryItemLabelEnum.SPECIAL.getCode().equals(obj.getString("salaryitem.type"))) {
                count++;
            }
        }
        return count;
    }

    public static List<Long> fetchStandardItemIdentity(List<SalaryStdItemEntity> stdItemEntities) {
        return fetchStandardItem(stdItemEntities).stream().map(SalaryStdItemEntity::getSalaryItemId)
                .collect(Collectors.toList());
    }

    /**
     * Keeps an entity if its id is in identity, or, when withStandard is true, if it is a standard
     * item. With withStandard false and an empty identity, the result is empty.
     */
    public static List<SalaryStdItemEntity> getItemBySpecialIdentity(List<SalaryStdItemEntity> stdItemEntities,
            boolean withStandard,
            List<Long> identity) {
        return stdItemEntities.stream()
                .filter(entity -> identity.contains(entity.getSalaryItemId()) || (withStandard
                        && SalaryItemLabelEnum.STANDARD.equals(entity.getItemLabel())))
                .collect(Collectors.toList());
    }

    /**
     * Linear scan returning the first entity with an equal id, or null; itemId must not be null,
     * since equals is called on it.
     */
    public static SalaryStdItemEntity getItemByItemId(List<SalaryStdItemEntity> stdItemEntities, Long itemId) {
        for (SalaryStdItemEntity stdItemEntity : stdItemEntities) {
            if (itemId.equals(stdItemEntity.getSalaryItemId())) {
                return stdItemEntity;
            }
        }
        return null;
    }

    /**
     * Only standard items are considered, and fixed is compared exactly: 1 selects fixed items and
     * 0 unfixed ones, as getCalcStdItemBySpecialIdentity uses it.
     */
    public static List<SalaryStdItemEntity> getItemByFixedState(List<SalaryStdItemEntity> stdItemEntities, int fixed) {
        return stdItemEntities.stream()
                .filter(entity -> entity.getItemLabel() == SalaryItemLabelEnum.STANDARD && entity.getIsFixedItem() == fixed)
                .collect(Collectors.toList());
    }

    public static List<SalaryStdItemEntity> getItemByFixedState(List<SalaryStdItemEntity> stdItemEntities) {
        return stdItemEntities.stream()
                .filter(entity -> entity.getItemLabel() == SalaryItemLabelEnum.STANDARD).collect(Collectors.toList());
    }


    /**
     * Joins the distinct names of standard items with a full-width comma and no trailing
     * separator. Names pass through a set, so for the names A, B, A the result is "A，B" in the
     * set's iteration order, which need not follow the list.
     */
    public static String getAllSalaryItemStr(List<SalaryStdItemEntity> salaryStdItemEntity) {
        Set<String> itemNameSet = salaryStdItemEntity.stream().filter(entity -> SalaryItemLabelEnum.STANDARD == entity.getItemLabel())
                .map(SalaryStdItemEntity::getItemName)
                .collect(Collectors.toSet());
        StringBuilder sb = new StringBuilder();
        Iterator<String> iterator = itemNameSet.iterator();
        int index = 0;
        int size = itemNameSet.size();
        while (iterator.hasNext()) {
            sb.append(iterator.next());
            // The separator is skipped after the last element, which is tracked by position
            // because a set iterator has no index.
            if (index != size - 1) {
                sb.append('，');
            }
            index++;
        }
        return sb.toString();
    }

    /**
     * Maps a special total identity to the standard items it is computed from. The fixed-salary
     * total takes fixed items, the unfixed total takes unfixed items, and the overall total takes
     * all standard items. Any other identity gives an immutable empty list.
     */
    public static List<SalaryStdItemEntity> getCalcStdItemBySpecialIdentity(List<SalaryStdItemEntity> itemEntities,
            Long specialItemIdentity) {
        if (S_ITEM_FIXEDSALARYTOTAL.equals(specialItemIdentity)) {
            return getItemByFixedState(itemEntities, 1);
        }
        if (S_ITEM_UNFIXEDSALARYTOTAL.equals(specialItemIdentity)) {
            return getItemByFixedState(itemEntities, 0);
        }
        if (S_ITEM_TOTAL.equals(specialItemIdentity)) {
            return getItemByFixedState(itemEntities);
        }
        return Collections.emptyList();
    }

    /**
     * Creates a SPECIAL entity whose salary item id is the given special identity. Rank use is
     * switched on only when the matching id set is non-empty, and the set is copied into a new
     * list. Standard ranks also get the APPOINT range, while an empty or null set gives range NO
     * and null ids. Data type is always amount, with standard rounding.
     */
    public static SalaryStdItemEntity generateVirtualItem(
            SalaryStandardTypeEnum type,
            VarPredictItemType varPredictItemType,
            Long specialIdentity,
            Set<Long> targetStdRankIds,
            Set<Long> targetSpRankIds) {
        SalaryStdItemEntity entity = new SalaryStdItemEntity();
        entity.setSalaryItemId(specialIdentity);
        entity.setItemLabel(SalaryItemLabelEnum.SPECIAL);
        entity.setVarPredictItemType(varPredictItemType);
        if (targetStdRankIds == null || targetStdRankIds.isEmpty()) {
            entity.setItemIsUseSalaryRank(0);
            entity.setItemUseRankRange(StdItemUseRankRangeEnum.NO);
            entity.setItemUseStandardRankIds(null);
        } else {
            entity.setItemIsUseSalaryRank(1);
            entity.setItemUseRankRange(StdItemUseRankRangeEnum.APPOINT);
            entity.setItemUseStandardRankIds(new ArrayList<>(targetStdRankIds));
        }

        if (targetSpRankIds == null || targetSpRankIds.isEmpty()) {
            entity.setItemIsUseSpecialRank(0);
            entity.setItemUseSpecialRankIds(null);
        } else {
            entity.setItemIsUseSpecialRank(1);
            entity.setItemUseSpecialRankIds(new ArrayList<>(targetSpRankIds));
        }

        // Only SALARYCOUNT and BROADBAND set the count flag; any other type leaves it as the new
        // entity holds it.
        if (type == SalaryStandardTypeEnum.SALARYCOUNT) {
            entity.setItemIsUseSalaryCount(1);
        }
        if (type == SalaryStandardTypeEnum.BROADBAND) {
            entity.setItemIsUseSalaryCount(0);
        }
        entity.setDataType(DataTypeEnum.AMOUNT.getDbId());
        entity.setDataRound(DataRoundEnum.ROUND.getDbId());
        return entity;
    }

    /**
     * Delegates to StdMatchHelper with the "allItem" mode, returning item ids per standard version
     * id.
     */
    public static Map<Long, List<Long>> queryItemIds(Set<Long> stdVids) {
        return StdMatchHelper.getSalaryItemIds(stdVids, "allItem");
    }

    /**
     * Ids of zero or below are dropped before keying, and on duplicate ids the later entity wins.
     */
    public static Map<Long, SalaryStdItemEntity> groupBySalaryItemId(List<SalaryStdItemEntity> itemEntities) {
        return itemEntities.stream()
                .filter(entity -> entity.getSalaryItemId() > 0)
                .collect(Collectors.toMap(SalaryStdItemEntity::getSalaryItemId, Function.identity(), (o1, o2) -> o2));
    }

    /**
     * Only SPECIAL items can match; the type is compared by identity, so a null type matches items
     * with no predict type.
     */
    public static List<SalaryStdItemEntity> fetchItemByVarPredictType(List<SalaryStdItemEntity> itemEntities,
            VarPredictItemType type) {
        return itemEntities.stream()
                .filter(entity -> entity.getItemLabel() == SalaryItemLabelEnum.SPECIAL
                        && entity.getVarPredictItemType() == type)
                .collect(Collectors.toList());
    }

    public static List<Long> fetchItemIdByVarPredictType(
            List<SalaryStdItemEntity> itemEntities,
            VarPredictItemType type) {
        List<SalaryStdItemEntity> items = fetchItemByVarPredictType(itemEntities, type);
        return items.stream().map(SalaryStdItemEntity::getSalaryItemId).collect(Collectors.toList());
    }

    /**
     * True for the ALL range code, or for the APPOINT code with at least one rank id. Any other
     * code, including null, gives false.
     */
    public static boolean getIsUseRank(String useRankRange, List<Long> useRankIds) {
        return StdItemUseRankRangeEnum.ALL.getCode().equals(useRankRange) ||
                (StdItemUseRankRangeEnum.APPOINT.getCode().equals(useRankRange) &&
                        useRankIds != null && !useRankIds.isEmpty());
    }


    /**
     * 获取薪酬项目过滤条件
     *
     * @param countryId 国家
     * @param orgId     关联管理范围
     */
    public static QFilter getSalaryItemF7ListFilter(long countryId, long orgId, String itemType) {
        // The result requires type to equal itemType, enable "1", status "C" and a biztype
        // containing the salary code, all ANDed together.
        QFilter statusFilter = new QFilter("status", "=", "C");
        QFilter enableFilter = new QFilter("enable", "=", "1");
        QFilter typeFilter = new QFilter("biztype", "like", "%" + BIZTYPE_SALARY + "%");
        QFilter filter = new QFilter("type", "=", itemType);
        // The return value of this call is not used, so any organisation condition reaches the
        // result only through enableFilter, which is then ANDed with the country filter.
        CommonHcdmBizHelper.addOrgPermFilter(enableFilter, "hsbs_standarditem", orgId);
        enableFilter.and(CommonHcdmBizHelper.addCountryFilter("hsbs_standarditem", countryId));
        return filter.and(enableFilter).and(statusFilter).and(typeFilter);
    }
}
