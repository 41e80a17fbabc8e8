/*
 * Tests ApplyBillCommonHelper, plus lookups in AdjApprscmHelper and ApplyBillService, against the
 * in-memory DataStore cleared before each test. Bills are built in memory, with entries added by
 * ApplyBillRows.entry, and referenced rows are saved with ApplyBillRows.save. amountRow builds the
 * plain maps that calAmountFields rewrites in place. The tests cover entry totals, amount
 * derivation under a priority system parameter, bill-type default values, header-to-entry reason
 * inheritance, and the filters of several lookups.
 */
package kd.swc.hcdm.business.domain.applybill.helper;

import static kd.swc.hcdm.business.domain.applybill.helper.ApplyBillRows.entry;
import static kd.swc.hcdm.business.domain.applybill.helper.ApplyBillRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.host.DataStore;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.swc.hcdm.business.domain.adjapprscm.AdjApprscmHelper;
import kd.swc.hcdm.business.domain.applybill.ApplyBillService;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

class ApplyBillCommonHelperTest {

    @BeforeEach
    void clearStore() {
        DataStore.clear();
    }

    /**
     * "_attributionType" is kept beside the amount fields. The last test shows rows with "1" are
     * left alone by calAmountFields.
     */
    private static Map<String, Object> amountRow(String attributionType, Object... fieldValues) {
        Map<String, Object> row = new HashMap<>();
        row.put("_attributionType", attributionType);
        for (int i = 0; i < fieldValues.length; i += 2) {
            row.put((String) fieldValues[i], fieldValues[i + 1]);
        }
        return row;
    }

    @Test
    void totalsCountDistinctFilesAndSumAmountsPerCurrencyAndFrequency() {
        // CNY has 2 decimals and USD has 0, which decides how each total is formatted.
        long cny = save("bd_currency", "sign", "¥", "amtprecision", 2);
        long usd = save("bd_currency", "sign", "$", "amtprecision", 0);
        long monthly = save("hsbs_calfrequency", "name", "月");
        long fileA = save("hcdm_adjfileinfo", "boid", 5L);
        long fileB = save("hcdm_adjfileinfo", "boid", 7L);
        // The attributiontype "1" reason goes on the second CNY entry. Its actual amount 50 is
        // then left out of the actual total, which is ¥100.00 and not ¥150.00, while its amount
        // 1000 still counts.
        long decision = save("hsbs_salaryadjustrsn", "attributiontype", "1");
        DynamicObject bill = new SWCDataServiceHelper("hcdm_applybill").generateEmptyDynamicObject();
        entry(bill, "adjfile", fileA, "currency", cny, "frequency", monthly, "amount", new BigDecimal("1234.565"),
                "actualamount", new BigDecimal("100"));
        entry(bill, "adjfile", fileA, "currency", cny, "frequency", monthly, "amount", new BigDecimal("1000"),
                "actualamount", new BigDecimal("50"), "entsalaryadjrsn", decision);
        entry(bill, "adjfile", fileB, "currency", usd, "frequency", monthly, "amount", new BigDecimal("10.5"),
                "actualamount", new BigDecimal("3"));
        // This entry has no file. fileA appears twice, so the person count is 2, counting distinct
        // files only.
        entry(bill, "currency", usd, "frequency", monthly);
        AbstractFormDataModel model = new AbstractFormDataModel(bill);
        ApplyBillCommonHelper helper = new ApplyBillCommonHelper();

        assertEquals(List.of(2, 2), List.of(helper.calTotalPerson(model), ApplyBillCommonHelper.calTotalPerson(bill)));
        // CNY gives 1234.565 + 1000 = 2234.565, expected as 2,234.56, not rounded up to .57. USD
        // gives 10.5 at zero decimals, expected as 10.
        assertEquals("$10/月+¥2,234.56/月", helper.calTotalAmount(model, "amount"));
        assertEquals("$3/月+¥100.00/月", helper.calTotalAmount(model, "actualamount"));
    }

