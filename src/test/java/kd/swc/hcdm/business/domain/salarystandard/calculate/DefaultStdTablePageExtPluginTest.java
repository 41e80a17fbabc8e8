/*
 * Exercises the salary standard table's page extension points through their default
 * implementations: field tips, column widths, lock status, field types, default display
 * parameters, preview style, number constraints, interval columns and contrast-property filters.
 * Most checks call the helper singletons directly. Each call gets a standard and an item built by
 * the two factories below, varying standard type, calculation method code, rank and item label.
 * Two tests instead wrap a default plugin in an HRPluginProxy and drive it through callAfter. They
 * read the outcome back from the event args object the plugin filled in. The tests share only the
 * two rank constants and the factories.
 */
package kd.swc.hcdm.business.domain.salarystandard.calculate;

import static kd.swc.hcdm.common.constants.SalaryStandardConstants.S_ITEM_FIXEDSALARYSCALE;
import static kd.swc.hcdm.common.constants.SalaryStandardConstants.S_ITEM_TOTAL;
import static kd.swc.hcdm.common.constants.SalaryStandardConstants.S_RANK_INCREASINGCOEFFICIENT;
import static kd.swc.hcdm.common.constants.SalaryStandardConstants.S_RANK_MEDIANVALUE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.IStdTableContrastPropExtPlugin;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.IStdTablePageExtPlugin;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetCustomerQFilterEventArgs;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetPreviewStyleEventArgs;
import kd.sdk.swc.hcdm.common.dto.stdtab.ContrastPropConfigEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.CurrencyEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.DisplayParamEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.IntervalPropEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStdItemEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.StdCalculationMethodEntity;
import kd.sdk.swc.hcdm.common.enums.PreviewStyleEnum;
import kd.sdk.swc.hcdm.common.enums.SalaryItemLabelEnum;
import kd.sdk.swc.hcdm.common.enums.SalaryRankLabelEnum;
import kd.sdk.swc.hcdm.common.enums.SalaryStandardTypeEnum;
import kd.sdk.swc.hcdm.common.enums.VarPredictItemType;
import kd.swc.hcdm.business.domain.salarystandard.DisplayParamHelper;
import kd.swc.hcdm.business.domain.salarystandard.FieldTipsHelper;
import kd.swc.hcdm.business.domain.salarystandard.FieldTypeHelper;
import kd.swc.hcdm.business.domain.salarystandard.IntervalPropOperationFunction;
import kd.swc.hcdm.business.domain.salarystandard.constraint.EntryFieldConstraintMapping;
import kd.swc.hcdm.business.domain.salarystandard.converter.DecimalConverter;
import kd.swc.hcdm.business.domain.salarystandard.matchprop.DefaultStdTableContrastPropExtPlugin;
import kd.swc.hcdm.business.domain.salarystandard.vo.FieldColumnWidthMapping;
import kd.swc.hcdm.business.domain.salarystandard.vo.FieldLockStatusMapping;

class DefaultStdTablePageExtPluginTest {
    /**
     * Ordinary standard rank with id 21; the lock, width and type helpers answer differently for
     * it than for MEDIAN.
     */
    private static final SalaryRankEntity STD_RANK = new SalaryRankEntity(1L, 21L, 1, "R1", SalaryRankLabelEnum.STANDARD);
    /**
     * Special rank carrying the median-value id: the row that is locked under method "1", takes
     * amount fields and gets only the min interval column below.
     */
    private static final SalaryRankEntity MEDIAN = new SalaryRankEntity(1L, S_RANK_MEDIANVALUE, 1, "M", SalaryRankLabelEnum.SPECIAL);

    /**
     * Standard with id 1 whose calculation method code and name are both the given string; the
     * tests pass "1", "2" and "3". The USD currency's amount precision of 4 is where the 4-decimal
     * scale in the constraint test comes from.
     */
    private static SalaryStandardBaseEntity base(SalaryStandardTypeEnum type, String method) {
        SalaryStandardBaseEntity base = new SalaryStandardBaseEntity();
        base.setId(1L);
        base.setType(type);
        base.setCalcMethodEntity(new StdCalculationMethodEntity(method, method));
        CurrencyEntity currency = new CurrencyEntity(1L, "USD", "USD", "$");
        currency.setAmtPrecision(4);
        base.setCurrencyEntity(currency);
        return base;
    }

