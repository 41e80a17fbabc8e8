/*
 * Runs DecAdjTempSyncService.executeBatchSync on sync records that point at hcdm_decadjtemp sheets
 * and checks where their items land. A sheet with isuseadjfile false has its entries saved as
 * hcdm_decadjrecord_pay rows. A sheet with isuseadjfile true updates the person's existing
 * adjustment file and saves hcdm_decadjrecord rows on it. Items already recorded for the sheet's
 * business id are skipped with their own successful result, and a row the save rejects fails the
 * sheet. Each test starts from an emptied DataStore with one employee, one assignment, two
 * standard items, a currency and a frequency.
 */
package kd.swc.hcdm.business.domain.apprbillsyncrecord;

import static kd.swc.hcdm.business.domain.apprbillsyncrecord.SyncRecordRows.outcomes;
import static kd.swc.hcdm.business.domain.apprbillsyncrecord.SyncRecordRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.sdk.swc.hcdm.common.dto.applybillsyncrecord.ApplyBillSyncResult;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

class DecAdjTempSyncServiceTest {
    private long employee;
    private long assignment;
    private long base;
    private long bonus;
    private long currency;
    private long frequency;

    @BeforeEach
    void putBaseData() {
        DataStore.clear();
        employee = save("hsbs_employee", "empnumber", "E1", "name", "张三", "iscurrentversion", true);
        assignment = save("hsbs_assignment", "employee", employee);
        base = save("hsbs_standarditem", "number", "I1");
        bonus = save("hsbs_standarditem", "number", "I2");
        currency = save("bd_currency", "number", "CNY");
        frequency = save("hsbs_calfrequency", "number", "M");
    }

    /**
     * Saves a sheet for businessId from hom_onbrdinfo with one adjentry per item, all for the same
     * person, currency, frequency, amount 7000 and start date, and returns its id.
     */
    private long sheet(boolean useFile, long businessId, long... items) {
        DynamicObject sheet = new SWCDataServiceHelper("hcdm_decadjtemp").generateEmptyDynamicObject();
        sheet.set("bussinessid", businessId);
        sheet.set("bizentity", "hom_onbrdinfo");
        sheet.set("isuseadjfile", useFile);
        for (long item : items) {
            DynamicObject entry = sheet.getDynamicObjectCollection("adjentry").addNew();
            entry.set("employee", employee);
            entry.set("assignment", assignment);
            entry.set("standarditem", item);
            entry.set("currency", currency);
            entry.set("frequency", frequency);
            entry.set("amount", new BigDecimal("7000"));
            entry.set("startdate", new Date(1700000000000L));
        }
        return (Long) DataStore.save(sheet);
    }

    /**
     * Reads every row of the entity as
     * bussinessid|item|employee|assignment|amount|datasource|bizentity, so the pay and decision
     * tables are compared through the same strings.
     */
    private static List<String> rows(String entity) {
        return DataStore.rows(entity).stream().map(row -> row.getString("bussinessid") + "|" + row.getLong("standarditem.id")
                + "|" + row.getLong("employee.id") + "|" + row.getLong("assignment.id") + "|" + row.getBigDecimal("amount").intValue()
                + "|" + row.getString("datasource") + "|" + row.getString("bizentity")).collect(Collectors.toList());
    }

    @Test
    void aSheetWithoutFileIsSavedStraightAsPayrollDecisionData() {
        // One record covers both items; with isuseadjfile false the sheet needs no file, and none
        // is saved in this test.
        long record = save("hcdm_appbillsyncrecord", "billid", sheet(false, 9001L, base, bonus), "syncstatus", "1");

        List<ApplyBillSyncResult> results = new DecAdjTempSyncService().executeBatchSync(List.of(record));

        // Two entries still give a single result for the record.
        assertEquals(List.of(record + "|true|success"), outcomes(results));
        // Every saved row takes datasource 4 and the sheet's bizentity, whichever item it holds.
        String person = employee + "|" + assignment + "|7000|4|hom_onbrdinfo";
        assertEquals(List.of("9001|" + base + "|" + person, "9001|" + bonus + "|" + person), rows("hcdm_decadjrecord_pay"));
        // Nothing goes to the decision table on this path.
        assertEquals(0, DataStore.rows("hcdm_decadjrecord").size());
    }

