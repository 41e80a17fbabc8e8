/*
 * Checks the apply-bill person helper against the in-memory DataStore. It covers building add-file
 * rows from adjustment files and their standard schemes, picking a batch size from an item count,
 * and reading three limits from system parameters. It also covers match keys for entries, copying
 * calculated values onto entries, and checking the bill's required header fields. Each test starts
 * from an empty store and saves its rows through ApplyBillRows and stdScm, so ids come from the
 * store and are compared rather than fixed.
 */
package kd.swc.hcdm.business.domain.applybill.helper;

import static kd.swc.hcdm.business.domain.applybill.helper.ApplyBillRows.entry;
import static kd.swc.hcdm.business.domain.applybill.helper.ApplyBillRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.PlainFormView;
import kd.bos.form.operate.FormOperate;
import kd.bos.host.DataStore;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.swc.hcdm.common.entity.adjapprbill.AddFileReturnData;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

class ApplyBillPersonHelperTest {

    @BeforeEach
    void clearStore() {
        // Empties the shared in-memory store so rows and ids saved by one test are not seen by the
        // next.
        DataStore.clear();
    }

    /** A current, enabled, audited standard scheme that is its own version, with entries {structure, item, appscope}. */
    private static long stdScm(boolean enabled, Object[]... entries) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_stdscm");
        DynamicObject scm = helper.generateEmptyDynamicObject();
        scm.set("iscurrentversion", true);
        scm.set("enable", enabled ? "1" : "0");
        scm.set("status", "C");
        scm.set("datastatus", "1");
        for (Object[] values : entries) {
            DynamicObject entry = scm.getDynamicObjectCollection("entryentity").addNew();
            entry.set("salstructurent", values[0]);
            entry.set("standarditem", values[1]);
            entry.set("appscope", values[2]);
            // Every entry gets excess control "1", which is the last column of the expected
            // add-file row.
            entry.set("excesscontrol", "1");
        }
        // The first save assigns the id, which is then written into sourcevid and saved again, so
        // the scheme points to itself; the helper reports that id as the scheme version id.
        long id = (Long) DataStore.save(scm);
        scm.set("sourcevid", id);
        DataStore.save(scm);
        return id;
    }

    @Test
    void addedFilesGetTheApplyBillItemsOfTheirSchemeAndStructure() {
        long item = save("hsbs_standarditem", "enable", "1", "status", "C");
        // Only the first entry pairs structure 7 and scope ",1," with a saved item. The others
        // differ in structure or in scope and point to item ids never saved, so exactly one item
        // row is expected for this file.
        long scheme = stdScm(true, new Object[] {7L, item, ",1,"}, new Object[] {8L, 99L, ",1,"}, new Object[] {7L, 98L, ",2,"});
        long fileWithScheme = save("hcdm_adjfileinfo", "stdscm", scheme, "salarystructure", 7L, "boid", 3001L);
        // Same structure and item, but the scheme is saved disabled, so this file is expected back
        // without scheme version or item.
        long fileWithDisabledScheme = save("hcdm_adjfileinfo", "stdscm", stdScm(false, new Object[] {7L, item, ",1,"}),
                "salarystructure", 7L, "boid", 3002L);
        Map<Object, DynamicObject> files = new LinkedHashMap<>();
        for (DynamicObject file : new SWCDataServiceHelper("hcdm_adjfileinfo").loadDynamicObjectArray(
                new Object[] {fileWithScheme, fileWithDisabledScheme})) {
            // Keyed by boid, which the helper reports as the adjust-file id, while the row id
            // appears as the version id.
            files.put(file.getLong("boid"), file);
        }

        List<AddFileReturnData> added = ApplyBillPersonHelper.getAddAdjFileReturnData(files, new Date());

        // Each row is flattened to file|version|scheme|structure|item|item-enable|excess-control
        // and sorted, so the check does not depend on the order of the returned rows.
        List<String> rows = added.stream().map(data -> data.getAdjFileId() + "|" + data.getAdjFileVId() + "|"
                + data.getStdScmVersionId() + "|" + data.getSalayStructureId() + "|" + data.getStandardItemId() + "|"
                + data.getStandardItemEnable() + "|" + data.getExcessControl()).sorted().collect(Collectors.toList());
        // The disabled-scheme file still yields one row, with scheme id 0 and null item fields,
        // rather than being dropped.
        assertEquals(List.of("3001|" + fileWithScheme + "|" + scheme + "|7|" + item + "|1|1",
                "3002|" + fileWithDisabledScheme + "|0|7|null|null|null"), rows);
    }

    @Test
    void batchSizesShrinkAsItemCountsGrow() {
        // Counts sit on both sides of each boundary. 0–1 give 1000, 2–3 give 500, 4–10 give 200,
        // 11–20 give 100, 21–30 give 50, 31–50 give 20, 51–100 give 10, and 101 drops to 1.
        int[] counts = {0, 1, 2, 3, 4, 10, 11, 20, 21, 30, 31, 50, 51, 100, 101};
        List<Integer> sizes = new ArrayList<>();
        for (int count : counts) {
            sizes.add(ApplyBillPersonHelper.calBatchSize(count));
        }
        assertEquals(List.of(1000, 1000, 500, 500, 200, 200, 100, 100, 50, 50, 20, 20, 10, 10, 1), sizes);
    }

    @Test
    void limitsComeFromSystemParametersWithTheirDefaults() {
        // With no parameters set, the defaults are 5000 files, 20000 rows and 1000 files for the
        // asynchronous add.
        assertEquals(List.of(5000, 20000, 1000), List.of(ApplyBillPersonHelper.getMaxFileNum(),
                ApplyBillPersonHelper.getMaxRowNum(), ApplyBillPersonHelper.getAsyncAddAdjFileNum()));
        SystemParamServiceHelper.putCustomParameter("SWC_HCDM_APPLYBILLENT_MAX_ADJ_FILE_NUM", "2");
        // A numeric value such as "2" is used as given, while text that is not a number falls back
        // to the default, as the 20000 below shows.
        SystemParamServiceHelper.putCustomParameter("SWC_HCDM_APPLYBILLENT_MAX_ROW_NUM", "not a number");
        try {
            assertEquals(List.of(2, 20000), List.of(ApplyBillPersonHelper.getMaxFileNum(), ApplyBillPersonHelper.getMaxRowNum()));
        } finally {
            // Reset to null in finally so the overrides do not outlive this test even when the
            // assertion fails.
            SystemParamServiceHelper.putCustomParameter("SWC_HCDM_APPLYBILLENT_MAX_ADJ_FILE_NUM", null);
            SystemParamServiceHelper.putCustomParameter("SWC_HCDM_APPLYBILLENT_MAX_ROW_NUM", null);
        }
    }

    @Test
    void matchKeysJoinFileItemAndSeq() {
        Map<String, Object> row = new HashMap<>();
        row.put("adjfile", 5L);
        row.put("seq", 2);
        // The key is adjfile#standarditem#seq, and a map without standarditem contributes 0, so
        // file 5 with seq 2 gives "5#0#2".
        assertEquals("5#0#2", ApplyBillPersonHelper.genMatchKey(row));
        row.put("adjfile", 0L);
        // A file id of 0 gives no key at all: null rather than a string starting with 0.
        assertNull(ApplyBillPersonHelper.genMatchKey(row));

        DynamicObject entry = entry(new SWCDataServiceHelper("hcdm_applybill").generateEmptyDynamicObject(),
                "adjfile", 5L, "standarditem", 9L, "seq", 3);
        // The DynamicObject overload reads the same three fields from an entry: file 5, item 9,
        // seq 3 give "5#9#3".
        assertEquals("5#9#3", ApplyBillPersonHelper.genMatchKey(entry));
    }

    @Test
    void entryValuesAreSetFromTheResultMapWithBaseDataLoadedByIdAndOnlyForTheGivenFields() {
        long grade = save("hsbs_salarygrade", "number", "G1");
        DynamicObject bill = new SWCDataServiceHelper("hcdm_applybill").generateEmptyDynamicObject();
        DynamicObject first = entry(bill);
        DynamicObject second = entry(bill, "amount", 1);
        Map<String, DynamicObject> rows = new LinkedHashMap<>();
        rows.put("a", first);
        rows.put("b", second);
        Map<String, Map<String, Object>> results = new HashMap<>();
        // nosuchfield is not a property of the entry and is expected to be skipped without an
        // error.
        results.put("a", new HashMap<>(Map.of("salarygrade", grade, "amount", new java.math.BigDecimal("12.5"),
                "nosuchfield", "x")));
        results.put("b", new HashMap<>(Map.of("salarygrade", 123456L, "actualrange", java.math.BigDecimal.TEN)));

        // Only salarygrade and amount are copied, so row b's actualrange value lies outside this
        // set.
        ApplyBillPersonHelper.setEntryValueByMap(results, rows, Set.of("salarygrade", "amount"), null);

        assertEquals("G1|12.5", first.getString("salarygrade.number") + "|" + first.getBigDecimal("amount").stripTrailingZeros());
        // Grade id 123456 matches no saved grade, so the base-data field stays null rather than
        // holding a bare id.
        assertNull(second.get("salarygrade"));
        // Row b keeps its own amount of 1 because its result has none. Its actualrange stays zero
        // because that field was not among the given fields.
        assertEquals("1|0", second.getBigDecimal("amount").intValue() + "|" + second.getBigDecimal("actualrange").signum());

        results.put("a", new HashMap<>(Map.of("amount", java.math.BigDecimal.ONE)));
        // With a null field set and a converter, each value passes through the function, which
        // receives the field name and new value. Here amount 1 plus 1 becomes 2.
        ApplyBillPersonHelper.setEntryValueByMap(results, Map.of("a", first), null,
                data -> "amount".equals(data.get("field")) ? ((java.math.BigDecimal) data.get("newValue")).add(java.math.BigDecimal.ONE)
                        : data.get("newValue"));
        assertEquals(2, first.getBigDecimal("amount").intValue());
    }

    @Test
    void missingHeaderFieldsAreShownAsOneTipOrAsAnOperationResultForm() {
        long adjust = save("hsbs_salaryadjustrsn", "attributiontype", "2");
        // complete has every required header field. withoutName is copied before billname is set.
        // adjustment is then copied from it, switched to the reason with attributiontype "2", and
        // stripped of all standard items.
        DynamicObject complete = new SWCDataServiceHelper("hcdm_applybill").generateEmptyDynamicObject();
        complete.set("billno", "AB-1");
        complete.set("org", 1L);
        complete.set("salaryadjrsn", save("hsbs_salaryadjustrsn", "attributiontype", "1"));
        complete.getDynamicObjectCollection("stditem").addNew().set("fbasedataid", 9L);
        DynamicObject withoutName = complete.copy();
        complete.set("billname", "调薪单");
        DynamicObject adjustment = withoutName.copy();
        adjustment.set("salaryadjrsn", adjust);
        adjustment.getDynamicObjectCollection("stditem").clear();
        // nanoTime gives each view its own page id within the run.
        PlainFormView tipView = new PlainFormView("tip-" + System.nanoTime(), new AbstractFormDataModel(withoutName),
                new FormShowParameter());
        PlainFormView formView = new PlainFormView("form-" + System.nanoTime(), new AbstractFormDataModel(adjustment),
                new FormShowParameter());
        FormOperate save = new FormOperate("save", new LocaleString("保存"));

        // The method returns true when something is missing, so the complete bill gives false.
        assertEquals(false, ApplyBillPersonHelper.validateAdjApprBillMustInput(
                new PlainFormView("ok-" + System.nanoTime(), new AbstractFormDataModel(complete), new FormShowParameter()), save));
        assertEquals(true, ApplyBillPersonHelper.validateAdjApprBillMustInput(tipView, save));
        assertEquals(true, ApplyBillPersonHelper.validateAdjApprBillMustInput(formView, save));

        // A single missing field is shown as one tip notification on the view.
        assertEquals(List.of("请先填写基本信息中的“单据名称”。"), tipView.getNotifications("tip"));
        FormShowParameter form = formView.getShownForms().get(0);
        // With several fields missing, a result form opens whose caption joins the bill number
        // with the operation name.
        assertEquals("“AB-1”保存失败", form.getCaption());
        // Compared as a set, so message order is not checked. The calculation-method message is
        // absent from the tip for withoutName, whose reason has attributiontype "1".
        assertEquals(Set.of("请先填写基本信息中的“单据名称”。", "请先填写基本信息中的“计算方式”。", "请先填写基本信息中的“定调薪项目”。"),
                Set.copyOf(form.<List<String>>getCustomParam("messages")));
        // The add_adjfile operation uses its own caption without the bill number, shown as the
        // second form on the same view.
        ApplyBillPersonHelper.validateAdjApprBillMustInput(formView, new FormOperate("add_adjfile", new LocaleString("新增")));
        assertEquals("添加定调薪人员失败", formView.getShownForms().get(1).getCaption());
    }
}
