/*
 * Exercises the decision-adjustment record import helpers against an in-memory DataStore. Each
 * test seeds base data, builds ImportBillData rows whose JSON sits under "hcdm_decadjrecord", and
 * checks what the helpers derive. The first test follows rows through the amount check into the
 * import log and shows that logged rows are left out of the later steps: file ids, in-transit
 * parameters and the employee set. Other tests cover how "$imptattr" picks the value read from a
 * reference cell, the amount-required rule, narrowing of reference lookups, scheme entry scoping,
 * header note numbering, employee row contiguity and use-rank flag grouping.
 */
package kd.swc.hcdm.business.domain.decadjrecord.adjfile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hies.business.export.ExportHeaderWriterFormat;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.plugin.BeforeCreateHeaderColumnEventArgs;
import kd.hr.impt.common.plugin.BeforeQueryRefBdEventArgs;
import kd.swc.hcdm.business.domain.decadj.expt.DecAdjCommonExportHelper;
import kd.swc.hcdm.business.domain.decadj.impt.DecAdjCommonImportHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

class DecAdjRecordImportHelperTest {
    /**
     * Expected required-amount text; it is compared both with log entries and with the return
     * value of checkAmountMustInput.
     */
    private static final String AMOUNT_REQUIRED = "必填项：金额未填写。";
    private DynamicObject employee;
    private DynamicObject base;
    private DynamicObject file;
    /**
     * Lookup of field name, then imported number, then matching rows; the helpers resolve
     * reference cells through it.
     */
    private Map<String, Map<String, List<DynamicObject>>> baseDataMap;

    @BeforeEach
    void putBaseData() {
        // Clears the store first so rows and ids saved by an earlier test cannot satisfy lookups
        // in this one.
        DataStore.clear();
        employee = save("hsbs_employee", Map.of("number", "E001", "empnumber", "E001"));
        base = save("hsbs_standarditem", Map.of("number", "BASE", "type", "STANDARD", "biztype", ",1,"));
        // TAX (biztype ",2,") and SPECIAL (type SPECIAL) are the items the import lookup filter is
        // expected to exclude, leaving only BASE.
        save("hsbs_standarditem", Map.of("number", "TAX", "type", "STANDARD", "biztype", ",2,"));
        save("hsbs_standarditem", Map.of("number", "SPECIAL", "type", "SPECIAL", "biztype", ",1,"));
        // The file references the employee row, so an id resolved through the file and one
        // resolved through the employee agree.
        file = save("hcdm_adjfileinfo", Map.of("number", "F001", "employee", employee));
        baseDataMap = new HashMap<>();
        // Only BASE, F001 and E001 are resolvable, so a row naming any other number finds no
        // match.
        baseDataMap.put("employee", Map.of("E001", List.of(employee)));
        baseDataMap.put("standarditem", Map.of("BASE", List.of(base)));
        baseDataMap.put("adjfile", Map.of("F001", List.of(file)));
    }

