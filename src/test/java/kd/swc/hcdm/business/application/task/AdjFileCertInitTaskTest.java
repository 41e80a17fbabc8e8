/*
 * Checks the scheduled certificate-initialisation task end to end. The helpers seed employee rows
 * and adjustment-file rows into the in-memory DataStore. A JobInfo naming the task class is then
 * dispatched through JobClient, and the test reads the certificate requests that
 * SWCCertCommonHelper has recorded.
 */
package kd.swc.hcdm.business.application.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.executor.JobClient;
import kd.swc.hsbp.business.servicehelper.SWCCertCommonHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

class AdjFileCertInitTaskTest {

    @BeforeEach
    void clearStore() {
        DataStore.clear();
    }

    private static long employee(long globalPersonId) {
        DynamicObject employee = new SWCDataServiceHelper("hsbs_employee").generateEmptyDynamicObject();
        employee.set("globalperson", globalPersonId);
        employee.set("iscurrentversion", true);
        return (Long) DataStore.save(employee);
    }

    private static void file(long employeeId, boolean currentVersion, String fileStatus) {
        DynamicObject file = new SWCDataServiceHelper("hcdm_adjfileinfo").generateEmptyDynamicObject();
        file.set("employee", employeeId);
        file.set("iscurrentversion", currentVersion);
        file.set("filestatus", fileStatus);
        DataStore.save(file);
    }

    @Test
    void initOccupiesSeatsOfPersonsWithAnEffectiveFileAndReleasesTheOthersThoughTheServerRefuses() {
        // Person 901 has a current file in status C, person 902 a current file in status B, and
        // person 903 only a non-current file.
        file(employee(901L), true, "C");
        file(employee(902L), true, "B");
        file(employee(903L), false, "C");
        // Counts the requests already recorded, so that subList(before, size) keeps only the
        // requests made by this run.
        int before = SWCCertCommonHelper.getRequests().size();

        JobInfo job = new JobInfo();
        job.setTaskClassname(AdjFileCertInitTask.class.getName());
        JobClient.dispatch(job);

        List<String> requests = SWCCertCommonHelper.getRequests();
        // The requests name the global person ids 901 and 902, not the generated employee ids, so
        // the task resolves each file through its employee. Person 903 appears in neither request.
        assertEquals(List.of("updateCert 0VO5EV13=I9W hcdm_adjfileinfo [901]",
                "releaseCert 0VO5EV13=I9W hcdm_adjfileinfo [902]"), requests.subList(before, requests.size()));
    }
}
