/*
 * Stand-in host run, the README's example. It puts four temp decision sheets (hcdm_decadjtemp)
 * in the store, delivers the delete events of an offer and of an onboarding bill to the plugins
 * subscribed to them, and prints the sheets that are left.
 */
package kd.bos.host;

import java.util.List;

import kd.bos.bec.model.EntityEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

public final class HostExample {
    private HostExample() {
    }

    public static void main(String[] args) {
        SWCDataServiceHelper temps = new SWCDataServiceHelper("hcdm_decadjtemp");
        long[] businessIds = {1001L, 1002L, 2001L, 3001L};
        for (long businessId : businessIds) {
            DynamicObject temp = temps.generateEmptyDynamicObject();
            temp.set("billno", "TEMP-" + businessId);
            temp.set("bussinessid", businessId);
            temps.saveOne(temp);
        }
        print("before", temps);
        EventHost.publish(new EntityEvent("tsrsc_offer", "delete", List.of("1001")));
        EventHost.publish(new EntityEvent("hom_onbrdinfo", "delete", List.of("2001")));
        print("after deleting offer 1001 and onboarding bill 2001", temps);
    }

    private static void print(String title, SWCDataServiceHelper temps) {
        System.out.println("hcdm_decadjtemp " + title + ":");
        for (DynamicObject temp : temps.queryOriginalArray("billno,bussinessid", null, "bussinessid")) {
            System.out.println("  " + temp.getString("billno") + " bussinessid=" + temp.getLong("bussinessid"));
        }
    }
}
