/*
 * Configures the shared refresher for item entry rows. Each row is identified by its primary key,
 * and the three fields in CLEAR_MAP map onto themselves. doQuerySourceData returns null for any
 * ids, and sourceDataIsNull answers true without touching the result.
 */
package kd.swc.hcdm.business.domain.canddecapprbill.refresh.refresher;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.guava.ImmutableMapUtil;
import kd.swc.hcdm.business.domain.canddecapprbill.refresh.entity.RefreshResult;
import kd.swc.hcdm.business.domain.canddecapprbill.refresh.refresher.api.DynamicObjectBaseRefresher;

public class ItemEntryClearRefresher extends DynamicObjectBaseRefresher {
	public static final Map<String, String> CLEAR_MAP = ImmutableMapUtil.of(
			"overstandardtype", "overstandardtype",
			"salarypercent", "salarypercent",
			"salaryseeprate", "salaryseeprate"
	);

	@Override
	protected Long getRelId(DynamicObject targetDyn) {
		return (Long) targetDyn.getPkValue();
	}

	@Override
	protected Map<String, String> getFieldRelMap() {
		return CLEAR_MAP;
	}

	@Override
	protected Map<Long, Object> doQuerySourceData(Set<Long> relIds) {
		return null;
	}

	@Override
	protected boolean sourceDataIsNull(DynamicObject targetDyn, RefreshResult result) {
		return true;
	}
}
