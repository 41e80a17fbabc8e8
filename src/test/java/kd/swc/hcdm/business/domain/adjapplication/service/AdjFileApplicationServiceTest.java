/*
 * Checks four query methods of AdjFileApplicationService against the in-memory DataStore, which is
 * cleared before each test so that every query sees only the rows that test builds. All rows go
 * through put, which writes base-data fields as their "_id" columns so plain ids can be given.
 * file makes current adjustment files and version makes historical ones keyed by boid. Each test
 * sets up rows where one case should match and a nearby case should not.
 */
package kd.swc.hcdm.business.domain.adjapplication.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.property.BasedataProp;
import kd.bos.host.DataStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.DomainFactory;

class AdjFileApplicationServiceTest {
    private final AdjFileApplicationService service = DomainFactory.getInstance(AdjFileApplicationService.class);

    @BeforeEach
    void clearStore() {
        // Without this, files and employees saved by earlier tests would show up in queries such
        // as getResignedFile and change the expected lists.
        DataStore.clear();
    }

    @Test
    void queryAdjFileByEmployeeIdPrefersTheFileOfTheEmployeesOwnAssignment() {
        // Anna has files on her own assignment and on another one, and only the first is expected.
        // Ben has files only on the other assignment, and the null result shows the method does
        // not fall back to them.
        long own = put("hsbs_assignment", "number", "A1");
        long other = put("hsbs_assignment", "number", "A2");
        long anna = put("hsbs_employee", "name", "Anna", "assignment", own);
        long annasFile = file("F1", anna, own);
        file("F2", anna, other);
        long ben = put("hsbs_employee", "name", "Ben", "assignment", own);
        file("F3", ben, other);
        file("F4", ben, other);

        assertEquals(annasFile, service.queryAdjFileByEmployeeId("number", anna).getLong("id"));
        assertNull(service.queryAdjFileByEmployeeId("number", ben));
    }

    @Test
    void getResignedFileNamesTheFilesOfEmployeesWhoseCurrentEmploymentIsNotHired() {
        long anna = put("hsbs_employee", "name", "Anna");
        long ben = put("hsbs_employee", "name", "Ben");
        long carl = put("hsbs_employee", "name", "Carl");
        // Anna's hired relation is not current, and her current one is not hired, so her file
        // counts. Ben's current relation is hired. Carl has no relation at all, so his file is not
        // expected.
        put("hsbs_empentrel", "employee", anna, "ishired", true, "iscurrentdata", false);
        put("hsbs_empentrel", "employee", anna, "ishired", false, "iscurrentdata", true);
        put("hsbs_empentrel", "employee", ben, "ishired", true, "iscurrentdata", true);
        long annasFile = file("F1", anna, 0L);

        assertEquals(List.of(annasFile), service.getResignedFile(List.of(annasFile, file("F2", ben, 0L), file("F3", carl, 0L))));
    }

    @Test
    void getMaxDisableDateTakesTheLastDisabledVersionNotAfterTheEffectiveOne() {
        // For boid 7, the day-2 version with data status "1" is the one the test name calls
        // effective. The day-3 disabled version comes after it and is excluded, so the day-1 one
        // is expected. Boid 8 has no disabled version, so it has no key.
        long early = version(7L, day(1), "0", "D");
        version(7L, day(2), "1", "C");
        version(7L, day(3), "2", "D");
        version(8L, day(1), "1", "C");

        Map<Long, DynamicObject> result = service.getMaxDisableDate("hcdm_adjfileinfo", List.of(7L, 8L));

        assertEquals(List.of(7L), List.copyOf(result.keySet()));
        assertEquals(early, result.get(7L).getLong("id"));
    }

    @Test
    void getSalaryStdVidByFileIdCollectsTheStandardsOfTheFilesCurrentRecords() {
        long std = put("hcdm_salarystandard", "number", "STD1");
        long other = put("hcdm_salarystandard", "number", "STD2");
        // Two current records share one standard and collapse to one set entry. The other standard
        // is only on a non-current record.
        put("hcdm_decadjrecord", "adjfile", 9L, "salarystdv", std, "iscurrentdata", true);
        put("hcdm_decadjrecord", "adjfile", 9L, "salarystdv", std, "iscurrentdata", true);
        put("hcdm_decadjrecord", "adjfile", 9L, "salarystdv", other, "iscurrentdata", false);

        assertEquals(Set.of(std), service.getSalaryStdVidByFileId(9L));
    }

    /**
     * Assignment 0L is passed where the test does not care about assignments.
     */
    private static long file(String number, long employee, long assignment) {
        return put("hcdm_adjfileinfo", "number", number, "employee", employee, "assignment", assignment,
                "filestatus", "C", "enable", "1", "iscurrentversion", true);
    }

    private static long version(long boid, Date bsed, String dataStatus, String fileStatus) {
        return put("hcdm_adjfileinfo", "boid", boid, "bsed", bsed, "datastatus", dataStatus, "filestatus", fileStatus,
                "iscurrentversion", false);
    }

    /**
     * For example, "employee" is a BasedataProp, so it is set as "employee_id" with the raw long.
     * Plain fields keep their names.
     */
    private static long put(String entity, Object... fieldValues) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject row = helper.generateEmptyDynamicObject();
        for (int i = 0; i < fieldValues.length; i += 2) {
            String field = (String) fieldValues[i];
            row.set(row.getDynamicObjectType().getProperty(field) instanceof BasedataProp ? field + "_id" : field,
                    fieldValues[i + 1]);
        }
        return (Long) helper.saveOne(row);
    }

    /**
     * Every call uses the same month in the system zone, so day numbers order the dates as given.
     */
    private static Date day(int dayOfMonth) {
        return Date.from(LocalDate.of(2024, 1, dayOfMonth).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
