/*
 * Chooses the IntervalPropOperationKey that drives automatic calculation of an interval-table
 * field for one salary standard item. It formats the standard type, item details and
 * displayOnlySalaryCount into a dash-joined string and looks that string up in fixed maps. Items
 * labelled STANDARD use one table keyed on type, use-salary-count flag and display flag. Other
 * items first try a table that also includes the salary item id, then a table keyed on the item's
 * variable/predict type. Any miss falls back to CREATESMALLESTTONEWLIST, so the result is never
 * null.
 */
package kd.swc.hcdm.business.domain.salarystandard.vo;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStdItemEntity;
import kd.sdk.swc.hcdm.common.enums.SalaryItemLabelEnum;
import kd.sdk.swc.hcdm.common.enums.SalaryStandardTypeEnum;
import kd.sdk.swc.hcdm.common.enums.VarPredictItemType;
import kd.swc.hcdm.common.constants.SalaryStandardConstants;
import kd.swc.hcdm.common.enums.IntervalPropOperationKey;

/**
 * 描述：薪酬标准区间表字段自动计算策略
 */
public class IntervalPropOperationKeyMapping {

    /**
     * Key template for the standard-item map: type code, item use-salary-count flag,
     * displayOnlySalaryCount. Both %d slots need integral arguments, so a non-integral value
     * throws IllegalFormatConversionException instead of producing a key.
     */
    private static final String threeFieldTpl = "%s-%d-%d";
    /**
     * Key template for the default map. The middle slot is %s and takes the VarPredictItemType
     * code, where the other templates have numeric slots there.
     */
    private static final String threeFieldStrTpl = "%s-%s-%d";

    /**
     * Key template for the special-item map, with the salary item id in the second, numeric slot.
     * Maps and lookups must use the same template and argument order, or keys never match and the
     * lookup silently falls back to the default. The maps are Guava ImmutableMaps, whose build()
     * rejects duplicate keys, so adding an entry whose formatted key already exists fails class
     * initialization.
     */
    private static final String fourFieldTpl = "%s-%d-%d-%d";

    /**
     * 系统自带项策略
     * key：type-      useSalaryCount-           displayOnlySalaryCount
     * 《薪酬标准定义》-是否使用薪等-只维护薪档
     * value： 转化执行类型
     */
    private static final Map<String, IntervalPropOperationKey> stdItemMap = ImmutableMap.<String, IntervalPropOperationKey>builder()
            .put(String.format(threeFieldTpl,SalaryStandardTypeEnum.SALARYCOUNT.getCode(), 0, 1), IntervalPropOperationKey.CREATESMALLESTTONEWLIST)
            .put(String.format(threeFieldTpl,SalaryStandardTypeEnum.SALARYCOUNT.getCode(), 0, 2), IntervalPropOperationKey.CREATESMALLESTTONEWLIST)
            .put(String.format(threeFieldTpl,SalaryStandardTypeEnum.SALARYCOUNT.getCode(), 0, -1), IntervalPropOperationKey.CREATESMALLESTTONEWLIST)

            .put(String.format(threeFieldTpl,SalaryStandardTypeEnum.SALARYCOUNT.getCode(), 1, 1), IntervalPropOperationKey.CREATESALARYCOUNTTONEWLIST)
            .put(String.format(threeFieldTpl,SalaryStandardTypeEnum.SALARYCOUNT.getCode(), 1, 2), IntervalPropOperationKey.CREATESALARYCOUNTANDSMALLESTTONEWLIST)
            .put(String.format(threeFieldTpl,SalaryStandardTypeEnum.SALARYCOUNT.getCode(), 1, -1), IntervalPropOperationKey.CREATESALARYCOUNTANDSMALLESTTONEWLIST)

            .put(String.format(threeFieldTpl,SalaryStandardTypeEnum.BROADBAND.getCode(), 0, -1), IntervalPropOperationKey.CREATESMALLESTTONEWLIST)
            .build();

