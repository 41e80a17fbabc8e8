package kd.swc.hcdm.business.domain.apprbillsyncrecord;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.sdk.swc.hcdm.common.dto.applybillsyncrecord.ApplyBillSyncResult;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/** Rows of the bill-sync jobs, shared by their tests. */
final class SyncRecordRows {
    private SyncRecordRows() {
    }

    /** Saves a row of the entity with the given field/value pairs and returns its id. */
    static long save(String entity, Object... fieldValues) {
        DynamicObject row = new SWCDataServiceHelper(entity).generateEmptyDynamicObject();
        for (int i = 0; i < fieldValues.length; i += 2) {
            row.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        return (Long) DataStore.save(row);
    }

    /** A current, audited file of the person that is its own business object, with one enabled version over all time. */
    static long fileWithVersion(long employee, long assignment, long relation, long org, long country, long adminOrg) {
        long file = save("hcdm_adjfileinfo", "number", "F-1", "employee", employee, "assignment", assignment,
                "empposorgrel", relation, "org", org, "country", country, "manageadminorg", adminOrg,
                "iscurrentversion", true, "status", "C", "filestatus", "C", "enable", "1", "datastatus", "1",
                "bsed", new Date(0L), "bsled", new Date(4102358400000L));
        DynamicObject current = DataStore.find("hcdm_adjfileinfo", file);
        current.set("boid", file);
        DataStore.save(current);
        current.set("id", 0L);
        current.set("iscurrentversion", false);
        DataStore.save(current);
        return file;
    }

    /** Each result as "record id|success|message". */
    static List<String> outcomes(List<ApplyBillSyncResult> results) {
        return results.stream().map(result -> result.getRecordId() + "|" + result.isSuccess() + "|" + result.getMessage())
                .collect(Collectors.toList());
    }
}
