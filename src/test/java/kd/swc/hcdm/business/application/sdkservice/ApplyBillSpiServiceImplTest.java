/*
 * Tests for draft application bills: saving, rejecting parts of a bill by failure strategy,
 * bill-level checks and deleting. Before each test the store is cleared and seeded with a
 * currency, a frequency, an adjustment reason, two standard items and one employee's file. The
 * file gets both a current row and a non-current version row. bill() builds a request from these
 * ids, save() wraps one or more bills with an optional failStrategy, and the tests compare
 * per-bill results and the bills left in the store.
 */
package kd.swc.hcdm.business.application.sdkservice;

import static kd.swc.hcdm.business.application.sdkservice.SpiRows.data;
import static kd.swc.hcdm.business.application.sdkservice.SpiRows.put;
import static kd.swc.hcdm.business.application.sdkservice.SpiRows.request;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.sdk.swc.hcdm.business.internal.spi.IApplyBillSpiService;

/**
 * Needed because the tests cast the applybillent entry lists out of the raw bill maps.
 */
@SuppressWarnings("unchecked")
class ApplyBillSpiServiceImplTest {
    /**
     * Seeded ids keyed by short names. bill() resolves each entry item through this map, so "base"
     * and "bonus" become standard item ids.
     */
    private final Map<String, Long> ids = new HashMap<>();

    @BeforeEach
    void putBaseData() {
        DataStore.clear();
        ids.put("currency", put("bd_currency", "number", "CNY", "name", "人民币", "amtprecision", 2));
        ids.put("frequency", put("hsbs_calfrequency", "number", "M", "name", "月", "enable", "1"));
        ids.put("reason", put("hsbs_salaryadjustrsn", "number", "R1", "attributiontype", "1", "enable", "1", "status", "C"));
        ids.put("base", put("hsbs_standarditem", "number", "I1", "name", "基本工资", "biztype", "1", "type", "STANDARD",
                "enable", "1", "status", "C"));
        ids.put("bonus", put("hsbs_standarditem", "number", "I2", "name", "岗位津贴", "biztype", "1", "type", "STANDARD",
                "enable", "1", "status", "C"));
        long employee = put("hsbs_employee", "number", "E1", "empnumber", "E1", "name", "张三", "iscurrentversion", true);
        // The file runs from the epoch (new Date(0L)) to a fixed bsled, so bills dated now fall
        // within it.
        long file = put("hcdm_adjfileinfo", "number", "F-1", "employee", employee, "iscurrentversion", true,
                "status", "C", "filestatus", "C", "enable", "1", "bsed", new Date(0L), "bsled", new Date(4102358400000L));
        // boid and sourcevid must equal the file's own id, which is only known once put has stored
        // the row. So the row is read back, changed and saved again.
        DynamicObject fileRow = DataStore.find("hcdm_adjfileinfo", file);
        fileRow.set("boid", file);
        fileRow.set("sourcevid", file);
        DataStore.save(fileRow);
        // A non-current version row with the same range and boid pointing at the file; the test of
        // an early start date expects a start before the epoch to find no version.
        put("hcdm_adjfileinfo", "number", "F-1", "employee", employee, "iscurrentversion", false, "boid", file,
                "status", "C", "filestatus", "C", "enable", "1", "datastatus", "1", "bsed", new Date(0L),
                "bsled", new Date(4102358400000L));
        ids.put("file", file);
    }

    /**
     * Every entry uses the seeded file and frequency with amount 5000. Calling bill("N") with no
     * items gives an empty entry list, which the service rejects.
     */
    private Map<String, Object> bill(String code, Object... entryItems) {
        Map<String, Object> bill = new HashMap<>();
        bill.put("_uniquecode", code);
        bill.put("billname", "调薪单" + code);
        bill.put("billtype", 11L);
        bill.put("org", 1L);
        bill.put("billcountry", 86L);
        bill.put("salaryadjrsn", ids.get("reason"));
        bill.put("salaryadjscm", 12L);
        bill.put("billcurrency", ids.get("currency"));
        bill.put("effectivedate", new Date());
        bill.put("exchangeratedate", new Date());
        bill.put("exctable", 13L);
        List<Map<String, Object>> entries = new ArrayList<>();
        for (Object item : entryItems) {
            Map<String, Object> entry = new HashMap<>();
            entry.put("adjfile", ids.get("file"));
            entry.put("standarditem", ids.get((String) item));
            entry.put("frequency", ids.get("frequency"));
            entry.put("amount", new BigDecimal("5000"));
            entries.add(entry);
        }
        bill.put("applybillent", entries);
        return bill;
    }

    /**
     * A null strategy leaves failStrategy out of the request, so the service's default applies.
     */
    private static Map<String, Object> save(String failStrategy, Map<String, Object>... bills) {
        Map<String, Object> param = request(bills);
        if (failStrategy != null) {
            param.put("failStrategy", failStrategy);
        }
        return IApplyBillSpiService.get().saveDraftApplyBill(param);
    }

