/*
 * Checks that delete events of the offer, onboarding, regularization and transfer bills remove the
 * temp sheets whose bussinessid is a deleted bill id. Each test starts from six fresh temp sheets.
 */
package kd.swc.hcdm.business.application.event;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bec.model.EntityEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.host.EventHost;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

class DeleteEventServicePluginTest {
    private final SWCDataServiceHelper temps = new SWCDataServiceHelper("hcdm_decadjtemp");

    @BeforeEach
    void putTempSheets() {
        DataStore.clear();
        // Id 99 belongs to no deleted bill, so it is the sheet expected to survive.
        for (long businessId : new long[] {11L, 12L, 21L, 31L, 41L, 99L}) {
            DynamicObject temp = temps.generateEmptyDynamicObject();
            temp.set("bussinessid", businessId);
            temps.saveOne(temp);
        }
    }

    /**
     * Sorted by bussinessid, so the lists compare in ascending order.
     */
    private List<Long> businessIdsLeft() {
        return temps.queryOriginalCollection("bussinessid", null, "bussinessid").stream()
                .map(row -> row.getLong("bussinessid")).collect(Collectors.toList());
    }

    @Test
    void deleteEventsOfTheFourBillsClearTheirTempSheetsOnly() {
        EventHost.publish(new EntityEvent("tsrsc_offer", "delete", List.of("11", "12")));
        EventHost.publish(new EntityEvent("hom_onbrdinfo", "delete", List.of("21")));
        EventHost.publish(new EntityEvent("hdm_regbasebill", "delete", List.of("31")));
        EventHost.publish(new EntityEvent("hdm_transferapply", "delete", List.of("41")));

        assertEquals(List.of(99L), businessIdsLeft());
    }

    @Test
    void offerPluginIgnoresEventsOfOtherEntities() {
        // The offer plugin is called directly with an onboarding entity. Id 11 matches an offer's
        // temp sheet, yet nothing is removed.
        new OfferDeleteEventServicePlugin().handleEvent(new EntityEvent("hom_onbrdinfo", "delete", List.of("11")));

        assertEquals(List.of(11L, 12L, 21L, 31L, 41L, 99L), businessIdsLeft());
    }
}