    @Test
    void aSheetWithFileUpdatesThePersonsFileAndSavesDecisionRecordsOnIt() {
        long org = save("bos_org", "number", "ORG");
        long country = save("bd_country", "number", "CN");
        long adminOrg = save("haos_adminorghrf7", "number", "ADM");
        long relation = save("hsbs_empposorgrel", "employee", employee, "assignment", assignment);
        // The person's file exists beforehand; the asserts expect this file to be updated and
        // used, not a new one.
        long file = SyncRecordRows.fileWithVersion(employee, assignment, relation, org, country, adminOrg);
        long sheet = sheet(true, 9002L, base);
        // sheet() leaves org, country, managing admin org and position relation empty; here they
        // are filled with the same rows the file was made from and saved again.
        DynamicObject row = DataStore.find("hcdm_decadjtemp", sheet);
        row.set("org", org);
        row.set("billcountry", country);
        row.set("billmandminorg", adminOrg);
        row.set("billempposorgrel", relation);
        DataStore.save(row);
        long record = save("hcdm_appbillsyncrecord", "billid", sheet, "syncstatus", "1");

        List<ApplyBillSyncResult> results = new DecAdjTempSyncService().executeBatchSync(List.of(record));

        assertEquals(List.of(record + "|true|success"), outcomes(results));
        // The result reports the id of the file it used, which is the existing one.
        assertEquals(file, results.get(0).getAdjFileId());
        // The file takes over the sheet's business id and entity.
        assertEquals("9002|hom_onbrdinfo", DataStore.find("hcdm_adjfileinfo", file).getString("bussinessid") + "|"
                + DataStore.find("hcdm_adjfileinfo", file).getString("bizentity"));
        assertEquals(List.of("9002|" + base + "|" + employee + "|" + assignment + "|7000|4|hom_onbrdinfo"), rows("hcdm_decadjrecord"));
        assertEquals(file, DataStore.rows("hcdm_decadjrecord").get(0).getLong("adjfile.id"));
    }

    @Test
    void itemsAlreadyPushedForTheBusinessBillAreSkippedAndTheSheetCountsAsDone() {
        // A decision record for business id 9003 and the base item already exists; the sheet's
        // base entry is skipped even though this sheet goes to the pay table.
        save("hcdm_decadjrecord", "bussinessid", "9003", "standarditem", base);
        long record = save("hcdm_appbillsyncrecord", "billid", sheet(false, 9003L, base, bonus), "syncstatus", "1");

        List<ApplyBillSyncResult> results = new DecAdjTempSyncService().executeBatchSync(List.of(record));

        // One record yields two results in order: the skipped base item, still counted as a
        // success, then the saved rest.
        assertEquals(List.of(record + "|true|数据已下推成功，无需重复下推。", record + "|true|success"), outcomes(results));
        assertEquals(List.of("9003|" + bonus + "|" + employee + "|" + assignment + "|7000|4|hom_onbrdinfo"),
                rows("hcdm_decadjrecord_pay"));
    }

    @Test
    void aPayrollRowTheSaveRejectsFailsItsSheet() {
        // An item id of 0 is taken as no item, so the save rejects the row with the required-field
        // message.
        long record = save("hcdm_appbillsyncrecord", "billid", sheet(false, 9004L, 0L), "syncstatus", "1");

        List<ApplyBillSyncResult> results = new DecAdjTempSyncService().executeBatchSync(List.of(record));

        assertEquals(List.of(record + "|false|定调薪项目 is required."), outcomes(results));
        // The rejection leaves no pay row behind.
        assertEquals(0, DataStore.rows("hcdm_decadjrecord_pay").size());
    }
}
