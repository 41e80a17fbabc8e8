/*
 * Gives typed read access to a string-keyed parameter map for person adjustment processing, where
 * each getter casts the value stored under one fixed key, so a value of another type throws
 * ClassCastException when read. The wrapper keeps the caller's map itself rather than a copy, so
 * later changes made through that map are seen here. A null map is replaced by an empty one, so
 * every getter then returns null, an empty set or its default.
 */
package kd.swc.hcdm.business.domain.decadj.common;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class PersonAdjCommonParamWrapper {

    private Map<String, Object> dataMap;

    private static final String BASE_ENTITY_ID = "baseEntityId";

    private static final String USER_FILLED_FIELDS = "userFilledFields";

    private static final String EXC_TABLE_ID = "excTableId";

    private static final String RATE_DATE = "rateDate";

    private static final String CURRENCY_ID = "currencyId";

    private static final String OP_NAME = "opName";

    private static final String APP_SCOPE = "appScope";

    private static final String IS_IGNORE_PERM_VALIDATE = "isIgnorePermValidate";

    private static final String ATTRIBUTION_TYPE = "attributionType";

    private static final String PERSON_PROP_PARAM_TYPE = "_personPropParamType";

    private static final String DEC_ADJ_FETCH_DATA_TYPE = "_decAdjFetchDataType";

    private static final String MODIFY_AMOUNT_BY_CURRENCY_PRECISION = "_modifyAmountByCurrencyPrecisionBeforeCalc";

    private static final String CHANGE_SOURCE_FIELD = "changeSourceField";

    public PersonAdjCommonParamWrapper(Map<String, Object> map) {
        if (null == map) {
            this.dataMap = new HashMap<>(16);
        } else {
            this.dataMap = map;
        }
    }

    public String getBaseEntityId() {
        return (String)this.dataMap.get(BASE_ENTITY_ID);
    }

    public Set<String> getUserFilledFields() {
        // The cast is unchecked, so element types are not verified here; a missing or null entry
        // gives a fresh empty set that is not stored back, so adding to it does not change
        // dataMap.
        Set<String> userFilledFields = (Set<String>)this.dataMap.get(USER_FILLED_FIELDS);
        if (null == userFilledFields) {
            userFilledFields = new HashSet<>(16);
        }
        return userFilledFields;
    }

    public Long getExcTableId() {
        return (Long)this.dataMap.get(EXC_TABLE_ID);
    }

    public Date getRateDate() {
        return (Date)this.dataMap.get(RATE_DATE);
    }

    public String getOpName() {
        return (String)this.dataMap.get(OP_NAME);
    }

    public String getAppScope() {
        return (String)this.dataMap.get(APP_SCOPE);
    }

    public Boolean isIgnorePermValidate(Boolean defaultValue) {
        // getOrDefault falls back to defaultValue only when the key is absent; a key mapped to
        // null returns null.
        return (Boolean)this.dataMap.getOrDefault(IS_IGNORE_PERM_VALIDATE, defaultValue);
    }

    public String getAttributionType() {
        return (String)this.dataMap.get(ATTRIBUTION_TYPE);
    }

    public Long getCurrencyId() {
        return (Long)this.dataMap.get(CURRENCY_ID);
    }

    public String getPersonPropParamType() {
        return (String)this.dataMap.get(PERSON_PROP_PARAM_TYPE);
    }

    public String getFetchDataType() {
        return (String)this.dataMap.get(DEC_ADJ_FETCH_DATA_TYPE);
    }

    public Boolean isModifyAmountByCurrencyPrecisionBeforeCalc() {
        // Reads as FALSE when the key is missing, but a key present with a null value still yields
        // null.
        return (Boolean)this.dataMap.getOrDefault(MODIFY_AMOUNT_BY_CURRENCY_PRECISION, Boolean.FALSE);
    }

    public String getChangeSourceField() {
        return (String)this.dataMap.get(CHANGE_SOURCE_FIELD);
    }
}
