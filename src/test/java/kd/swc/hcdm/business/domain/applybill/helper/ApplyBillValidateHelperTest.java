/*
 * Checks the apply-bill validation helper against the in-memory DataStore. It covers finding
 * entries whose stored exchange rate differs from the bill's rate table, and required-field checks
 * for adjustment rows together with which rows go on to validation. It also covers loading
 * imported base data by its import attribute, looking up employees and adjustment files by
 * employee, and grouping entry items by file. Import rows are built from JSON through importRow,
 * and every test starts from an empty store.
 */
package kd.swc.hcdm.business.domain.applybill.helper;

import static kd.swc.hcdm.business.domain.applybill.helper.ApplyBillRows.entry;
import static kd.swc.hcdm.business.domain.applybill.helper.ApplyBillRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.host.DataStore;
import kd.hrmp.hies.multientry.common.dto.EntryImptBillData;
import kd.sdk.swc.hcdm.common.enums.AdjAttributionTypeEnum;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

class ApplyBillValidateHelperTest {

    @BeforeEach
    void clearStore() {
        DataStore.clear();
    }

    private static EntryImptBillData importRow(String json) {
        EntryImptBillData data = new EntryImptBillData();
        // The JSON is the whole import payload, keyed by entry name and then by field, where each
        // base-data field is an object of attribute values with an optional $imptattr.
        data.setData(JSON.parseObject(json));
        return data;
    }

    @Test
    void rowsWhoseStoredRateDiffersFromTheRateTableAreReported() {
        long cny = save("bd_currency", "number", "CNY");
        long usd = save("bd_currency", "number", "USD");
        long eur = save("bd_currency", "number", "EUR");
        long table = 77L;
        // The only rate in table 77 converts USD to CNY at 7.1 and takes effect at epoch 0, before
        // the bill's rate date.
        save("bd_exrate", "exrtetable", table, "orgcur", usd, "cur", cny, "exrate", new BigDecimal("7.1"),
                "effectdate", new Date(0L));
        long employee = save("hsbs_employee", "name", "张三");
        DynamicObject bill = new SWCDataServiceHelper("hcdm_applybill").generateEmptyDynamicObject();
        bill.set("exchangeratedate", new Date());
        bill.set("exctable", table);
        // The stored 7.0 differs from the table's 7.1, so this is the one row expected back.
        DynamicObject changed = entry(bill, "employee", employee, "standarditem", 9L, "currency", usd,
                "stdcurrency", cny, "exratevalue", new BigDecimal("7.0"));
        // 7.10 equals 7.1 in value despite the different scale, so this row counts as unchanged.
        entry(bill, "currency", usd, "stdcurrency", cny, "exratevalue", new BigDecimal("7.10"));
        // This row and the next are not reported: this one has the same currency on both sides,
        // and EUR to CNY has no rate in the table.
        entry(bill, "currency", cny, "stdcurrency", cny, "exratevalue", new BigDecimal("1"));
        entry(bill, "currency", eur, "stdcurrency", cny, "exratevalue", new BigDecimal("8"));
        Map<String, BigDecimal> rates = new HashMap<>();

        DynamicObjectCollection result = ApplyBillValidateHelper.getExRateChangedRowFromDb(bill, rates,
                bill.getDynamicObjectCollection("applybillent"));

        assertEquals(List.of(changed), new ArrayList<>(result));
        // The table rate is recorded under employee_item, here the employee id and item 9, and
        // only for the changed row.
        assertEquals(Map.of(employee + "_9", new BigDecimal("7.1")), rates);
        // Without a rate table on the bill, no row is reported.
        bill.set("exctable", null);
        assertEquals(0, ApplyBillValidateHelper.getExRateChangedRowFromDb(bill, new HashMap<>(),
                bill.getDynamicObjectCollection("applybillent")).size());
    }