    @Test
    void aGoodBillIsSavedAsDraftAndABillMissingAFieldIsReported() {
        Map<String, Object> missing = bill("B2", "base");
        missing.remove("billname");

        List<Map<String, Object>> results = data(save(null, bill("B1", "base", "bonus"), missing));

        List<DynamicObject> saved = DataStore.rows("hcdm_applybill");
        assertEquals(1, saved.size());
        DynamicObject draft = saved.get(0);
        // Only B1 is stored, and its result carries the new bill's id, while B2's missing billname
        // yields a message and no bill.
        assertEquals(Map.of("_uniquecode", "B1", "success", true, "id", draft.getLong("id")), withoutNulls(results.get(0)));
        assertEquals(Map.of("_uniquecode", "B2", "success", false, "message", "请填写“billname”。"), withoutNulls(results.get(1)));
        // The draft keeps the given name with billstatus A and auditstatus A. Each entry's
        // currency is the bill's currency, since the entries carry none.
        assertEquals("调薪单B1|A|A", draft.getString("billname") + "|" + draft.getString("billstatus")
                + "|" + draft.getString("auditstatus"));
        assertTrue(draft.getString("billno").matches("hcdm_applybill-\\d{6}"), draft.getString("billno"));
        assertEquals(List.of("基本工资|5000|" + ids.get("currency"), "岗位津贴|5000|" + ids.get("currency")),
                draft.getDynamicObjectCollection("applybillent").stream().map(row -> row.getString("standarditem.name")
                        + "|" + row.getBigDecimal("amount").stripTrailingZeros().toPlainString() + "|" + row.getLong("currency.id"))
                        .collect(Collectors.toList()));
    }

    @Test
    void byItemDropsTheBadEntriesAndByBillTheWholeBillEachWithTheEntrysMessage() {
        Map<String, Object> byItem = bill("B3", "base", "bonus");
        ((List<Map<String, Object>>) byItem.get("applybillent")).get(1).remove("frequency");
        Map<String, Object> byBill = bill("B4", "base", "bonus");
        ((List<Map<String, Object>>) byBill.get("applybillent")).get(1).remove("frequency");

        // Both bills lack frequency only on their bonus entry. byItem still stores B3 with just
        // the base entry, while byBill stores nothing for B4. Both report the entry's message
        // prefixed with fileId_itemId.
        Map<String, Object> itemResult = withoutNulls(data(save("byItem", byItem)).get(0));
        Map<String, Object> billResult = withoutNulls(data(save("byBill", byBill)).get(0));

        assertEquals(Map.of("_uniquecode", "B3", "success", false,
                "message", ids.get("file") + "_" + ids.get("bonus") + "：请填写“frequency”。"), itemResult);
        assertEquals(List.of("B3:基本工资"), DataStore.rows("hcdm_applybill").stream().map(row -> row.getString("billname")
                .substring(3) + ":" + row.getDynamicObjectCollection("applybillent").get(0).getString("standarditem.name"))
                .collect(Collectors.toList()));
        assertEquals(Map.of("_uniquecode", "B4", "success", false,
                "message", ids.get("file") + "_" + ids.get("bonus") + "：请填写“frequency”。"), billResult);
    }

    @Test
    void eachBillProblemIsReportedUnderTheBillsCode() {
        Map<String, Object> repeated = bill("R", "base", "base");
        Map<String, Object> unknownReason = bill("U", "base");
        unknownReason.put("salaryadjrsn", 404L);
        Map<String, Object> unknownFrequency = bill("F", "base");
        ((List<Map<String, Object>>) unknownFrequency.get("applybillent")).get(0).put("frequency", 405L);
        Map<String, Object> tooEarly = bill("E", "base");
        ((List<Map<String, Object>>) tooEarly.get("applybillent")).get(0).put("startdate", new Date(-86400000L * 400));
        // Lowers the entry row limit to 2 so bill L with three entries breaks it. The finally
        // block resets it so other tests see the default.
        SystemParamServiceHelper.putCustomParameter("SWC_HCDM_APPLYBILLENT_MAX_ROW_NUM", "2");
        List<Map<String, Object>> results;
        try {
            results = data(save(null, repeated, unknownReason, unknownFrequency, tooEarly, bill("L", "base", "bonus", "base"),
                    bill("N")));
        } finally {
            SystemParamServiceHelper.putCustomParameter("SWC_HCDM_APPLYBILLENT_MAX_ROW_NUM", null);
        }

        assertEquals(List.of(
                "R:" + ids.get("file") + "_" + ids.get("base") + "：同一个定调薪档案中，不允许出现重复的定调薪项目。",
                "U:定调薪类型不存在。",
                "F:frequency：入参属性值：405不存在或不可用。",
                "E:当前开始日期找不到有效的定调薪档案版本，请调整开始日期后重试。",
                "L:请确保同一个单据中，定调薪档案数量在5,000个及行数据在2条以内。",
                "N:定调薪明细信息必须要有值。"),
                results.stream().map(result -> result.get("_uniquecode") + ":" + result.get("message")).collect(Collectors.toList()));
        // Of the six bills only R is stored; the duplicate entry leads to a message, not to the
        // loss of the whole bill.
        assertEquals(List.of("R"), DataStore.rows("hcdm_applybill").stream().map(row -> row.getString("billname").substring(3))
                .collect(Collectors.toList()));
    }

    @Test
    void deleteRemovesTheNamedBillsAndReportsUnknownNumbers() {
        data(save(null, bill("B1", "base")));
        String billNo = DataStore.rows("hcdm_applybill").get(0).getString("billno");

        List<Map<String, Object>> results = data(IApplyBillSpiService.get().deleteApplyBill(List.of(billNo, "NOPE")));

        // Only the unknown number shows up in the results; the existing bill is deleted and
        // reported with no row.
        assertEquals(List.of(Map.of("billno", "NOPE", "message", "NOPE：单据不存在。")), results);
        assertEquals(0, DataStore.rows("hcdm_applybill").size());
    }

    private static Map<String, Object> withoutNulls(Map<String, Object> result) {
        // Works on a copy and drops null values, so the result can be compared with Map.of, which
        // rejects nulls.
        Map<String, Object> copy = new HashMap<>(result);
        copy.values().removeIf(java.util.Objects::isNull);
        return copy;
    }
}
