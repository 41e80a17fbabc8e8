/*
 * Stand-in for the host platform: bill conversion (push). Each selected source bill becomes one new bill
 * of the target entity: the header fields both entities have (same name, compatible kind) are copied, a
 * target base-data field that references the source entity points back to the source bill, and the new
 * bill is saved to the store. Entries are not copied. As a new bill it starts with billstatus A and
 * gets its own billno from the code rule. Each source bill gets a report; a bill that cannot be read or
 * saved gets its fail message there.
 */
package kd.bos.servicehelper.botp;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.botp.runtime.SourceBillReport;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.host.DataStore;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;

public class ConvertServiceHelper {
    private ConvertServiceHelper() {
    }

    public static ConvertOperationResult pushAndSave(PushArgs args) {
        String sourceEntity = args.getSourceEntityNumber();
        MainEntityType sourceType = EntityMetadataCache.getDataEntityType(sourceEntity);
        MainEntityType targetType = EntityMetadataCache.getDataEntityType(args.getTargetEntityNumber());
        ConvertOperationResult result = new ConvertOperationResult();
        for (ListSelectedRow selected : args.getSelectedRows()) {
            Object pk = selected.getPrimaryKeyValue();
            SourceBillReport report = new SourceBillReport(pk);
            if (args.isBuildConvReport()) {
                result.getBillReports().add(report);
            }
            DynamicObject source = DataStore.find(sourceEntity, pk);
            if (source == null) {
                report.getFailMessages().add("Bill " + pk + " of " + sourceEntity + " does not exist.");
                continue;
            }
            try {
                result.getTargetBillIds().add(DataStore.save(convert(source, sourceType, targetType)));
            } catch (RuntimeException e) {
                report.getFailMessages().add(e.getMessage());
            }
        }
        return result;
    }

    private static DynamicObject convert(DynamicObject source, MainEntityType sourceType, MainEntityType targetType) {
        DynamicObject target = new DynamicObject(targetType);
        for (IDataEntityProperty property : targetType.getProperties()) {
            String name = property.getName();
            IDataEntityProperty from = sourceType.getProperty(name);
            if (name.equals(targetType.getPrimaryKeyName()) || "billno".equals(name)) {
                continue;
            }
            if (from != null && compatible(from, property)) {
                if (property instanceof MulBasedataProp) {
                    DynamicObjectCollection rows = target.getDynamicObjectCollection(name);
                    for (DynamicObject row : source.getDynamicObjectCollection(name)) {
                        rows.addNew().set("fbasedataid", row.get("fbasedataid"));
                    }
                } else {
                    target.set(name, source.get(name));
                }
            } else if (property instanceof BasedataProp
                    && sourceType.getName().equals(((BasedataProp) property).getBaseEntityId())) {
                target.set(name, source.getPkValue());
            }
        }
        if (target.containsProperty("billstatus")) {
            target.set("billstatus", "A");
        }
        CodeRuleServiceHelper.injectNumbers(targetType.getName(), List.of(target));
        return target;
    }

    /** Base data of the same entity, or simple fields where one's class is the other's or a subclass of it. */
    private static boolean compatible(IDataEntityProperty from, IDataEntityProperty to) {
        if (from instanceof BasedataProp && to instanceof BasedataProp) {
            return ((BasedataProp) from).getBaseEntityId().equals(((BasedataProp) to).getBaseEntityId());
        }
        if (from instanceof MulBasedataProp && to instanceof MulBasedataProp) {
            return ((MulBasedataProp) from).getBaseEntityId().equals(((MulBasedataProp) to).getBaseEntityId());
        }
        return from instanceof DynamicSimpleProperty && to instanceof DynamicSimpleProperty
                && (from.getClass().isInstance(to) || to.getClass().isInstance(from));
    }
}
