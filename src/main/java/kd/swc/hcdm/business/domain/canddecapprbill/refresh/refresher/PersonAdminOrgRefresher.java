/*
 * Fills a candidate salary bill's admin org type from the admin org service. Rows are related by
 * the org's boid, and one batch call fetches org details as of the current date. Each org's
 * adminorgtype object becomes that org's source data, mapped from the source field "id" to the
 * target field adminorgtype.
 */
package kd.swc.hcdm.business.domain.canddecapprbill.refresh.refresher;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hcdm.business.domain.canddecapprbill.refresh.entity.RefreshResult;
import kd.swc.hcdm.business.domain.canddecapprbill.refresh.refresher.api.DynamicObjectBaseRefresher;
import kd.swc.hsbp.common.util.SWCMServiceUtils;

/**
 * “候选人定调薪单” --"更新入职信息"  --组织等信息
 */

public class PersonAdminOrgRefresher extends DynamicObjectBaseRefresher {
	private static final Log LOGGER = LogFactory.getLog(PersonAdminOrgRefresher.class);

	@Override
	protected Long getRelId(DynamicObject targetDyn) {
		return targetDyn.getLong("adminorg.boid");
	}

	@Override
	protected Map<String, String> getFieldRelMap() {
		Map<String, String> relMap = Maps.newHashMapWithExpectedSize(2);
		relMap.put("adminorgtype", "id");
		return relMap;
	}

	@Override
	protected Map<Long, Object> doQuerySourceData(Set<Long> orgIds) {

		// An empty id set and an empty service reply both give null, not an empty map.
		if (CollectionUtils.isEmpty(orgIds)) {
			LOGGER.info("CandSetSalApplyOnbrdRefresher querySourceData orgIds is null");
			return null;
		}
		//从hrmp查询出信息
		Map<Long, DynamicObject> result = (Map<Long, DynamicObject>) SWCMServiceUtils.invokeHRMPService("haos",
				"IHAOSBatchAdminOrgInfoQueryService", "queryAdminOrgDetailInfoByBoidToMap",
				new Object[] { Lists.newArrayList(orgIds), new Date(), null });
		if (CollectionUtils.isEmpty(result)) {
			return null;
		}
		// set <==> {adminorgtype: AdminOrgTypeDy}
		Map<Long, Object> sourceDataMap = Maps.newHashMapWithExpectedSize(orgIds.size());
		// Orgs missing from the reply, or with no admin org type, are left out of the map.
		for (Long orgId : orgIds) {
			DynamicObject dynamicObject = result.get(orgId);
			if (null == dynamicObject) {
				continue;
			}
			DynamicObject adminOrgTypeDy = dynamicObject.getDynamicObject("adminorgtype");
			if (adminOrgTypeDy == null) {
				continue;
			}
			sourceDataMap.put(orgId, adminOrgTypeDy);
		}
		return sourceDataMap;
	}

	@Override
	protected boolean sourceDataIsNull(DynamicObject targetDyn, RefreshResult result) {
		return true;
	}
}