    /**
     * Item with the given id, label, data type and kind; the tests use data type 2 for the item
     * named amountItem and 1 for numberItem, and pass null as the kind unless a lock rule depends
     * on it.
     */
    private static SalaryStdItemEntity item(long id, SalaryItemLabelEnum label, long dataType, VarPredictItemType kind) {
        SalaryStdItemEntity item = new SalaryStdItemEntity(1L, 1, id, 1, 0);
        item.setItemLabel(label);
        item.setDataType(dataType);
        item.setVarPredictItemType(kind);
        return item;
    }

    /**
     * Each assertion targets one helper, so a failure points at that helper rather than at the
     * proxy.
     */
    @Test
    void pageHooksAnswerTheirCallersThroughTheProxy() {
        SalaryStandardBaseEntity broadband = base(SalaryStandardTypeEnum.BROADBAND, "1");
        SalaryStdItemEntity amountItem = item(101L, SalaryItemLabelEnum.STANDARD, 2L, null);
        SalaryStdItemEntity numberItem = item(102L, SalaryItemLabelEnum.STANDARD, 1L, null);
        SalaryRankEntity coefficient = new SalaryRankEntity(1L, S_RANK_INCREASINGCOEFFICIENT, 2, "C", SalaryRankLabelEnum.SPECIAL);

        // The fixed salary scale item gets a tip saying its value comes from fixed salary total
        // over total; an ordinary standard item on the same standard gets no tip at all.
        assertEquals("根据“固薪合计/合计”得出的值", FieldTipsHelper.getInstance()
                .getSalaryStdItemTips(item(S_ITEM_FIXEDSALARYSCALE, SalaryItemLabelEnum.SPECIAL, 1L, null), broadband)
                .getContent().getLocaleValue());
        assertNull(FieldTipsHelper.getInstance().getSalaryStdItemTips(amountItem, broadband));
        // Widths come back as strings: 115 for the increasing-coefficient row, 130 for the total
        // item on a standard rank, and 120 for an ordinary cell when the final argument is 2
        // instead of 1.
        assertEquals("115", FieldColumnWidthMapping.getInstance().getFieldColWidthForGroupItemExt(SalaryStandardTypeEnum.BROADBAND, amountItem, coefficient, 1));
        assertEquals("130", FieldColumnWidthMapping.getInstance().getFieldColWidthForGroupItemExt(SalaryStandardTypeEnum.BROADBAND,
                item(S_ITEM_TOTAL, SalaryItemLabelEnum.SPECIAL, 1L, null), STD_RANK, 1));
        assertEquals("120", FieldColumnWidthMapping.getInstance().getFieldColWidthForGroupItemExt(SalaryStandardTypeEnum.BROADBAND, amountItem, STD_RANK, 2));
        // Under method "1" the median row of a standard item is locked while the standard rank row
        // stays editable.
        assertTrue(FieldLockStatusMapping.getInstance().checkForGroupItem(broadband, amountItem, MEDIAN, 1));
        assertFalse(FieldLockStatusMapping.getInstance().checkForGroupItem(broadband, amountItem, STD_RANK, 1));
        // a numeric item on the median row is an amount; the salary-count column is always a decimal
        FieldTypeHelper types = new FieldTypeHelper();
        assertEquals("decimalfield", types.getFieldTypeForTabularWithExt(SalaryStandardTypeEnum.BROADBAND, numberItem, 1));
        assertEquals("amountfield", types.getFieldTypeForGroupItemWithExt(SalaryStandardTypeEnum.BROADBAND, numberItem, MEDIAN, 1));
        assertEquals("decimalfield", types.getFieldTypeForGroupItemWithExt(SalaryStandardTypeEnum.BROADBAND, amountItem, STD_RANK, 0));
        // A salary count standard with the count switched on gets a rank display sort of -1 and a
        // display-only-count value of 2 from the default parameters.
        SalaryStandardBaseEntity salaryCount = base(SalaryStandardTypeEnum.SALARYCOUNT, "1");
        salaryCount.setIsUseSalaryCount(1);
        DisplayParamEntity display = DisplayParamHelper.getDefaultParamForStandardWithExt(salaryCount);
        assertEquals(-1, display.getDisplaySalaryRankSort());
        assertEquals(2, display.getDisplayOnlySalaryCount());

        // The factory wraps the default plugin; callAfter runs the lambda against it. The lambda
        // returns null because the test reads the outcome from the event args, not from the return
        // value.
        HRPluginProxy<IStdTablePageExtPlugin> proxy = HRPlugInProxyFactory.create(new DefaultStdTablePageExtPlugin(),
                IStdTablePageExtPlugin.class, IStdTablePageExtPlugin.class.getName(), null);
        OnGetPreviewStyleEventArgs preview = new OnGetPreviewStyleEventArgs(null);
        proxy.callAfter(plugin -> {
            plugin.onGetPreviewStyle(preview);
            return null;
        });
        // The default plugin chooses the list style and hides no style.
        assertEquals(PreviewStyleEnum.LIST, preview.getDefaultPrivewStyle());
        assertTrue(preview.getNeedHiddenPrivewStyleSet().isEmpty());
    }