    @Test
    void amountFieldsFollowTheConfiguredPriority() {
        Map<String, Map<String, Object>> rows = new HashMap<>();
        // Given preamount 1000 and actualrange 10, amount is 1000 + 1000 × 10% = 1100.00 and
        // actualamount is 100.00. The range wins as the computing field.
        rows.put("range", amountRow("2", "preamount", new BigDecimal("1000"), "actualrange", new BigDecimal("10")));
        // Given actualamount 100, amount becomes 1100 and actualrange is derived back as 100 /
        // 1000 × 100 = 10, with ten decimals.
        rows.put("actual", amountRow("2", "preamount", new BigDecimal("1000"), "actualamount", new BigDecimal("100")));
        // With preamount 0, no range can be derived. The amount is simply 0 + 80.
        rows.put("noPre", amountRow("2", "preamount", BigDecimal.ZERO, "actualamount", new BigDecimal("80")));
        // Once salarygrade is set, the computing field is "amount" and no amount is derived, even
        // though actualrange is present.
        rows.put("graded", amountRow("2", "preamount", new BigDecimal("1000"), "salarygrade", 3L,
                "actualrange", new BigDecimal("10")));
        rows.put("decision", amountRow("1", "preamount", new BigDecimal("1000"), "actualrange", new BigDecimal("10")));

        ApplyBillCommonHelper.calAmountFields(rows);

        assertEquals("actualrange|1100.00|100.00", rows.get("range").get("_calField") + "|"
                + rows.get("range").get("amount") + "|" + rows.get("range").get("actualamount"));
        assertEquals("actualamount|1100|10.0000000000", rows.get("actual").get("_calField") + "|"
                + rows.get("actual").get("amount") + "|" + rows.get("actual").get("actualrange"));
        assertEquals("actualamount|80", rows.get("noPre").get("_calField") + "|" + rows.get("noPre").get("amount"));
        assertEquals("amount|null", rows.get("graded").get("_calField") + "|" + rows.get("graded").get("amount"));
        assertEquals(false, rows.get("decision").containsKey("_calField"));

        // With the priority parameter set to an empty string, the same range row is no longer
        // derived. The finally block resets it to null so later tests get the default order.
        SystemParamServiceHelper.putCustomParameter("SWC_HCDM_AMOUNT_FIELD_PRIORITY", "");
        try {
            Map<String, Map<String, Object>> configured = new HashMap<>();
            configured.put("range", amountRow("2", "preamount", new BigDecimal("1000"), "actualrange", new BigDecimal("10")));
            ApplyBillCommonHelper.calAmountFields(configured);
            assertEquals("amount|null", configured.get("range").get("_calField") + "|" + configured.get("range").get("amount"));
        } finally {
            SystemParamServiceHelper.putCustomParameter("SWC_HCDM_AMOUNT_FIELD_PRIORITY", null);
        }
    }

    @Test
    void billTypeDefaultsResolveBaseDataNumbersAndEntriesInheritTheHeaderReason() {
        long cny = save("bd_currency", "number", "CNY");
        DynamicObject billType = new SWCDataServiceHelper("bos_billtype").generateEmptyDynamicObject();
        billType.set("number", "hcdm_applybill_BT");
        billType.set("status", "C");
        // The empty startdate default and the unresolvable frequency number "NONE" test what
        // happens to blank and unknown values.
        String[][] defaults = {{"currency", "CNY"}, {"amount", "12"}, {"startdate", ""}, {"billname", "调薪"},
            {"frequency", "NONE"}};
        for (String[] value : defaults) {
            DynamicObject row = billType.getDynamicObjectCollection("fieldcontrolentry").addNew();
            row.set("fieldkey", value[0]);
            row.set("defaultvalue", value[1]);
        }
        DataStore.save(billType);
        var entryProps = EntityMetadataCache.getDataEntityType("hcdm_applybill").getAllEntities().get("applybillent")
                .getProperties();

        // The currency number "CNY" is resolved to the saved row's id as a string, amount "12" is
        // kept, and the blank startdate is dropped. "NONE" passes through unchanged. billname is
        // not requested.
        assertEquals(Map.of("currency", String.valueOf(cny), "amount", "12", "frequency", "NONE"),
                ApplyBillCommonHelper.getBillTypeDefaultVal("hcdm_applybill_BT", entryProps,
                        Set.of("currency", "amount", "startdate", "frequency")));
        // This variant also reads header fields, so billname appears. It returns currency as a
        // DynamicObject and omits frequency, whose number matches no row.
        Map<String, Object> withHeader = ApplyBillCommonHelper.getBillTypeDefaultValBybillTypeNumber("hcdm_applybill_BT",
                "hcdm_applybill", List.of("applybillent"));
        assertEquals(Set.of("currency", "amount", "billname"), withHeader.keySet());
        assertEquals(cny, ((DynamicObject) withHeader.get("currency")).getLong("id"));
        // An unknown bill type number yields an empty map, not an exception.
        assertEquals(Map.of(), ApplyBillCommonHelper.getBillTypeDefaultVal("unknown", entryProps, Set.of("amount")));

        long reason = save("hsbs_salaryadjustrsn", "number", "R1");
        long own = save("hsbs_salaryadjustrsn", "number", "R2");
        DynamicObject bill = new SWCDataServiceHelper("hcdm_applybill").generateEmptyDynamicObject();
        bill.set("salaryadjrsn", reason);
        entry(bill);
        entry(bill, "entsalaryadjrsn", own);
        // The first entry has no reason and takes the header's R1. The second keeps its own R2.
        ApplyBillCommonHelper.fillEntryDefaultSalaryAdjRsn(bill);
        assertEquals(List.of(reason, own), bill.getDynamicObjectCollection("applybillent").stream()
                .map(row -> row.getLong("entsalaryadjrsn.id")).collect(Collectors.toList()));
    }

