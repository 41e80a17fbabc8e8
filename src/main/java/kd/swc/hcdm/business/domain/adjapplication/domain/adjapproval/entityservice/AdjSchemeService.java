/*
 * Fetches records of the approval scheme entity hcdm_adjapprovescm by id through one
 * SWCDataServiceHelper bound to that entity, returning either fully loaded objects or only the
 * requested properties.
 */
package kd.swc.hcdm.business.domain.adjapplication.domain.adjapproval.entityservice;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HrDomainEntity;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

@HrDomainEntity
public class AdjSchemeService {
    public static final String ENTITY_NUMBER = "hcdm_adjapprovescm";
    private SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(ENTITY_NUMBER);

    public AdjSchemeService() {
    }

    /**
     * A null or empty id collection returns an empty array without touching storage. An empty or
     * null property string loads complete objects; otherwise only the listed properties are
     * queried.
     */
    public DynamicObject[] queryAdjSchemaByIds(String selectProperties, Collection<Long> schemaIds) {
        if (CollectionUtils.isEmpty(schemaIds)) {
            return new DynamicObject[0];
        }

        if (StringUtils.isEmpty(selectProperties)) {
            return this.serviceHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", schemaIds)});
        } else {
            return this.serviceHelper.query(selectProperties, new QFilter[]{new QFilter("id", "in", schemaIds)});
        }
    }
}