    /**
     * Method "1" takes the standard rank amounts as inputs, while "2" and "3" take the median plus
     * width or gear difference and derive the standard ranks.
     */
    @Test
    void lockStatusFollowsItemRankAndCalculationMethod() {
        SalaryStdItemEntity stdItem = item(101L, SalaryItemLabelEnum.STANDARD, 2L, null);
        FieldLockStatusMapping locks = FieldLockStatusMapping.getInstance();
        // standard ranks are derived, hence locked, only when the median drives the table
        assertTrue(locks.checkForGroupItem(base(SalaryStandardTypeEnum.BROADBAND, "2"), stdItem, STD_RANK, 1));
        assertTrue(locks.checkForGroupItem(base(SalaryStandardTypeEnum.BROADBAND, "3"), stdItem, STD_RANK, 1));
        // the median is an input of the median methods
        assertFalse(locks.checkForGroupItem(base(SalaryStandardTypeEnum.BROADBAND, "2"), stdItem, MEDIAN, 1));
        // Under method "1", locking of special items depends on the item id and its kind. The
        // fixed salary scale item stays open even as predict, and the total is locked on the
        // median row. Any other special item is locked when predict and open when variable.
        SalaryStandardBaseEntity gradeRank = base(SalaryStandardTypeEnum.BROADBAND, "1");
        assertFalse(locks.checkForGroupItem(gradeRank, item(S_ITEM_FIXEDSALARYSCALE, SalaryItemLabelEnum.SPECIAL, 1L, VarPredictItemType.predict), STD_RANK, 1));
        assertTrue(locks.checkForGroupItem(gradeRank, item(S_ITEM_TOTAL, SalaryItemLabelEnum.SPECIAL, 1L, null), MEDIAN, 1));
        assertTrue(locks.checkForGroupItem(gradeRank, item(999L, SalaryItemLabelEnum.SPECIAL, 1L, VarPredictItemType.predict), STD_RANK, 1));
        assertFalse(locks.checkForGroupItem(gradeRank, item(999L, SalaryItemLabelEnum.SPECIAL, 1L, VarPredictItemType.variable), STD_RANK, 1));
        // In the tabular layout a standard item under method "1" is locked, with final argument 1.
        assertTrue(locks.checkForTabular(gradeRank, stdItem, 1));
    }

