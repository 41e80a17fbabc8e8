/*
 * Builds form edit controls for salary standard grid fields from a field-type string. A fixed
 * table maps each type to three method names, and the static initializer caches every method
 * declared in this class by name. invokeCreateFieldEdit takes the third name for the type, finds
 * it in that cache and calls it reflectively with the generation parameters. Each creator builds a
 * control bound to the parameter's key, entry key and form view. An unknown type, or a name
 * missing from the cache, gives null rather than an error.
 */
package kd.swc.hcdm.business.domain.salarystandard;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.field.AmountEdit;
import kd.bos.form.field.DecimalEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.IntegerEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.common.util.guava.ImmutableMapUtil;
import kd.swc.hcdm.common.entity.salarystandard.FieldEditGenerationParam;

public class FieldGenerator {

    private static final Log logger = LogFactory.getLog(FieldGenerator.class);
    /**
     * Position of the edit-creator name inside each array of fieldTypeFunctionMap, so 2 always
     * selects the third entry.
     */
    private static final int EDIT_FUNCTION_INDEX = 2;

    public static final String TEXT_FIELD_TYPE = "textfield";
    public static final String DECIMAL_FIELD_TYPE = "decimalfield";
    public static final String INTEGER_FIELD_TYPE = "integerfield";
    public static final String AMOUNT_FIELD_TYPE = "amountfield";
    public static final String MULBASEDATA_FIELD_TYPE = "mulbasedatafield";

    /**
     * Array order matters because getMethodFromCache indexes into it by position; every array must
     * keep the edit-creator name at EDIT_FUNCTION_INDEX.
     */
    private static final Map<String, String[]> fieldTypeFunctionMap =
            ImmutableMapUtil.of(INTEGER_FIELD_TYPE, new String[]{"createIntegerFieldAp", "createIntegerProp",
                            "createIntegerEdit"},
                    TEXT_FIELD_TYPE, new String[]{"createTextFieldAp", "createTextProp", "createTextEdit"},
                    DECIMAL_FIELD_TYPE, new String[]{"createDecimalFieldAp", "createDecimalProp", "createDecimalEdit"},
                    AMOUNT_FIELD_TYPE, new String[]{"createAmountFieldAp", "createAmountProp", "createAmountEdit"},
                    MULBASEDATA_FIELD_TYPE, new String[]{"createMulBaseDataFieldAp", "createMulBaseDataProp",
                            "createMulBaseDataEdit"});

    /**
     * Filled only by the static block and then read by name, so it holds every declared method,
     * private helpers included.
     */
    private static Map<String, Method> functionMap = new HashMap<>(16);

    /**
     * 锁定的字符串
     */
    public static final String LOCK_STRING = "new,edit,view,submit,audit";

    public static final String CURRENCY_FIELD_KEY = "currencyfield";

    static {
        Method[] methods = FieldGenerator.class.getDeclaredMethods();
        for (Method method : methods) {
            // Keyed by simple name only, so if two declared methods share a name, just the first
            // one returned by getDeclaredMethods is kept, and reflection does not fix that order.
            functionMap.putIfAbsent(method.getName(), method);
        }

    }

    /**
     * Returns null for a type missing from fieldTypeFunctionMap; propFunctionIndex must be 0 to 2,
     * otherwise the array access throws.
     */
    private static Method getMethodFromCache(String fieldType, int propFunctionIndex) {
        String[] methodNames = fieldTypeFunctionMap.get(fieldType);
        if (methodNames == null || methodNames.length == 0) {
            return null;
        }
        String methodName = methodNames[propFunctionIndex];
        return functionMap.get(methodName);
    }

    /**
     * Returns null when the type or its method cannot be resolved; any reflective failure is
     * logged with the type and method name and rethrown as a KDBizException wrapping the cause.
     */
    public static FieldEdit invokeCreateFieldEdit(FieldEditGenerationParam generationParam, String fieldType) {
        Method function = getMethodFromCache(fieldType, EDIT_FUNCTION_INDEX);
        if (function == null) {
            return null;
        }
        try {
            // The creators are static, so invoke ignores the receiver argument and only
            // generationParam reaches the method.
            return (FieldEdit) function.invoke(FieldGenerator.class, generationParam);
        } catch (Exception e) {
            logger.error("method invoke error,fieldType = {},methodName = {}", fieldType, function.getName());
            throw new KDBizException(e, new ErrorCode("", "invokeCreateFieldEdit error"));
        }
    }

    /**
     * Each creator follows the same steps: key, entry key and view come from the parameter, and
     * the entry control key is also set from the entry key.
     */
    public static FieldEdit createTextEdit(FieldEditGenerationParam param) {
        TextEdit edit = new TextEdit();
        edit.setKey(param.getKey());
        edit.setEntryKey(param.getEntryKey());
        edit.setView(param.getFormView());
        edit.setEntryControlKey(param.getEntryKey());
        return edit;
    }

    public static FieldEdit createIntegerEdit(FieldEditGenerationParam param) {
        IntegerEdit edit = new IntegerEdit();
        edit.setKey(param.getKey());
        edit.setEntryKey(param.getEntryKey());
        edit.setView(param.getFormView());
        edit.setEntryControlKey(param.getEntryKey());
        return edit;
    }

    /**
     * Also turns off F7 batch fill and multiple selection, then reads the field's own property
     * from the view's data entity to find which base entity it refers to. The cast throws if the
     * key is not a multi-basedata property.
     */
    public static FieldEdit createMulBaseDataEdit(FieldEditGenerationParam param) {
        MulBasedataEdit edit = new MulBasedataEdit();
        edit.setKey(param.getKey());
        edit.setEntryKey(param.getEntryKey());
        edit.setView(param.getFormView());
        edit.setF7BatchFill(false);
        edit.setF7MultipleSelect(false);
        MulBasedataProp prop =
                (MulBasedataProp) param.getFormView().getModel().getDataEntityType().getAllFields().get(param.getKey());
        String propBaseEntityId = prop.getBaseEntityId();
        MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType(propBaseEntityId);
        Map<String, IDataEntityProperty> allFields = mainEntityType.getAllFields();

        // 只能录入已审核的基础资料
        if (allFields.containsKey("status")) {
            // Applied only when the referenced entity has a status field; base entities without
            // one get no filter, so any of their records can be chosen.
            edit.setQFilter(new QFilter("status", "=", "C"));
        }

        edit.setEntryControlKey(param.getEntryKey());
        return edit;
    }

    public static FieldEdit createAmountEdit(FieldEditGenerationParam param) {
        AmountEdit edit = new AmountEdit();
        edit.setKey(param.getKey());
        edit.setEntryKey(param.getEntryKey());
        edit.setView(param.getFormView());
        edit.setEntryControlKey(param.getEntryKey());
        return edit;
    }

    public static FieldEdit createDecimalEdit(FieldEditGenerationParam param) {
        DecimalEdit edit = new DecimalEdit();
        edit.setKey(param.getKey());
        edit.setEntryKey(param.getEntryKey());
        edit.setView(param.getFormView());
        edit.setEntryControlKey(param.getEntryKey());
        return edit;
    }

}
