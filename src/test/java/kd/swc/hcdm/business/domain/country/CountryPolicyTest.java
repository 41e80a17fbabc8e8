/*
 * Covers the builder of country clear policies and the scan of entity metadata for fields inside
 * entries. The first test builds one policy and reads back the defaults each putClearPolicy
 * overload fills in. It then keeps using the builder to show that the built policy reflects later
 * additions. The second test assembles a type in memory from text, entry and sub-entry properties,
 * so no stored data is needed.
 */
package kd.swc.hcdm.business.domain.country;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.entity.property.TextProp;
import kd.swc.hcdm.business.domain.country.CountryPolicy.ClearDataPolicyEnum;
import kd.swc.hcdm.business.domain.country.CountryPolicy.ClearPolicy;
import kd.swc.hcdm.common.enums.HCDMErrInfoEnum;

class CountryPolicyTest {

    @Test
    void builderCollectsPoliciesAndKeepsSharingItsListAfterBuild() {
        // The enum-only overload sets a lock and the overload given false does not. The
        // boolean-only overload marks the policy as custom, with DELETE_DATA_ONLY and no lock, as
        // the assertions read back in insertion order.
        CountryPolicy.Builder builder = CountryPolicy.createInstance()
                .putClearPolicy("country", ClearDataPolicyEnum.COMMON_DELETE_ENTITY_REFERENCE)
                .putClearPolicy("salarystructure", ClearDataPolicyEnum.COMMON_DELETE_ENTITY_REFERENCE, false)
                .putClearPolicy("stdscm", true)
                .putErrorInfoEnum("country", HCDMErrInfoEnum.COMMON_DELETE_ENTITY_REFERENCE)
                .delAfterConfirm(true);
        CountryPolicy policy = builder.build();

        List<ClearPolicy> policies = policy.getClearPolicies();
        assertEquals(List.of("country", "salarystructure", "stdscm"),
                policies.stream().map(ClearPolicy::getFieldKey).collect(Collectors.toList()));
        assertEquals(List.of(true, false, false), policies.stream().map(ClearPolicy::isNeedLock).collect(Collectors.toList()));
        assertEquals(List.of(false, false, true), policies.stream().map(ClearPolicy::isDoCustom).collect(Collectors.toList()));
        assertEquals(ClearDataPolicyEnum.DELETE_DATA_ONLY, policies.get(2).getClearPolicyEnum());
        assertTrue(policy.isDelAfterConfirm());
        assertEquals(HCDMErrInfoEnum.COMMON_DELETE_ENTITY_REFERENCE, policy.getMsg("country"));
        // A field without a registered error enum gives null rather than an exception.
        assertNull(policy.getMsg("stdscm"));

        // These are added after build, yet the built policy then lists four policies and finds the
        // org message, so it shares the builder's list and map.
        builder.putClearPolicy("org", ClearDataPolicyEnum.DELETE_DATA_ONLY).putErrorInfoEnum("org", HCDMErrInfoEnum.COMMON_DELETE_DATA_ONLY);
        assertEquals(4, policy.getClearPolicies().size());
        assertEquals(HCDMErrInfoEnum.COMMON_DELETE_DATA_ONLY, policy.getMsg("org"));

        // With the message map set to null, getMsg returns null instead of throwing.
        // delAfterConfirm stays false when never set.
        CountryPolicy withoutMessages = CountryPolicy.createInstance().msgMap(null).build();
        assertNull(withoutMessages.getMsgMap());
        assertNull(withoutMessages.getMsg("country"));
        assertFalse(withoutMessages.isDelAfterConfirm());
    }

    /**
     * Returns the same property so naming can be chained inside addProperty calls.
     */
    private static <T extends DynamicProperty> T named(T property, String name) {
        property.setName(name);
        return property;
    }

    /**
     * Builds the entry's item type from the given fields. A SubEntryProp can be passed here as an
     * EntryProp, which lets entries nest.
     */
    private static EntryProp entry(EntryProp entry, String name, DynamicProperty... fields) {
        DynamicObjectType itemType = new DynamicObjectType(name);
        for (DynamicProperty field : fields) {
            itemType.addProperty(field);
        }
        named(entry, name).setItemType(itemType);
        return entry;
    }

    @Test
    void refInfoMapsEntryFieldsAndSubEntriesToTheirFirstLevelEntry() {
        DynamicObjectType type = new DynamicObjectType("hcdm_test");
        type.addProperty(named(new TextProp(), "country"));
        type.addProperty(entry(new EntryProp(), "addressentry", named(new TextProp(), "city"),
                entry(new SubEntryProp(), "streetentry", named(new TextProp(), "street"))));

        // country sits at the top level and is left out. city and the sub-entry streetentry both
        // map to addressentry, while street, two levels down, is not in the map.
        CountryRefInfo info = CountryRefInfo.getCountryRefInfo(type.getProperties());

        assertEquals(Map.of("city", "addressentry", "streetentry", "addressentry"), info.getFieldAndEntityNameMap());
        // The table holds a single cell, keyed by the sub-entry and its parent entry.
        assertEquals("streetentry", info.getFieldAndSubEntityNameTable().get("streetentry", "addressentry"));
        assertEquals(1, info.getFieldAndSubEntityNameTable().size());
        // A type with no properties gives null, not an empty info.
        assertNull(CountryRefInfo.getCountryRefInfo(new DynamicObjectType("empty").getProperties()));
    }
}