    /**
     * Constraints and interval columns both depend on the standard's currency and on the item's
     * salary count flag.
     */
    @Test
    void numberColumnsTakeTheirConstraintAndIntervalsFromTheStandard() {
        SalaryStandardBaseEntity salaryCount = base(SalaryStandardTypeEnum.SALARYCOUNT, "1");
        EntryFieldConstraintMapping mapping = new EntryFieldConstraintMapping();
        // The ratio item is looked up with no rank at all.
        DecimalConverter ratio = mapping.getConstraintWithCache(salaryCount, item(S_ITEM_FIXEDSALARYSCALE, SalaryItemLabelEnum.SPECIAL, 1L, null), null, 1);
        // A percentage from 0 to 100 held in 5 digits with 2 decimals, so at most 100.00.
        assertEquals("[0,100]", ratio.getDataScope());
        assertEquals(5, ratio.getPrecision());
        assertEquals(2, ratio.getScale());
        // an amount cell keeps its 10 integer digits and takes the currency's 4 decimals
        DecimalConverter amount = mapping.getConstraintWithCache(salaryCount, item(101L, SalaryItemLabelEnum.STANDARD, 2L, null), STD_RANK, 1);
        assertEquals(14, amount.getPrecision());
        assertEquals(4, amount.getScale());

        // Interval columns are returned by index for a standard rank. With the item's count flag
        // on and 2 columns requested, the result is index 0 and index 1, and index 1 is marked
        // locked.
        SalaryStdItemEntity countItem = item(101L, SalaryItemLabelEnum.STANDARD, 2L, null);
        countItem.setItemIsUseSalaryCount(1);
        IntervalPropOperationFunction intervals = IntervalPropOperationFunction.getInstance();
        List<IntervalPropEntity> countAndMin = intervals.getIntervalPropWithExtForStdRank(salaryCount, countItem, 2, new ArrayList<>());
        assertEquals(List.of(0, 1), countAndMin.stream().map(IntervalPropEntity::getIntervalPropIndex).collect(Collectors.toList()));
        assertEquals(1, countAndMin.get(1).getNeedLock());
        // Requesting one column keeps only index 0.
        assertEquals(List.of(0), intervals.getIntervalPropWithExtForStdRank(salaryCount, countItem, 1, new ArrayList<>())
                .stream().map(IntervalPropEntity::getIntervalPropIndex).collect(Collectors.toList()));
        // With the count flag off, only index 1 remains even though two columns are requested.
        countItem.setItemIsUseSalaryCount(0);
        assertEquals(List.of(1), intervals.getIntervalPropWithExtForStdRank(salaryCount, countItem, 2, new ArrayList<>())
                .stream().map(IntervalPropEntity::getIntervalPropIndex).collect(Collectors.toList()));
        // a special rank row gets the min column whatever the flags
        assertEquals(List.of(1), intervals.getIntervalPropWithExtForSpecialRank(salaryCount, item(101L, SalaryItemLabelEnum.STANDARD, 2L, null), MEDIAN, 2, new ArrayList<>())
                .stream().map(IntervalPropEntity::getIntervalPropIndex).collect(Collectors.toList()));
    }

    @Test
    void contrastPluginAddsTheStatusFiltersEachConfiguredEntityHasFieldsFor() {
        // The contrast plugin is driven the same way as the page plugin, through a proxy and
        // callAfter.
        HRPluginProxy<IStdTableContrastPropExtPlugin> proxy = HRPlugInProxyFactory.create(new DefaultStdTableContrastPropExtPlugin(),
                IStdTableContrastPropExtPlugin.class, IStdTableContrastPropExtPlugin.class.getName(), null);
        // Three configured entities (job, job grade, country), keyed by config id, which is also
        // the key of the returned filter map.
        List<ContrastPropConfigEntity> configs = List.of(new ContrastPropConfigEntity(1L, "Job", "hbjm_jobhr", "id,name", "120"),
                new ContrastPropConfigEntity(2L, "Grade", "hbjm_jobgradehr", "id,name", "120"),
                new ContrastPropConfigEntity(3L, "Country", "bd_country", "id,name", "120"));
        // All three scenes must yield the same filters; the scene is passed as the assertion
        // message so a failure names it.
        for (String scene : new String[] {"beforeF7Select", "downloadTemplate", "importValidate"}) {
            OnGetCustomerQFilterEventArgs event = new OnGetCustomerQFilterEventArgs(null);
            event.setScene(scene);
            event.setPropCfgList(configs);
            proxy.callAfter(plugin -> {
                plugin.onGetCustomerQFilter(event);
                return null;
            });
            Map<Long, List<QFilter>> filters = event.getCustomerQFilter();
            // Filters are compared by toString and in order. The job entity gets enable, status C
            // and current version, and the grade entity only the first two. The country entity
            // gets no map entry.
            assertEquals(List.of("enable = 1", "status = C", "iscurrentversion = 1"),
                    filters.get(1L).stream().map(QFilter::toString).collect(Collectors.toList()), scene);
            assertEquals(List.of("enable = 1", "status = C"),
                    filters.get(2L).stream().map(QFilter::toString).collect(Collectors.toList()), scene);
            assertFalse(filters.containsKey(3L), scene);
        }
        // Any other scene, here the preview, leaves the filter map empty even though the same
        // configs are supplied.
        OnGetCustomerQFilterEventArgs other = new OnGetCustomerQFilterEventArgs(null);
        other.setScene("stdtable_preview");
        other.setPropCfgList(configs);
        proxy.callAfter(plugin -> {
            plugin.onGetCustomerQFilter(other);
            return null;
        });
        assertTrue(other.getCustomerQFilter().isEmpty());
    }
}
