/*
 * Decides whether a cell in a salary standard grid is locked for editing. For the grouped grid,
 * checkForGroupItem sends an OnGetFieldLockStatusEventArgs through the extension-plugin proxy and
 * returns whatever lock status a plugin set. getDefaultLockStatusOfGroup gives a built-in answer
 * with no plugins: it formats item, rank, sequence and calculation method into a hyphenated key
 * and looks it up in one of four immutable tables, chosen by the standard or special labels of the
 * item and the rank. checkForTabular asks the plugins the same way but starts from locked. The
 * tables are static and shared, while each instance builds its own plugin proxy.
 */
package kd.swc.hcdm.business.domain.salarystandard.vo;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.common.util.guava.ImmutableMapUtil;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.IStdTablePageExtPlugin;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetFieldLockStatusEventArgs;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStdItemEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.StdCalculationMethodEntity;
import kd.sdk.swc.hcdm.common.enums.CalculationMethodEnum;
import kd.sdk.swc.hcdm.common.enums.SalaryItemLabelEnum;
import kd.sdk.swc.hcdm.common.enums.SalaryRankLabelEnum;
import kd.sdk.swc.hcdm.common.enums.SalaryStdGridDisplayTypeEnum;
import kd.sdk.swc.hcdm.common.enums.VarPredictItemType;
import kd.swc.hcdm.business.domain.salarystandard.calculate.DefaultStdTablePageExtPlugin;
import kd.swc.hcdm.common.constants.SalaryStandardConstants;
import kd.swc.hcdm.common.enums.SalaryStdGridFieldSeqEnum;

/**
 * description: 标准表格对外扩展事件判断字段是否锁定默认实现类
 *
 */
public class FieldLockStatusMapping {
    /**
     * The proxy is built with DefaultStdTablePageExtPlugin as the default implementation and is
     * keyed by the extension interface name. Because it is an instance field initializer, every
     * new FieldLockStatusMapping creates a fresh proxy.
     */
    private HRPluginProxy<IStdTablePageExtPlugin> proxy = HRPlugInProxyFactory.create(new DefaultStdTablePageExtPlugin(), IStdTablePageExtPlugin.class,
        IStdTablePageExtPlugin.class.getName(), null);
    /*
    格式：级序-计算方式
     */
    private static final String TWO_PART_TEMPLATE = "%d-%s";
    /*
    格式：薪档/薪酬项目-级序-计算方式
     */
    private static final String THREE_PART_TEMPLATE = "%d-%d-%s";
    /*
    格式：薪酬项目-薪档-级序-计算方式
     */
    private static final String FOUR_PART_TEMPLATE = "%d-%d-%d-%s";
    /**
     *  标准薪酬项目、标准薪档
     */
    private static final Map<String, Boolean> stdItemRankLockOfGroup = ImmutableMapUtil.of(
        String.format(TWO_PART_TEMPLATE, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(), CalculationMethodEnum.MEDIAN_WIDTH.getCode()), true,
        String.format(TWO_PART_TEMPLATE, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(), CalculationMethodEnum.MEDIAN_GEAR.getCode()), true);
    /**
     * Guava's ImmutableMap builder rejects duplicate keys when build() runs, so an entry repeating
     * a rank, sequence and method combination would make class initialization fail. The %d slots
     * need integral arguments, or String.format throws. The first slot here is a rank id and is
     * matched against rank.getRankId() at lookup.
     */
    private static final Map<String, Boolean> stdItemSpRankLockOfGroup = ImmutableMap
        .<String, Boolean> builder()
        // 中值
        .put(String.format(THREE_PART_TEMPLATE, SalaryStandardConstants.S_RANK_MEDIANVALUE, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(), CalculationMethodEnum.GRADE_RANK.getCode()),
            true)
        // 级差
        .put(String.format(THREE_PART_TEMPLATE, SalaryStandardConstants.S_RANK_WIDTH, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(), CalculationMethodEnum.GRADE_RANK.getCode()), true)
        .put(String.format(THREE_PART_TEMPLATE, SalaryStandardConstants.S_RANK_INCREASINGCOEFFICIENT, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(), CalculationMethodEnum.GRADE_RANK.getCode()),
            true)
        // 档差
        .put(String.format(THREE_PART_TEMPLATE, SalaryStandardConstants.S_RANK_GEARDIFFERENCE, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(), CalculationMethodEnum.GRADE_RANK.getCode()), true)
        // 重叠率
        .put(String.format(THREE_PART_TEMPLATE, SalaryStandardConstants.S_RANK_OVERLAP, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(), CalculationMethodEnum.GRADE_RANK.getCode()), true)
        // 等比/几何
        .put(String.format(THREE_PART_TEMPLATE, SalaryStandardConstants.S_RANK_ISOMETRIC, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(), CalculationMethodEnum.GRADE_RANK.getCode()), true)

