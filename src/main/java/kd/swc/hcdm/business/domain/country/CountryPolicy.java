/*
 * Holds per-country rules for clearing field data: a list of ClearPolicy entries (field key,
 * clearing strategy, lock flag, custom flag), a delete-after-confirm flag, and a map from field
 * key to the error message enum. Instances come only from Builder, which collects the entries
 * through chained put calls before build(). The built policy takes the builder's list and map by
 * reference, so put calls on the same builder after build() also change policies already built.
 */
package kd.swc.hcdm.business.domain.country;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.swc.hcdm.common.enums.HCDMErrInfoEnum;

public class CountryPolicy {
    private List<ClearPolicy> clearPolicies;
    private boolean delAfterConfirm;
    private Map<String, HCDMErrInfoEnum> msgMap;

    private CountryPolicy(Builder builder) {
        delAfterConfirm = builder.delAfterConfirm;
        msgMap = builder.msgMap;
        clearPolicies = builder.clearPolicies;
    }

    public static Builder createInstance(){
        return new Builder();
    }

    public static class Builder {
        private List<ClearPolicy> clearPolicies;
        private boolean delAfterConfirm = false;
        private Map<String, HCDMErrInfoEnum> msgMap;

        public Builder(){
            this.clearPolicies = new ArrayList<>(10);
            this.msgMap = new HashMap<>(4);
        }
        /**
         * Null list or map arguments are replaced with empty ones; non-null ones are used as
         * given, not copied.
         */
        public Builder(List<ClearPolicy> clearPolicies, boolean delAfterConfirm, Map<String, HCDMErrInfoEnum> msgMap) {
            this.clearPolicies = clearPolicies;
            if (clearPolicies == null){
                this.clearPolicies = new ArrayList<>(10);
            }
            this.delAfterConfirm = delAfterConfirm;
            this.msgMap = msgMap;
            if (msgMap == null){
                this.msgMap = new HashMap<>(4);
            }
        }

        public Builder delAfterConfirm(boolean delAfterConfirm) {
            this.delAfterConfirm = delAfterConfirm;
            return this;
        }

        /**
         * Accepts null. A later putErrorInfoEnum recreates an empty map; otherwise the built
         * policy's getMsgMap returns null.
         */
        public Builder msgMap(Map<String, HCDMErrInfoEnum> msgMap) {
            this.msgMap = msgMap;
            return this;
        }

        /**
         * A repeated field key replaces the earlier message enum.
         */
        public Builder putErrorInfoEnum(String fieldKey, HCDMErrInfoEnum hcdmErrInfoEnum) {
            if (this.msgMap == null){
                this.msgMap = new HashMap<>(4);
            }
            this.msgMap.put(fieldKey, hcdmErrInfoEnum);
            return this;
        }
        /**
         * Defaults doCustom to false. The nested call returns the same builder, so returning this
         * is equivalent.
         */
        public Builder putClearPolicy(String fieldKey, ClearDataPolicyEnum clearPolicyEnum, boolean needLock) {
            putClearPolicy(fieldKey, clearPolicyEnum, needLock, false);
            return this;
        }

        /**
         * Entries are appended, so the same field key may appear more than once, and consumers see
         * the entries in insertion order.
         */
        public Builder putClearPolicy(String fieldKey, ClearDataPolicyEnum clearPolicyEnum, boolean needLock, boolean doCustom){
            if (this.clearPolicies == null){
                this.clearPolicies = new ArrayList<>(10);
            }
            this.clearPolicies.add(new ClearPolicy(fieldKey, clearPolicyEnum, needLock, doCustom));
            return this;
        }

        /**
         * Shortest form, with locking on and custom handling off.
         */
        public Builder putClearPolicy(String fieldKey, ClearDataPolicyEnum clearPolicyEnum){
            return putClearPolicy(fieldKey, clearPolicyEnum, true);
        }

        /**
         * Passes a null strategy, which ClearPolicy turns into DELETE_DATA_ONLY, and turns locking
         * off.
         */
        public Builder putClearPolicy(String fieldKey, boolean doCustom) {
            return putClearPolicy(fieldKey, null, false, doCustom);
        }
        public CountryPolicy build(){
            return new CountryPolicy(this);
        }
    }

    /**
     * Each strategy carries its associated HCDMErrInfoEnum message through a package-visible
     * field.
     */
    public enum ClearDataPolicyEnum {
        /**
         * 仅删除数据
         */
        DELETE_DATA_ONLY(HCDMErrInfoEnum.COMMON_DELETE_DATA_ONLY),

        /**
         * 删除实体数据及引用关系
         */
        COMMON_DELETE_ENTITY_REFERENCE(HCDMErrInfoEnum.COMMON_DELETE_ENTITY_REFERENCE);

        HCDMErrInfoEnum hcdmErrInfoEnum;

        ClearDataPolicyEnum(HCDMErrInfoEnum hcdmErrInfoEnum) {
            this.hcdmErrInfoEnum = hcdmErrInfoEnum;
        }
    }

    public static class ClearPolicy{
        /**
         * 字段名称，例如startDate
         */
        private String fieldKey;

        /**
         * 要进行清理的数据的策略
         */
        private ClearDataPolicyEnum clearPolicyEnum;

        /**
         * 是否需要上锁
         */
        private boolean needLock = true;

        /**
         * 是否自定义处理
         */
        private boolean doCustom = false;

        /**
         * A null strategy falls back to DELETE_DATA_ONLY, so getClearPolicyEnum never returns
         * null. The field initializers above are always overwritten here.
         */
        public ClearPolicy(String fieldKey, ClearDataPolicyEnum clearPolicyEnum, boolean needLock, boolean doCustom) {
            this.fieldKey = fieldKey;
            this.clearPolicyEnum = clearPolicyEnum;
            if (clearPolicyEnum == null){
                this.clearPolicyEnum = ClearDataPolicyEnum.DELETE_DATA_ONLY;
            }
            this.needLock = needLock;
            this.doCustom = doCustom;
        }

        public String getFieldKey() {
            return fieldKey;
        }

        public ClearDataPolicyEnum getClearPolicyEnum() {
            return clearPolicyEnum;
        }

        public boolean isNeedLock() {
            return needLock;
        }

        public boolean isDoCustom() {
            return doCustom;
        }

        public void setDoCustom(boolean doCustom) {
            this.doCustom = doCustom;
        }
    }

    /**
     * When the list is null a new empty list is returned, so anything added to it is not kept in
     * the policy.
     */
    public List<ClearPolicy> getClearPolicies() {
        if (this.clearPolicies == null){
            return new ArrayList<>(0);
        }
        return clearPolicies;
    }

    public void setClearPolicies(List<ClearPolicy> clearPolicies) {
        this.clearPolicies = clearPolicies;
    }

    public boolean isDelAfterConfirm() {
        return delAfterConfirm;
    }

    public void setDelAfterConfirm(boolean delAfterConfirm) {
        this.delAfterConfirm = delAfterConfirm;
    }

    public Map<String, HCDMErrInfoEnum> getMsgMap() {
        return msgMap;
    }

    /**
     * Null-safe lookup that returns null when the map is null or has no entry for the key.
     */
    public HCDMErrInfoEnum getMsg(String key){
        if (this.msgMap != null){
            return this.msgMap.get(key);
        }
        return null;
    }

    public void setMsgMap(Map<String, HCDMErrInfoEnum> msgMap) {
        this.msgMap = msgMap;
    }
}
