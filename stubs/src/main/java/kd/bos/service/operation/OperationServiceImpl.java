/*
 * Stand-in for the host platform: carries out an operation on rows in the store and reports each row's
 * errors. "delete" deletes the rows; keys starting with "donothing" change no data; every other key
 * saves the rows. Before saving, save/saveafteraudit/submit/submiteffect/audit check the must-input
 * fields (unless the option swcSkipSaveCheck is "true"): a row with an empty one fails and is not saved.
 * submit sets the status fields (status, billstatus, filestatus) to B, audit and submiteffect to C,
 * abandon to E; the option "status" sets the status field; unable sets bsled from the option var_bsled.
 * With the option onlyvalidate "true" the rows are checked only. The plug-ins that the entity's metadata
 * registers for the operation get the rows that passed, reloaded with the fields they ask for; a
 * KDBizException of theirs becomes each of those rows' error, and they are not saved. A new row of a history entity (one
 * with boid) becomes its own first version: boid is its id, and iscurrentversion is set.
 */
package kd.bos.service.operation;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.PreparePropertysEventArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.exception.KDBizException;
import kd.bos.host.DataStore;
import kd.bos.host.Queries;
import kd.bos.host.Values;
import kd.bos.orm.query.QFilter;

public class OperationServiceImpl {
    private static final Set<String> CHECKED_KEYS = Set.of("save", "saveafteraudit", "submit", "submiteffect", "audit");
    private static final Map<String, String> STATUS_OF_KEY = Map.of("submit", "B", "audit", "C", "submiteffect", "C",
            "abandon", "E");
    private static final String[] STATUS_FIELDS = {"status", "billstatus", "filestatus"};

    public OperationResult localInvokeOperation(String operationKey, DynamicObject[] dataEntities, OperateOption option) {
        OperateOption options = option == null ? OperateOption.create() : option;
        boolean check = CHECKED_KEYS.contains(operationKey)
                && !"true".equals(options.getVariableValue("swcSkipSaveCheck", "false"));
        boolean onlyValidate = "true".equals(options.getVariableValue("onlyvalidate", "false"));
        OperationResult result = new OperationResult();
        List<DynamicObject> passed = new ArrayList<>();
        for (DynamicObject row : dataEntities) {
            List<String> missing = check ? missingFields(row) : List.of();
            for (String field : missing) {
                addError(result, row, "mustinput", field + " is required.");
            }
            if (missing.isEmpty() && !onlyValidate) {
                passed.add(row);
            }
        }
        List<AbstractOperationServicePlugIn> plugIns = passed.isEmpty() ? List.of()
                : plugIns(passed.get(0).getDataEntityType().getName(), operationKey);
        if (!plugIns.isEmpty()) {
            // a refusal of a plug-in fails every row it was handed, and none of them is saved
            try {
                passed = prepare(passed, plugIns);
                for (AbstractOperationServicePlugIn plugIn : plugIns) {
                    plugIn.beginOperationTransaction(new BeginOperationTransactionArgs(operationKey,
                            passed.toArray(new DynamicObject[0])));
                }
            } catch (KDBizException e) {
                passed.forEach(row -> addError(result, row, "plugin", e.getMessage()));
                passed = List.of();
            }
        }
        for (DynamicObject row : passed) {
            if (operationKey.startsWith("donothing")) {
                continue;
            }
            if ("delete".equals(operationKey)) {
                DataStore.delete(row.getDataEntityType().getName(), List.of(row.getPkValue()));
                continue;
            }
            apply(operationKey, row, options);
            DataStore.save(row);
            if (row.containsProperty("boid") && Values.toLong(row.get("boid")) == 0L) {
                row.set("boid", row.getPkValue());
                if (row.containsProperty("iscurrentversion")) {
                    row.set("iscurrentversion", Boolean.TRUE);
                }
                DataStore.save(row);
            }
        }
        if (!result.isSuccess()) {
            result.setMessage(result.getAllErrorOrValidateInfo().stream().map(info -> info.getMessage())
                    .collect(Collectors.joining("\n")));
        }
        return result;
    }

    private static void addError(OperationResult result, DynamicObject row, String code, String message) {
        OperateErrorInfo error = new OperateErrorInfo();
        error.setErrorCode(code);
        error.setErrorLevel(ErrorLevel.Error.name());
        error.setPkValue(Values.key(row.getPkValue()));
        error.setMessage(message);
        result.addErrorInfo(error);
    }

    private static List<AbstractOperationServicePlugIn> plugIns(String entity, String operationKey) {
        List<AbstractOperationServicePlugIn> plugIns = new ArrayList<>();
        for (String className : EntityMetadataCache.getOperationPlugIns(entity, operationKey)) {
            try {
                plugIns.add((AbstractOperationServicePlugIn) Class.forName(className).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new KDBizException("Cannot create operation plug-in " + className + ": " + e);
            }
        }
        return plugIns;
    }

    /** The rows, reloaded from the store with their own fields and those the plug-ins ask for, where they lack one. */
    private static List<DynamicObject> prepare(List<DynamicObject> rows, List<AbstractOperationServicePlugIn> plugIns) {
        PreparePropertysEventArgs args = new PreparePropertysEventArgs();
        plugIns.forEach(plugIn -> plugIn.onPreparePropertys(args));
        DynamicObjectType type = rows.get(0).getDataEntityType();
        Set<String> fields = new LinkedHashSet<>(args.getFieldKeys());
        if (fields.stream().allMatch(field -> type.getProperty(field) != null)) {
            return rows;
        }
        type.getProperties().forEach(property -> fields.add(property.getName()));
        List<Object> pks = rows.stream().map(row -> row.getPkValue()).collect(Collectors.toList());
        return List.of(Queries.select(type.getName(), String.join(",", fields),
                new QFilter[] {new QFilter(type.getPrimaryKeyName(), "in", pks)}, null));
    }

    private static void apply(String operationKey, DynamicObject row, OperateOption options) {
        String status = STATUS_OF_KEY.get(operationKey);
        for (String field : STATUS_FIELDS) {
            if (status != null && row.containsProperty(field)) {
                row.set(field, status);
            }
        }
        String optionStatus = options.getVariableValue("status", null);
        if (optionStatus != null && !optionStatus.isEmpty() && row.containsProperty("status")) {
            row.set("status", optionStatus);
        }
        String bsled = options.getVariableValue("var_bsled", null);
        if ("unable".equals(operationKey) && bsled != null && row.containsProperty("bsled")) {
            row.set("bsled", Values.toDate(bsled));
        }
    }

    /** The display names of the row's must-input fields that are empty, entry rows included. */
    private static List<String> missingFields(DynamicObject row) {
        List<String> missing = new ArrayList<>();
        for (IDataEntityProperty property : row.getDataEntityType().getProperties()) {
            Object value = row.get(property.getName());
            boolean mustInput = property instanceof FieldProp && ((FieldProp) property).isMustInput()
                    || property instanceof BasedataProp && ((BasedataProp) property).isMustInput()
                    || property instanceof MulBasedataProp && ((MulBasedataProp) property).isMustInput();
            boolean empty = property instanceof MulBasedataProp ? ((List<?>) value).isEmpty() : Values.isEmpty(value);
            if (mustInput && empty) {
                missing.add(property.getDisplayName() == null || property.getDisplayName().getLocaleValue() == null
                        ? property.getName() : property.getDisplayName().getLocaleValue());
            }
            if (property instanceof EntryProp) {
                for (DynamicObject entryRow : row.getDynamicObjectCollection(property.getName())) {
                    missing.addAll(missingFields(entryRow));
                }
            }
        }
        return missing;
    }
}
