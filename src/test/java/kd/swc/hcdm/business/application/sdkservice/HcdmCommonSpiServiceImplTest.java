/*
 * Checks that the common SPI's standard item check reports, for each file and item pair in input
 * order, whether the file's scheme holds that item under the file's salary structure and scope
 * "1". A call whose only pair names an unknown file returns null.
 */
package kd.swc.hcdm.business.application.sdkservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.sdk.swc.hcdm.business.internal.spi.IHcdmCommonSpiService;
import kd.sdk.swc.hcdm.common.dto.standarditem.StandardItemExistParam;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

class HcdmCommonSpiServiceImplTest {

    /**
     * Ids from one test's saved rows must not be found by the next.
     */
    @BeforeEach
    void clearStore() {
        DataStore.clear();
    }

    private static StandardItemExistParam param(long adjFileVId, long itemId) {
        StandardItemExistParam param = new StandardItemExistParam();
        param.setAdjFileVId(adjFileVId);
        param.setStandardItemId(itemId);
        return param;
    }

    @Test
    void standardItemCheckTellsWhetherTheFilesSchemeHasTheItemForItsStructure() {
        DynamicObject scheme = new SWCDataServiceHelper("hcdm_stdscm").generateEmptyDynamicObject();
        // Each triple holds structure id, item id and appscope. Only 401 sits under structure 7
        // with scope ",1,". 402 sits under structure 8, and 403 has scope ",2,".
        Object[][] entries = {{7L, 401L, ",1,"}, {8L, 402L, ",1,"}, {7L, 403L, ",2,"}};
        for (Object[] values : entries) {
            DynamicObject entry = scheme.getDynamicObjectCollection("entryentity").addNew();
            entry.set("salstructurent", values[0]);
            entry.set("standarditem", values[1]);
            entry.set("appscope", values[2]);
        }
        long schemeId = (Long) DataStore.save(scheme);
        DynamicObject file = new SWCDataServiceHelper("hcdm_adjfileinfo").generateEmptyDynamicObject();
        file.set("stdscm", schemeId);
        file.set("salarystructure", 7L);
        long fileId = (Long) DataStore.save(file);
        IHcdmCommonSpiService service = IHcdmCommonSpiService.get();

        // The file with id 999 is never saved, yet it comes back true while real pairs are in the
        // same call.
        List<String> results = service.standardItemCheck(List.of(param(fileId, 401L), param(fileId, 402L),
                param(fileId, 403L), param(999L, 402L)), "1").stream()
                .map(result -> result.getAdjFileVId() + "|" + result.getStandardItemId() + "|" + result.isStdScmExist())
                .collect(Collectors.toList());

        assertEquals(List.of(fileId + "|401|true", fileId + "|402|false", fileId + "|403|false", "999|402|true"), results);
        assertNull(service.standardItemCheck(List.of(param(999L, 401L)), "1"));
    }
}