        .put(String.format(THREE_PART_TEMPLATE, SalaryStandardConstants.S_RANK_GEARDIFFERENCE, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(), CalculationMethodEnum.MEDIAN_WIDTH.getCode()), true)
        .put(String.format(THREE_PART_TEMPLATE, SalaryStandardConstants.S_RANK_INCREASINGCOEFFICIENT, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(), CalculationMethodEnum.MEDIAN_WIDTH.getCode()),
            true)
        .put(String.format(THREE_PART_TEMPLATE, SalaryStandardConstants.S_RANK_OVERLAP, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(), CalculationMethodEnum.MEDIAN_WIDTH.getCode()), true)
        .put(String.format(THREE_PART_TEMPLATE, SalaryStandardConstants.S_RANK_ISOMETRIC, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(), CalculationMethodEnum.MEDIAN_WIDTH.getCode()), true)

        .put(String.format(THREE_PART_TEMPLATE, SalaryStandardConstants.S_RANK_WIDTH, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(), CalculationMethodEnum.MEDIAN_GEAR.getCode()), true)
        .put(String.format(THREE_PART_TEMPLATE, SalaryStandardConstants.S_RANK_INCREASINGCOEFFICIENT, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(), CalculationMethodEnum.MEDIAN_GEAR.getCode()),
            true)
        .put(String.format(THREE_PART_TEMPLATE, SalaryStandardConstants.S_RANK_OVERLAP, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(), CalculationMethodEnum.MEDIAN_GEAR.getCode()), true)
        .put(String.format(THREE_PART_TEMPLATE, SalaryStandardConstants.S_RANK_ISOMETRIC, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(), CalculationMethodEnum.MEDIAN_GEAR.getCode()), true)
        .build();
    /**
     *  特殊薪酬项目、标准薪档
     *  格式：特殊薪酬项目-级序-计算方式
     */
    private static final Map<String, Boolean> spItemStdRankLockOfGroup = ImmutableMap
        .<String, Boolean> builder()
        // 薪酬固定总额
        .put(String.format(THREE_PART_TEMPLATE, SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL, SalaryStdGridFieldSeqEnum.SALARY_COUNT_SEQ.getCode(), CalculationMethodEnum.GRADE_RANK.getCode()),
            true)
        .put(String.format(THREE_PART_TEMPLATE, SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(), CalculationMethodEnum.GRADE_RANK.getCode()), true)
        .put(String.format(THREE_PART_TEMPLATE, SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(), CalculationMethodEnum.MEDIAN_WIDTH.getCode()), true)
        .put(String.format(THREE_PART_TEMPLATE, SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(), CalculationMethodEnum.MEDIAN_GEAR.getCode()), true)
        // 薪酬合计
        .put(String.format(THREE_PART_TEMPLATE, SalaryStandardConstants.S_ITEM_TOTAL, SalaryStdGridFieldSeqEnum.SALARY_COUNT_SEQ.getCode(), CalculationMethodEnum.GRADE_RANK.getCode()), true)
        .put(String.format(THREE_PART_TEMPLATE, SalaryStandardConstants.S_ITEM_TOTAL, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(), CalculationMethodEnum.GRADE_RANK.getCode()), true)
        .put(String.format(THREE_PART_TEMPLATE, SalaryStandardConstants.S_ITEM_TOTAL, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(), CalculationMethodEnum.MEDIAN_WIDTH.getCode()), true)
        .put(String.format(THREE_PART_TEMPLATE, SalaryStandardConstants.S_ITEM_TOTAL, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(), CalculationMethodEnum.MEDIAN_GEAR.getCode()), true)
        // 薪酬固定比例
        .put(String.format(THREE_PART_TEMPLATE, SalaryStandardConstants.S_ITEM_FIXEDSALARYSCALE, SalaryStdGridFieldSeqEnum.SALARY_COUNT_SEQ.getCode(), CalculationMethodEnum.GRADE_RANK.getCode()),
            false)
        .put(String.format(THREE_PART_TEMPLATE, SalaryStandardConstants.S_ITEM_FIXEDSALARYSCALE, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(), CalculationMethodEnum.GRADE_RANK.getCode()), false)
        .put(String.format(THREE_PART_TEMPLATE, SalaryStandardConstants.S_ITEM_FIXEDSALARYSCALE, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(), CalculationMethodEnum.MEDIAN_WIDTH.getCode()), false)
        .put(String.format(THREE_PART_TEMPLATE, SalaryStandardConstants.S_ITEM_FIXEDSALARYSCALE, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(), CalculationMethodEnum.MEDIAN_GEAR.getCode()), false)
        .build();
    /**
     * 特殊薪酬项目、特殊薪档
     */
    private static final Map<String, Boolean> spItemSpRankLockOfGroup = ImmutableMap
        .<String, Boolean> builder()
        // 薪酬固定总额
        .put(String.format(FOUR_PART_TEMPLATE, SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL,
                SalaryStandardConstants.S_RANK_MEDIANVALUE,
                SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
                CalculationMethodEnum.GRADE_RANK.getCode()), true)
        .put(String.format(FOUR_PART_TEMPLATE, SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL,
                SalaryStandardConstants.S_RANK_MEDIANVALUE,
                SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
                CalculationMethodEnum.MEDIAN_WIDTH.getCode()), true)
        .put(String.format(FOUR_PART_TEMPLATE, SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL,
                SalaryStandardConstants.S_RANK_MEDIANVALUE,
                SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
                CalculationMethodEnum.MEDIAN_GEAR.getCode()), true)
        // 薪酬合计
        .put(String.format(FOUR_PART_TEMPLATE, SalaryStandardConstants.S_ITEM_TOTAL,
                SalaryStandardConstants.S_RANK_MEDIANVALUE,
                SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
                CalculationMethodEnum.GRADE_RANK.getCode()), true)
        .put(String.format(FOUR_PART_TEMPLATE, SalaryStandardConstants.S_ITEM_TOTAL,
                SalaryStandardConstants.S_RANK_MEDIANVALUE,
                SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
                CalculationMethodEnum.MEDIAN_WIDTH.getCode()), true)
        .put(String.format(FOUR_PART_TEMPLATE, SalaryStandardConstants.S_ITEM_TOTAL,
                SalaryStandardConstants.S_RANK_MEDIANVALUE,
                SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
                CalculationMethodEnum.MEDIAN_GEAR.getCode()), true)
        .build();