    /**
     * 特殊项策略
     * key：type-      salaryItem-    useSalaryCount-           displayOnlySalaryCount
     * 《薪酬标准定义》-薪酬项目-是否使用薪等-只维护薪档
     * value： 转化执行类型
     */
    private static final Map<String, IntervalPropOperationKey> spItemMap = ImmutableMap.<String, IntervalPropOperationKey>builder()
            .put(String.format(fourFieldTpl,SalaryStandardTypeEnum.SALARYCOUNT.getCode(), SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL, 0, 1), IntervalPropOperationKey.CREATESMALLESTTONEWLIST)
            .put(String.format(fourFieldTpl,SalaryStandardTypeEnum.SALARYCOUNT.getCode(), SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL, 0, 2), IntervalPropOperationKey.CREATESMALLESTTONEWLIST)
            .put(String.format(fourFieldTpl,SalaryStandardTypeEnum.SALARYCOUNT.getCode(), SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL, 0, -1), IntervalPropOperationKey.CREATESMALLESTTONEWLIST)

            .put(String.format(fourFieldTpl,SalaryStandardTypeEnum.SALARYCOUNT.getCode(), SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL, 1, 1), IntervalPropOperationKey.CREATESMALLESTTONEWLIST)
            .put(String.format(fourFieldTpl,SalaryStandardTypeEnum.SALARYCOUNT.getCode(), SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL, 1, 2), IntervalPropOperationKey.CREATESMALLESTTONEWLIST)
            .put(String.format(fourFieldTpl,SalaryStandardTypeEnum.SALARYCOUNT.getCode(), SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL, 1, -1), IntervalPropOperationKey.CREATESMALLESTTONEWLIST)

            .put(String.format(fourFieldTpl,SalaryStandardTypeEnum.SALARYCOUNT.getCode(), SalaryStandardConstants.S_ITEM_TOTAL, 0, 1), IntervalPropOperationKey.CREATESMALLESTTONEWLIST)
            .put(String.format(fourFieldTpl,SalaryStandardTypeEnum.SALARYCOUNT.getCode(), SalaryStandardConstants.S_ITEM_TOTAL, 0, 2), IntervalPropOperationKey.CREATESMALLESTTONEWLIST)
            .put(String.format(fourFieldTpl,SalaryStandardTypeEnum.SALARYCOUNT.getCode(), SalaryStandardConstants.S_ITEM_TOTAL, 0, -1), IntervalPropOperationKey.CREATESMALLESTTONEWLIST)

            .put(String.format(fourFieldTpl,SalaryStandardTypeEnum.SALARYCOUNT.getCode(), SalaryStandardConstants.S_ITEM_TOTAL, 1, 1), IntervalPropOperationKey.CREATESMALLESTTONEWLIST)
            .put(String.format(fourFieldTpl,SalaryStandardTypeEnum.SALARYCOUNT.getCode(), SalaryStandardConstants.S_ITEM_TOTAL, 1, 2), IntervalPropOperationKey.CREATESMALLESTTONEWLIST)
            .put(String.format(fourFieldTpl,SalaryStandardTypeEnum.SALARYCOUNT.getCode(), SalaryStandardConstants.S_ITEM_TOTAL, 1, -1), IntervalPropOperationKey.CREATESMALLESTTONEWLIST)

            .put(String.format(fourFieldTpl,SalaryStandardTypeEnum.BROADBAND.getCode(), SalaryStandardConstants.S_ITEM_FIXEDSALARYSCALE, 0, -1), IntervalPropOperationKey.CREATESMALLESTTONEWLIST)
            .put(String.format(fourFieldTpl,SalaryStandardTypeEnum.BROADBAND.getCode(), SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL, 0, -1), IntervalPropOperationKey.CREATESMALLESTTONEWLIST)
            .put(String.format(fourFieldTpl,SalaryStandardTypeEnum.BROADBAND.getCode(), SalaryStandardConstants.S_ITEM_TOTAL, 0, -1), IntervalPropOperationKey.CREATESMALLESTTONEWLIST)

            .build();