    @Test
    void rowsFailingTheAmountCheckLandInTheLogAndDropOutOfTheLaterSteps() {
        // Row 3 is complete, row 4 has no amount, and row 5 gives its amount as the string '6000'
        // and names file F009, which has no entry in baseDataMap.
        List<ImportBillData> bills = List.of(
                bill(3, "{'employee':{'empnumber':'E001'},'standarditem':{'number':'BASE','$imptattr':'number_name'},"
                        + "'adjfile':{'number':'F001','$imptattr':'number'},'startdate':'2024-01-01','amount':5000}"),
                bill(4, "{'employee':{'empnumber':'E001'},'standarditem':{'number':'BASE','$imptattr':'number_name'},"
                        + "'adjfile':{'number':'F001','$imptattr':'number'},'startdate':'2024-02-01'}"),
                bill(5, "{'employee':{'empnumber':'E001'},'standarditem':{'number':'BASE','$imptattr':'number_name'},"
                        + "'adjfile':{'number':'F009','$imptattr':'number'},'startdate':'2024-03-01','amount':'6000'}"));
        ImportLog log = new ImportLog();

        // The empty first argument means no standard-table match, so only the amount decides.
        // addErrorMsg logs a message under the bill's sheet and start index.
        for (ImportBillData bill : bills) {
            // Row 5 passes the check, so its string amount '6000' is read as a number just like
            // 5000; row 4 yields null.
            BigDecimal amount = DecAdjRecordImportHelper.getImportBigDecimalVal(bill, "amount");
            DecAdjCommonImportHelper.addErrorMsg(bill, log, DecAdjCommonImportHelper.checkAmountMustInput("",
                    amount == null ? null : amount.toPlainString(), null, null, false, null));
        }

        // Only row 4 is logged, under sheet "sheet" and start index 4.
        assertEquals(List.of(AMOUNT_REQUIRED), log.getRowErrors().get("sheet").get(4).getMessages());
        // Rows with no log entry come back in their input order.
        assertEquals(List.of(3, 5), DecAdjCommonImportHelper.getNotErrorImportBillData(bills, log).stream()
                .map(ImportBillData::getStartIndex).collect(Collectors.toList()));
        // Row 4 is skipped because it is logged and row 5 because F009 is not in the lookup, so
        // only F001's id is returned, once.
        assertEquals(List.of(file.getLong("id")), DecAdjRecordImportHelper.getAdjFileIds(bills, log,
                baseDataMap.get("adjfile")));
        // getUnionIdByBillData fills this map, keyed by the bill's start index (key 3 is read back
        // below).
        Map<Integer, String> unionIds = new HashMap<>();
        // Union id is employee id, standard item id and start date joined by "&": E001 resolves to
        // the employee's id and BASE to the item's id.
        assertEquals(employee.getLong("id") + "&" + base.getLong("id") + "&2024-01-01",
                DecAdjRecordImportHelper.getUnionIdByBillData(bills.get(0), unionIds, baseDataMap));
        // Matched data keyed by row 3's union id; only row 3's union id was computed, so no other
        // row can be matched.
        Map<String, Map<String, Object>> matched = Map.of(unionIds.get(3),
                Map.of("adjfile", file.getLong("id"), "employee", employee.getLong("id"), "empnumber", "E001"));
        // Only row 3 yields in-transit parameters: row 4 is logged and row 5 has no union id.
        assertEquals(Set.of(unionIds.get(3)),
                DecAdjRecordImportHelper.getInTransitCheckParam(bills, log, unionIds, baseDataMap, matched).keySet());
        // The employee ids come from the same unlogged, matched row, giving one id.
        assertEquals(Set.of(employee.getLong("id")),
                DecAdjRecordImportHelper.getAdjFileVersionEmployeeIdSet(bills, log, unionIds, baseDataMap, matched));
    }

    @Test
    void importAttributeAndValueFollowTheColumnTheCellCameFrom() {
        // "$imptattr" records which column a reference cell came from. It is absent on employee,
        // "name" on standarditem, empty on salaryadjustrsn, and "number_name" on currency; tags is
        // a list of two cells.
        ImportBillData bill = bill(3, "{'employee':{'empnumber':'E001','number':'X'},"
                + "'standarditem':{'number':'BASE','name':'Base pay','$imptattr':'name'},"
                + "'salaryadjustrsn':{'number':'RAISE','$imptattr':''},"
                + "'currency':{'number':'CNY','$imptattr':'number_name'},"
                + "'tags':[{'number':'T1','$imptattr':'number'},{'number':'T2','$imptattr':'number_name'}]}");

        // With no "$imptattr", empnumber is read ("E001"), not number ("X").
        assertEquals("E001", DecAdjRecordImportHelper.getBaseDataImptVal(bill, "employee", false));
        // The "name" attribute makes the name the imported value.
        assertEquals("Base pay", DecAdjRecordImportHelper.getBaseDataImptVal(bill, "standarditem", false));
        // An empty attribute falls back to the number.
        assertEquals("RAISE", DecAdjRecordImportHelper.getBaseDataImptVal(bill, "salaryadjustrsn", false));
        // "number_name" reports as "number" for a single cell.
        assertEquals("number", DecAdjRecordImportHelper.getImportAttr(bill, "currency", false));
        // With the flag true, the list-valued tags field reports "number_name".
        assertEquals("number_name", DecAdjRecordImportHelper.getImportAttr(bill, "tags", true));
        // A missing field defaults to attribute "number" and to value "".
        assertEquals("number", DecAdjRecordImportHelper.getImportAttr(bill, "missing", false));
        assertEquals("", DecAdjRecordImportHelper.getBaseDataImptVal(bill, "missing", false));
        // The value read is "Base pay", which is not a key in the standarditem lookup, so no row
        // is found.
        assertNull(DecAdjRecordImportHelper.getImportDynamicObject(bill, "standarditem", baseDataMap));
        // With the item unresolved, no union id can be formed and the result is an empty string.
        assertEquals("", DecAdjRecordImportHelper.getUnionId(bill, baseDataMap));
    }

