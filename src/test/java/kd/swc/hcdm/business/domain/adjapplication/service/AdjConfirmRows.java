package kd.swc.hcdm.business.domain.adjapplication.service;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.DataStore;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/** Rows of the salary-adjustment confirmation jobs, shared by their tests. */
public final class AdjConfirmRows {
    public static final long GROUP_ADJ_CONFIRM_TPL = 1849239408788640768L;

    private AdjConfirmRows() {
    }

    /** Saves a row of the entity with the given field/value pairs and returns its id. */
    public static long row(String entity, Object... fieldsAndValues) {
        return ((Number) save(entity, fieldsAndValues)).longValue();
    }

    /** Saves a row of the entity with the given field/value pairs and returns its primary key. */
    public static Object save(String entity, Object... fieldsAndValues) {
        DynamicObject row = new SWCDataServiceHelper(entity).generateEmptyDynamicObject();
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            row.set((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        return DataStore.save(row);
    }

    public static void entryRow(DynamicObject owner, String entry, Object... fieldsAndValues) {
        DynamicObjectCollection rows = owner.getDynamicObjectCollection(entry);
        DynamicObject row = rows.addNew();
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            row.set((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
    }

    /** The system users: the current one (who creates records and sends) and the employee's own. */
    public static void users(long... userIds) {
        for (long userId : userIds) {
            save("bos_user", "id", userId, "number", "U" + userId, "name", "U" + userId, "enable", "1");
        }
    }

    public static long employee(String name, String empNumber, long userId, String phone) {
        long employee = row("hsbs_employee", "name", name, "empnumber", empNumber, "user", userId);
        row("hsbs_percontact", "employee", employee, "phone", phone, "peremail", empNumber + "@corp.test",
                "modifytime", new Date());
        return employee;
    }

    public static long adjFile(long employee) {
        return row("hcdm_adjfileinfo", "employee", employee, "person", employee + 1);
    }

    public static long variable(String number, String name, int sortIndex) {
        return row("hcdm_adjvarcfg", "number", number, "name", name, "group", GROUP_ADJ_CONFIRM_TPL, "sortindex",
                sortIndex, "applyscope", "A", "defhidden", false, "enable", "1", "status", "C");
    }

    /** A confirmation record of the employee, on the template, not yet sent or confirmed. */
    public static long confirm(long employee, long adjFile, long template, long msgTemplate, long billId) {
        return row("hcdm_decadjconfirm", "bizbillno", "TJ-" + billId, "bizbillentity", "hcdm_applybill",
                "bizbillid", billId, "employee", employee, "adjfile", adjFile, "confirmtpl", template,
                "msgtpl", msgTemplate, "bsed", new Date(), "confirmstatus", "0", "confirmtype", "0",
                "sendstatus", "0", "passwordtype", "1", "transcondition", "3", "synstatus", "3",
                "status", "C", "enable", "1");
    }
}