    @Test
    void lookupsOfSchemesStandardsAndPositionsApplyTheirFilters() {
        // Only the item whose biztype "1,2" includes 1 is expected in the standard's map. The item
        // with biztype "2" is left out.
        long standardItem = save("hsbs_standarditem", "biztype", "1,2", "type", "STANDARD");
        long otherItem = save("hsbs_standarditem", "biztype", "2", "type", "STANDARD");
        DynamicObject standard = new SWCDataServiceHelper("hcdm_salarystandard").generateEmptyDynamicObject();
        for (long item : new long[] {standardItem, otherItem}) {
            standard.getDynamicObjectCollection("salarystditem").addNew().set("salaryitem", item);
        }
        long standardId = (Long) DataStore.save(standard);
        assertEquals(Map.of(standardId, Set.of(standardItem)), ApplyBillCommonHelper.getStdTabToStdItemMap(Set.of(standardId)));

        long scm = save("hcdm_adjapprovescm", "boid", 4000L);
        // Of the bills in statuses B, C and E on the same scheme, only the B one is expected as on
        // the way.
        long onWay = save("hcdm_applybill", "billno", "ON-WAY", "salaryadjscm", scm, "billstatus", "B");
        save("hcdm_applybill", "billno", "DONE", "salaryadjscm", scm, "billstatus", "C");
        save("hcdm_applybill", "billno", "DROPPED", "salaryadjscm", scm, "billstatus", "E");
        assertEquals(List.of(onWay + "|ON-WAY"), AdjApprscmHelper.queryOnWayAdjBillByAdjScmId(scm).stream()
                .map(row -> row.getLong("id") + "|" + row.getString("billno")).collect(Collectors.toList()));
        // The result is keyed by the scheme's boid, 4000, not by the saved row id.
        assertEquals(Set.of(4000L), AdjApprscmHelper.queryAdjApprScmByIds(Set.of(scm)).keySet());

        long employee = save("hsbs_employee", "name", "张三");
        long relation = save("hsbs_empposorgrel", "employee", employee, "isdeleted", false);
        // The deleted relation of the same employee must not be returned.
        save("hsbs_empposorgrel", "employee", employee, "isdeleted", true);
        long file = save("hcdm_adjfileinfo", "empposorgrel", relation);
        ApplyBillService service = new ApplyBillService();
        assertEquals(List.of(relation), service.getEmpPosOrgRelInfoByEmployeeId(Set.of(employee)).stream()
                .map(row -> row.getLong("id")).collect(Collectors.toList()));
        // The file lookup returns each file id together with the relation it references.
        assertEquals(List.of(file + "|" + relation), service.getEmpPosOrgRelInfoByAdjFilevId(Set.of(file)).stream()
                .map(row -> row.getLong("id") + "|" + row.getLong("empposorgrel")).collect(Collectors.toList()));
    }
}