    @Test
    void amountIsRequiredUnlessTheStandardTableGivesOne() {
        // The first argument is the standard-table match: "" for none, "2" for a match.
        String noMatch = "";
        String tableMatch = "2";

        // A blank " " amount counts as missing, even with a grade and rank given.
        assertEquals(AMOUNT_REQUIRED, DecAdjCommonImportHelper.checkAmountMustInput(noMatch, " ", "G1", "R1", true, null));
        // With no amount but a non-null final BigDecimal, there is no error.
        assertNull(DecAdjCommonImportHelper.checkAmountMustInput(noMatch, "", null, null, false, BigDecimal.TEN));
        // With a table match but the grade or the rank empty, the generic required message is
        // given.
        assertEquals(AMOUNT_REQUIRED, DecAdjCommonImportHelper.checkAmountMustInput(tableMatch, "", "", "R1", true, null));
        assertEquals(AMOUNT_REQUIRED, DecAdjCommonImportHelper.checkAmountMustInput(tableMatch, "", "G1", "", true, null));
        // When both grade and rank are filled, the message names them, here G1 and R1.
        assertEquals("所填写的薪等G1、薪档R1在薪酬标准表中金额为空，请填写“金额”。",
                DecAdjCommonImportHelper.checkAmountMustInput(tableMatch, "", "G1", "R1", true, null));
        // With the flag false and a final value of ONE, a missing amount is accepted.
        assertNull(DecAdjCommonImportHelper.checkAmountMustInput(tableMatch, "", "G1", "", false, BigDecimal.ONE));
        // A filled amount passes whatever the other arguments are.
        assertNull(DecAdjCommonImportHelper.checkAmountMustInput(tableMatch, "100", "G1", "", true, null));
    }

    @Test
    void referenceLookupsOfItemsAndRanksAreNarrowedOnImportAndExport() {
        // R1 is a STANDARD rank and R2 a SPECIAL one; only R1 should survive the rank filter.
        save("hsbs_salaryrank", Map.of("number", "R1", "type", "STANDARD"));
        save("hsbs_salaryrank", Map.of("number", "R2", "type", "SPECIAL"));
        BeforeQueryRefBdEventArgs items = new BeforeQueryRefBdEventArgs("hsbs_standarditem", new QFilter[0]);
        // The rank event comes from the export package and already has a like filter, which must
        // be kept alongside the added one.
        kd.hr.expt.common.plugin.BeforeQueryRefBdEventArgs ranks = new kd.hr.expt.common.plugin.BeforeQueryRefBdEventArgs(
                "hsbs_salaryrank", new QFilter[] {new QFilter("number", "like", "R%")});
        // Grades start with null filters, so an entity the helpers do not narrow can be checked
        // for being left alone.
        BeforeQueryRefBdEventArgs grades = new BeforeQueryRefBdEventArgs("hsbs_salarygrade", null);

        DecAdjCommonImportHelper.beforeQueryRefBd(items);
        DecAdjCommonExportHelper.beforeQueryRefBd(ranks);
        DecAdjCommonImportHelper.beforeQueryRefBd(grades);

        // Only BASE remains, so the added filters drop both the ",2," biztype and the SPECIAL
        // type.
        assertEquals(List.of("BASE"), numbers("hsbs_standarditem", items.getFilters()));
        // R2 is dropped by type; R1 still matches the original "R%" filter.
        assertEquals(List.of("R1"), numbers("hsbs_salaryrank", ranks.getFilters()));
        // Filters for grades are not touched, so null stays null.
        assertNull(grades.getFilters());
    }

    @Test
    void schemeEntriesAreReadOnlyForTheScopeInTheDelimitedList() {
        DynamicObject structure = save("hcdm_salaystructure", Map.of("name", "Structure A"));
        DynamicObject standard = save("hcdm_salarystandard", Map.of("name", "Standard A"));
        SWCDataServiceHelper schemes = new SWCDataServiceHelper("hcdm_stdscm");
        DynamicObject scheme = schemes.generateEmptyDynamicObject();
        // The scope ",1,3," contains element 3. The scope ",13," contains the digit 3 only inside
        // 13, so it tests element matching rather than substring matching.
        for (String scope : new String[] {",1,3,", ",13,"}) {
            DynamicObject entry = scheme.getDynamicObjectCollection("entryentity").addNew();
            entry.set("salstructurent", structure);
            // The length test gives the ",1,3," entry (length 5) the BASE id and the ",13," entry
            // (length 4) the id 42.
            entry.set("standarditem", scope.length() > 4 ? base.getLong("id") : 42L);
            entry.set("salarystandard", standard);
            entry.set("appscope", scope);
        }
        schemes.saveOne(scheme);

        Map<Long, Map<String, Object>> info = DecAdjRecordImportHelper.getStdScmEntryInfo(Set.of(scheme.getLong("id")), "3");

        // Entries are keyed "structureId#itemId" with the structure and standard names; only the
        // ",1,3," entry appears for scope "3".
        assertEquals(Map.of(structure.getLong("id") + "#" + base.getLong("id"),
                Map.of("salStructurentName", "Structure A", "salaryStandardName", "Standard A")),
                info.get(scheme.getLong("id")));
        // Scope "2" matches no entry, so the scheme id gets no key at all.
        assertTrue(DecAdjRecordImportHelper.getStdScmEntryInfo(Set.of(scheme.getLong("id")), "2").isEmpty());
    }