    /**
     * 默认策略
     * key：薪酬标准类型-    预测或变动项类型-   只维护薪档
     * value： 转化执行类型
     *
     * {@link kd.sdk.swc.hcdm.common.enums.VarPredictItemType}
     */
    private static final Map<String, IntervalPropOperationKey> defaultSpItemMapByType = ImmutableMap.<String, IntervalPropOperationKey>builder()
            .put(String.format(threeFieldStrTpl,SalaryStandardTypeEnum.SALARYCOUNT.getCode(), VarPredictItemType.predict.getCode(), 1), IntervalPropOperationKey.CREATESMALLESTTONEWLIST)
            .put(String.format(threeFieldStrTpl,SalaryStandardTypeEnum.SALARYCOUNT.getCode(), VarPredictItemType.predict.getCode(), 2), IntervalPropOperationKey.CREATESMALLESTTONEWLIST)

            .put(String.format(threeFieldStrTpl,SalaryStandardTypeEnum.SALARYCOUNT.getCode(), VarPredictItemType.variable.getCode(), 1), IntervalPropOperationKey.CREATESMALLESTTONEWLIST)
            .put(String.format(threeFieldStrTpl,SalaryStandardTypeEnum.SALARYCOUNT.getCode(), VarPredictItemType.variable.getCode(), 2), IntervalPropOperationKey.CREATESMALLESTTONEWLIST)

            .put(String.format(threeFieldStrTpl,SalaryStandardTypeEnum.BROADBAND.getCode(), VarPredictItemType.predict.getCode(), -1), IntervalPropOperationKey.CREATESMALLESTTONEWLIST)

            .build();

    /**
     * Example: a STANDARD item on a SALARYCOUNT standard with use-salary-count 1 and
     * displayOnlySalaryCount 2 gives the SALARYCOUNT code followed by "-1-2", which maps to
     * CREATESALARYCOUNTANDSMALLESTTONEWLIST. With display flag 1 it maps to
     * CREATESALARYCOUNTTONEWLIST, and with use-salary-count 0 it maps to CREATESMALLESTTONEWLIST.
     * The stored keys use display values 1, 2 and -1 only; any other value misses every table.
     */
    public static IntervalPropOperationKey getOperationKey(SalaryStandardBaseEntity baseEntity,SalaryStdItemEntity itemEntity,int displayOnlySalaryCount) {
        // 是否是系统自带的项目
        SalaryItemLabelEnum itemLabel = itemEntity.getItemLabel();
        // null means "no match yet"; each later stage runs only while it is still null.
        IntervalPropOperationKey operationKey = null;
        // itemLabel must be non-null because equals is called on it. STANDARD items never reach
        // the special or default maps, even when their own table has no entry.
        if (itemLabel.equals(SalaryItemLabelEnum.STANDARD)) {
            // BROADBAND has only the use-salary-count 0, display -1 entry, so every other
            // BROADBAND combination here ends in the fallback.
            operationKey = stdItemMap.get(String.format(threeFieldTpl, baseEntity.getType().getCode(), itemEntity.getItemIsUseSalaryCount(), displayOnlySalaryCount));
        } else {
            // Keyed on salary item id. Only S_ITEM_FIXEDSALARYTOTAL and S_ITEM_TOTAL, plus
            // S_ITEM_FIXEDSALARYSCALE for BROADBAND, have entries.
            operationKey = spItemMap.get(String.format(fourFieldTpl, baseEntity.getType().getCode(), itemEntity.getSalaryItemId(), itemEntity.getItemIsUseSalaryCount(), displayOnlySalaryCount));
            // The type-based table is tried only when the id-specific lookup missed.
            if( operationKey == null ){
                VarPredictItemType varPredictItemType = itemEntity.getVarPredictItemType();
                // Items without a variable/predict type skip the default map and go straight to
                // the fallback.
                if(varPredictItemType != null) {
                    // The use-salary-count flag is not part of this key. SALARYCOUNT has entries
                    // for display 1 and 2, and BROADBAND only for predict with -1.
                    operationKey = defaultSpItemMapByType.get(String.format(threeFieldStrTpl, baseEntity.getType().getCode(), varPredictItemType.getCode(), displayOnlySalaryCount));
                }
            }
        }
        // Every value in the special and default maps is also CREATESMALLESTTONEWLIST. So for
        // non-standard items the result matches this fallback whether or not a table hits. Only
        // standard SALARYCOUNT items with use-salary-count 1 obtain the other two keys.
        if(operationKey == null){
            operationKey  = IntervalPropOperationKey.CREATESMALLESTTONEWLIST;
        }
        return operationKey;
    }

}