    /**
     * Nothing is cached: each call returns a new object, and with it a new plugin proxy.
     */
    public static FieldLockStatusMapping getInstance() {
        return new FieldLockStatusMapping();
    }

    /**
     * Returns the lock status a plugin chose for the grouped grid, or null when no plugin set one,
     * so callers must handle null. The rank may be null and is passed on to the plugins unchanged.
     */
    public Boolean checkForGroupItem(SalaryStandardBaseEntity stdBaseEntity,
        SalaryStdItemEntity item, SalaryRankEntity rank, int seq) {
        // Null here means "no decision", which sets this method apart from checkForTabular, which
        // starts from true.
        Boolean status = null;
        OnGetFieldLockStatusEventArgs evt = new OnGetFieldLockStatusEventArgs(stdBaseEntity);
        evt.setStdBaseEntity(stdBaseEntity);
        evt.setItemEntity(item);
        evt.setRankEntity(rank);
        evt.setSeq(seq);
        // The calculation method comes from the standard itself, not from a parameter, so
        // stdBaseEntity must be non-null or this line throws.
        evt.setCalcMethodEntity(stdBaseEntity.getCalcMethodEntity());
        // The grid type lets a plugin that handles both grids tell this grouped-grid call apart
        // from the tabular one.
        evt.setGridType(SalaryStdGridDisplayTypeEnum.GROUPITEMS);
        // callAfter runs the plugins' onGetFieldLockStatus. The lambda returns null because the
        // answer travels back through evt, not through the call's result.
        proxy.callAfter(pluginObject -> {
            pluginObject.onGetFieldLockStatus(evt);
            return null;
        });
        // Status is overwritten only when a plugin actually set a lock status, so a silent plugin
        // leaves the result null.
        if ( evt.getLockStatus() != null ){
            status = evt.getLockStatus();
        }
        return status;
    }