    @Test
    void headerNotesOfSeveralLinesAreNumberedInOneBlock() {
        ExportHeaderWriterFormat format = new ExportHeaderWriterFormat();
        // The first note has an embedded "\n" and padding spaces; the second is a single line.
        format.getFlexColumnDesc().put("amount", new ArrayList<>(List.of("Fill the amount\n Two decimals ", "Not negative")));
        format.getFlexColumnDesc().put("startdate", new ArrayList<>(List.of("One line only")));
        format.getFlexColumnDesc().put("other", new ArrayList<>(List.of("A\nB")));

        // Only amount and startdate are selected, so "other" must stay as it was.
        DecAdjRecordImportHelper.addImportHeaderIndex(new BeforeCreateHeaderColumnEventArgs(List.of(format)),
                Set.of("amount", "startdate"));

        String nl = System.lineSeparator();
        // The lines of all notes are split, trimmed and numbered 1 to 3 in order, then joined with
        // the platform line separator into one list element.
        assertEquals(List.of("1. Fill the amount" + nl + "2. Two decimals" + nl + "3. Not negative"),
                format.getFlexColumnDesc().get("amount"));
        // A single one-line note is left unnumbered.
        assertEquals(List.of("One line only"), format.getFlexColumnDesc().get("startdate"));
        assertEquals(List.of("A\nB"), format.getFlexColumnDesc().get("other"));
    }

    /**
     * Row numbers count as together only if each is exactly one more than the one before it; a
     * single row also counts.
     */
    @Test
    void employeeRowsCountAsTogetherOnlyWhenConsecutiveAndAscending() {
        assertTrue(DecAdjRecordImportHelper.checkEmpNumberTogether(List.of(4, 5, 6)));
        assertTrue(DecAdjRecordImportHelper.checkEmpNumberTogether(List.of(7)));
        assertFalse(DecAdjRecordImportHelper.checkEmpNumberTogether(List.of(4, 6)));
        assertFalse(DecAdjRecordImportHelper.checkEmpNumberTogether(List.of(5, 4)));
        // A repeated number breaks the rule just as a gap or a descending step does.
        assertFalse(DecAdjRecordImportHelper.checkEmpNumberTogether(List.of(4, 4)));
    }

    @Test
    void useRankFlagsAreCollectedPerStandardTableAndItem() {
        Map<String, Map<String, Object>> results = new HashMap<>();
        results.put("a", Map.of("salarystdv", 7L, "standarditem", 11L, "isusesalaryrank", true));
        results.put("b", Map.of("salarystdv", 7L, "standarditem", 12L, "isusesalaryrank", false));
        results.put("c", Map.of("salarystdv", 8L, "standarditem", 11L, "isusesalaryrank", false));
        // A null result value is skipped rather than failing the grouping.
        results.put("d", null);

        // Flags are grouped by salarystdv, then by standarditem: 7 → {11: true, 12: false} and 8 →
        // {11: false}.
        assertEquals(Map.of(7L, Map.of(11L, true, 12L, false), 8L, Map.of(11L, false)),
                DecAdjCommonImportHelper.collectStdTableItemUseRankMap(results));
    }

    // ---- fixture builders

    private static DynamicObject save(String entity, Map<String, Object> values) {
        // Saves a new row of the entity with the given values; callers then read its id through
        // getLong("id").
        SWCDataServiceHelper helper = new SWCDataServiceHelper(entity);
        DynamicObject row = helper.generateEmptyDynamicObject();
        values.forEach(row::set);
        helper.saveOne(row);
        return row;
    }

    /**
     * Wraps one record in the shape the helpers read: JSON under "hcdm_decadjrecord", sheet
     * "sheet", and start equal to end equal to row, which is also the log key.
     */
    private static ImportBillData bill(int row, String record) {
        ImportBillData bill = new ImportBillData();
        JSONObject data = new JSONObject();
        data.put("hcdm_decadjrecord", JSON.parseObject(record));
        bill.setData(data);
        bill.setSheetName("sheet");
        bill.setStartIndex(row);
        bill.setEndIndex(row);
        return bill;
    }

    private static List<String> numbers(String entity, QFilter[] filters) {
        // Returns the "number" of each row of the entity that passes the filters.
        return List.of(new SWCDataServiceHelper(entity).query("number", filters)).stream()
                .map(row -> row.getString("number")).collect(Collectors.toList());
    }
}
