/*
 * Carries the outcome of one constraint check: the entity that was checked, the property
 * configuration id, the primary keys that did not match, and the names of related nodes. Callers
 * fill it in through the setters and read it back through the getters.
 */
package kd.swc.hcdm.business.domain.salarystandard.constraint;

import com.google.common.collect.Lists;

import java.util.List;

public class ConstraintValidateResult {
    private String validateEntity;
    private Long propConfigId;
    private List<Object> notMatchPkIds;
    /**
     * Starts as an empty list sized for about ten names, so callers can add to it directly. Every
     * other field stays null until it is set.
     */
    private List<String> relationNodeName = Lists.newArrayListWithExpectedSize(10);

    public String getValidateEntity() {
        return validateEntity;
    }
    public void setValidateEntity(final String validateEntity) {
        this.validateEntity = validateEntity;
    }
    public List<Object> getNotMatchPkIds() {
        return notMatchPkIds;
    }
    public void setNotMatchPkIds(final List<Object> notMatchPkIds) {
        this.notMatchPkIds = notMatchPkIds;
    }
    public List<String> getRelationNodeName() {
        return relationNodeName;
    }
    public void setRelationNodeName(final List<String> relationNodeName) {
        this.relationNodeName = relationNodeName;
    }
    public Long getPropConfigId() {
        return propConfigId;
    }
    public void setPropConfigId(final Long propConfigId) {
        this.propConfigId = propConfigId;
    }
}