    @Test
    void adjustmentRowsMustCarryRangeAndAmountAndOnlyPermittedRowsAreValidated() {
        long adjust = save("hsbs_salaryadjustrsn", "attributiontype", AdjAttributionTypeEnum.ADJATTRTYPE.getCode());
        long decide = save("hsbs_salaryadjustrsn", "attributiontype", AdjAttributionTypeEnum.DECATTRTYPE.getCode());
        long employee = save("hsbs_employee", "name", "张三", "empnumber", "E1");
        DynamicObject bill = new SWCDataServiceHelper("hcdm_applybill").generateEmptyDynamicObject();
        bill.set("id", 5000L);
        // An adjustment row with a non-zero previous amount but neither range nor amount, which
        // produces both messages.
        DynamicObject missingBoth = entry(bill, "id", 1L, "employee", employee, "entsalaryadjrsn", adjust,
                "preamount", new BigDecimal("100"), "actualrange", null, "actualamount", null);
        // A previous amount of zero with an amount given: no message is expected for this row.
        entry(bill, "id", 2L, "employee", employee, "entsalaryadjrsn", adjust, "preamount", BigDecimal.ZERO,
                "actualrange", null, "actualamount", new BigDecimal("5"));
        // A row with the decision-type reason, which is not checked when validating the adjustment
        // type.
        entry(bill, "id", 3L, "employee", employee, "entsalaryadjrsn", decide, "actualrange", null, "actualamount", null);
        // Two unsaved rows without an id: one inside and one outside the permission scope.
        DynamicObject unsaved = entry(bill, "isinpermscope", true);
        entry(bill, "isinpermscope", false);
        Map<Long, Set<Long>> validated = new HashMap<>();

        List<String> messages = ApplyBillValidateHelper.validateEntryRowMustInputForPerson(new ExtendedDataEntity(bill),
                bill.getDynamicObjectCollection("applybillent"), AdjAttributionTypeEnum.ADJATTRTYPE, validated);

        assertEquals(List.of("请填写定调薪明细信息中张三（E1）的“调整幅度(%)”字段。", "请填写定调薪明细信息中张三（E1）的“调整金额”字段。"),
                messages);
        // Only row 1 is recorded as validated, under bill id 5000.
        assertEquals(Map.of(5000L, Set.of(1L)), validated);
        DynamicObjectCollection rows = bill.getDynamicObjectCollection("applybillent");
        // From the validated map, the rows picked are row 1, which is listed there, and the
        // unsaved row flagged in scope. Rows 2 and 3 and the out-of-scope row are left out.
        assertEquals(List.of(missingBoth, unsaved),
                ApplyBillValidateHelper.getValidatorEntryData(rows, validated, bill, OperateOption.create()));
        OperateOption fromWorkflow = OperateOption.create();
        fromWorkflow.setVariableValue("approvewfpageflag", "true");
        // When the option marks an approval workflow page, all five rows are returned even with an
        // empty map.
        assertEquals(5, ApplyBillValidateHelper.getValidatorEntryData(rows, new HashMap<>(), bill, fromWorkflow).size());
    }