    /**
     * Static and plugin-free, so it ignores extensions. The item must be non-null because its
     * label is read first. A null rank is treated as a standard rank with id 0, and a null
     * calcMethod falls back to the code "1".
     */
    public static Boolean getDefaultLockStatusOfGroup(SalaryStdItemEntity item, SalaryRankEntity rank, int seq, StdCalculationMethodEntity calcMethod) {
        SalaryItemLabelEnum itemLabel = item.getItemLabel();
        // Without a rank, lookup always goes to one of the two standard-rank tables.
        SalaryRankLabelEnum rankLabel = rank == null ? SalaryRankLabelEnum.STANDARD : rank.getRankLabel();
        // The id 0 only matters if the rank label is special, which cannot happen when rank is
        // null, so it never reaches a lookup.
        Long rankId = rank == null ? Long.valueOf("0") : rank.getRankId();
        String code = "1";
        if (calcMethod != null) {
            code = calcMethod.getCode();
        }
        // 锁定规则
        Boolean status = null;
        // 判断是否标准薪酬项目
        if (SalaryItemLabelEnum.STANDARD.equals(itemLabel)) {
            // 判断是否标准薪档
            if (SalaryRankLabelEnum.STANDARD.equals(rankLabel)) {
                // The key must match the table text exactly: for example, seq 3 with code "X"
                // looks up "3-X". A combination missing from the table yields null here and is
                // settled further down.
                status = stdItemRankLockOfGroup.get(String.format(TWO_PART_TEMPLATE, seq, code));
            } else {
                //特殊薪档表
                status = stdItemSpRankLockOfGroup.get(String.format(THREE_PART_TEMPLATE, rankId, seq, code));
            }
        } else {
            // 判断是否标准薪档
            if (SalaryRankLabelEnum.STANDARD.equals(rankLabel)) {
                // The key starts with the salary item id: for example, item 1001, seq 3 and code
                // "X" give "1001-3-X". It must equal one of the item constants used in
                // spItemStdRankLockOfGroup to hit.
                status = spItemStdRankLockOfGroup.get(String.format(THREE_PART_TEMPLATE, item.getSalaryItemId(), seq, code));
            } else {
                //特殊薪档表
                status = spItemSpRankLockOfGroup.get(String.format(FOUR_PART_TEMPLATE, item.getSalaryItemId(), rankId, seq, code));
            }
        }
        // The fallback applies only to special items that have no table entry. Entries stored as
        // false, such as the fixed-salary-scale ones, yield a non-null status, so this branch is
        // skipped for them and they stay unlocked whatever their item type.
        if (status == null && SalaryItemLabelEnum.SPECIAL.equals(itemLabel)) {
            // 根据是否是预测项或变量项
            VarPredictItemType varPredictItemType = item.getVarPredictItemType();
            // Predict items are locked by default.
            if (VarPredictItemType.predict == varPredictItemType) {
                status = true;
            }
            // Variable items are unlocked. Any other VarPredictItemType, or null, leaves status
            // null for the final default.
            if (VarPredictItemType.variable == varPredictItemType) {
                status = false;
            }
        }
        // 其余情况默认不锁定
        if (status == null) {
            // Every unmatched case ends unlocked, so this method never returns null, unlike
            // checkForGroupItem.
            status = false;
        }
        return status;
    }

    /**
     * 多维度表格锁定
     * @param stdBaseEntity 标准表基础数据
     * @param item 薪酬项目
     * @param seq 级档
     */
    public Boolean checkForTabular(SalaryStandardBaseEntity stdBaseEntity, SalaryStdItemEntity item, int seq) {
        // The tabular grid starts locked, so a cell stays locked unless a plugin explicitly sets
        // another status.
        Boolean status = true;
        OnGetFieldLockStatusEventArgs evt = new OnGetFieldLockStatusEventArgs(stdBaseEntity);
        evt.setStdBaseEntity(stdBaseEntity);
        evt.setItemEntity(item);
        evt.setSeq(seq);
        evt.setCalcMethodEntity(stdBaseEntity.getCalcMethodEntity());
        // The TABULAR type tells plugins this call comes from the multi-dimensional grid. No rank
        // is set on the event here, unlike the grouped case.
        evt.setGridType(SalaryStdGridDisplayTypeEnum.TABULAR);
        // This uses the same side-effect pattern as the grouped check: plugins write into evt, and
        // the lambda's null return is discarded.
        proxy.callAfter(pluginObject -> {
            pluginObject.onGetFieldLockStatus(evt);
            return null;
        });
        // Only a non-null plugin answer replaces the default true.
        if ( evt.getLockStatus() != null ){
            status = evt.getLockStatus();
        }
        // This returns true unless a plugin set a lock status, in which case it returns that
        // value.
        return status;
    }
}
