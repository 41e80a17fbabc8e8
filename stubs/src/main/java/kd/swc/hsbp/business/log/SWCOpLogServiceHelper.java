/*
 * Stand-in for the salary platform's operation log: entries are kept in memory, in the order added,
 * where getOpLogs shows them; the description's {0}, {1}... are filled from the arguments.
 */
package kd.swc.hsbp.business.log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;

public class SWCOpLogServiceHelper {
    private static final List<Map<String, Object>> LOGS = new ArrayList<>();

    private SWCOpLogServiceHelper() {
    }

    public static synchronized void addOpLog(String appNumber, String formId, String opKey, MultiLangEnumBridge opName,
            String billNo, MultiLangEnumBridge opDesc, Object... args) {
        Map<String, Object> entry = new HashMap<>(12);
        entry.put("appnumber", appNumber);
        entry.put("formid", formId);
        entry.put("opkey", opKey);
        entry.put("opname", opName == null ? null : opName.loadKDString());
        entry.put("billno", billNo);
        entry.put("opdesc", opDesc == null ? null : ResManager.format(opDesc.loadKDString(), args));
        entry.put("userid", RequestContext.get().getCurrUserId());
        entry.put("optime", new Date());
        LOGS.add(entry);
    }

    /** The entries logged so far. */
    public static synchronized List<Map<String, Object>> getOpLogs() {
        return new ArrayList<>(LOGS);
    }
}