    @Test
    void importedBaseDataIsLoadedByItsImportAttributeAndFilesByEmployee() {
        // Current and older versions share empnumber E1, and two items share a name but differ in
        // biztype, so each lookup has to pick one.
        long employee = save("hsbs_employee", "empnumber", "E1", "name", "张三", "iscurrentversion", true);
        save("hsbs_employee", "empnumber", "E1", "name", "张三旧", "iscurrentversion", false);
        long item = save("hsbs_standarditem", "number", "I1", "name", "基本工资", "biztype", "1", "type", "STANDARD");
        save("hsbs_standarditem", "number", "I2", "name", "基本工资", "biztype", "2", "type", "STANDARD");
        long currency = save("bd_currency", "number", "CNY", "name", "人民币");
        long current = save("hcdm_adjfileinfo", "number", "F-1", "employee", employee, "iscurrentversion", true,
                "filestatus", "C");
        save("hcdm_adjfileinfo", "number", "F-0", "employee", employee, "iscurrentversion", false, "filestatus", "C");
        // The first row gives the employee by empnumber without $imptattr, the item by name and
        // the currency by number_name. The second row carries an empty item name.
        List<EntryImptBillData> rows = List.of(
                importRow("{\"applybillent\":{\"employee\":{\"empnumber\":\"E1\"},"
                        + "\"standarditem\":{\"name\":\"基本工资\",\"$imptattr\":\"name\"},"
                        + "\"currency\":{\"number\":\"CNY\",\"name\":\"人民币\",\"$imptattr\":\"number_name\"}}}"),
                importRow("{\"applybillent\":{\"standarditem\":{\"name\":\"\",\"$imptattr\":\"name\"}}}"));
        var entryProps = EntityMetadataCache.getDataEntityType("hcdm_applybill").getAllEntities().get("applybillent")
                .getProperties();

        Map<String, Map<String, List<DynamicObject>>> loaded = ApplyBillValidateHelper.loadBaseDataWithPermission(rows,
                new HashMap<>(), entryProps);

        // Only the current employee version and the biztype "1" item are loaded, and the currency
        // is keyed by its number.
        assertEquals(List.of(employee), ids(loaded.get("employee").get("E1")));
        assertEquals(List.of(item), ids(loaded.get("standarditem").get("基本工资")));
        assertEquals(List.of(currency), ids(loaded.get("currency").get("CNY")));
        // Without $imptattr the attribute is the one key present; with number_name only the part
        // before the underscore is used.
        assertEquals(List.of("empnumber", "name", "number"), List.of(
                ApplyBillValidateHelper.getImportAttr(rows.get(0), "employee", false),
                ApplyBillValidateHelper.getImportAttr(rows.get(0), "standarditem", false),
                ApplyBillValidateHelper.getImportAttr(rows.get(0), "currency", false)));
        // A field absent from the row gives an empty string.
        assertEquals(List.of("E1", "基本工资", "CNY", ""), List.of(
                ApplyBillValidateHelper.getBaseDataImptAttrStr(rows.get(0), "employee", false),
                ApplyBillValidateHelper.getBaseDataImptAttrStr(rows.get(0), "standarditem", false),
                ApplyBillValidateHelper.getBaseDataImptAttrStr(rows.get(0), "currency", false),
                ApplyBillValidateHelper.getBaseDataImptAttrStr(rows.get(0), "frequency", false)));

        assertEquals(List.of(employee), ApplyBillValidateHelper.getEmployeeByEmpnumber("empnumber", Set.of("E1")).stream()
                .map(row -> row.getLong("id")).collect(Collectors.toList()));
        // getAdjFileList returns an array, wrapped here, holding only the current file version.
        assertEquals(List.of(current), ids(List.of(ApplyBillValidateHelper.getAdjFileList(Set.of(employee), null))));
        assertEquals(List.of(current + "|F-1"), ApplyBillValidateHelper.getAdjFileInfoByEmpnumbers(Set.of("E1")).stream()
                .map(row -> row.getLong("id") + "|" + row.getString("number")).collect(Collectors.toList()));
    }

    @Test
    void filesGroupTheirItems() {
        DynamicObject bill = new SWCDataServiceHelper("hcdm_applybill").generateEmptyDynamicObject();
        entry(bill, "adjfile", 10L, "standarditem", 5L);
        // An entry without an item adds nothing to file 10's set, and file 11 gets an empty set.
        // The entry without a file is left out of the map.
        entry(bill, "adjfile", 10L);
        entry(bill, "adjfile", 11L);
        entry(bill, "standarditem", 7L);

        assertEquals(Map.of(10L, Set.of(5L), 11L, Set.of()),
                ApplyBillValidateHelper.getFileItemMap(bill.getDynamicObjectCollection("applybillent")));
    }

    private static List<Long> ids(List<DynamicObject> rows) {
        return rows.stream().map(row -> row.getLong("id")).collect(Collectors.toList());
    }
}
