/*
 * Refreshes the adjustment item rows of a candidate salary bill from a standard-matching and
 * pay-calculation run instead of a plain lookup. querySourceData matches standard info for all
 * target rows and then calculates pay, giving one map per key of bill id, standard scheme and
 * standard item. getSourceData rebuilds that key for each row and item, and getFromSourceData
 * turns the raw values into objects that fit the target property.
 */
package kd.swc.hcdm.business.domain.canddecapprbill.refresh.refresher;

import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.guava.ImmutableMapUtil;
import kd.swc.hcdm.business.domain.canddecapprbill.CandidateBillHelper;
import kd.swc.hcdm.business.domain.canddecapprbill.CandidateDecApprovalBillServiceHelper;
import kd.swc.hcdm.business.domain.canddecapprbill.refresh.entity.RefreshResult;
import kd.swc.hcdm.business.domain.canddecapprbill.refresh.refresher.api.CandSetSalApplyDecItemRefresher;
import kd.swc.hcdm.business.domain.decadj.common.PersonAdjHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 薪资福利定调薪申请--"候选人定调薪单" -- "调整项" -- 行刷新
 */
public class ItemEntrySetSalRefresher extends CandSetSalApplyDecItemRefresher<Map<String, Object>> {


	private static final Log LOGGER = LogFactory.getLog(ItemEntrySetSalRefresher.class);

	public static final Map<String, String> SETSAL_MAP = ImmutableMapUtil.of();

	@Override
	public boolean isOnlyRefreshLastChangedData() {
		return true;
	}

	@Override
	protected Long getRelId(DynamicObject targetDyn) {
		return targetDyn.getLong("id");
	}

	@Override
	protected Map<String, String> getFieldRelMap() {
		return SETSAL_MAP;
	}

	@Override
	protected Map<String, Map<String, Object>> querySourceData(List<DynamicObject> targetDyns) {
		String opName = ResManager.loadKDString("更新入职信息", "ItemEntrySetSalRefresher_0", "swc-hcdm-formplugin");

		//{billid_stdscmid_stditemid -> 匹配结果}
		Map<String, Map<String, Object>> matchResult = CandidateDecApprovalBillServiceHelper.
				getMatchParams(targetDyns, null, null);

		//用户已填写的字段
		Set<String> userFilledFieldsSet = Sets.newHashSet(
				"issend",
				"overstandardtype",
				"salarypercent",
				"salaryseeprate",
				"salaryrank",
				"salarygrade"
		);

		// The user-filled field names listed above go into the common params together with the
		// operation name.
		Map<String, Object> commonParam = CandidateDecApprovalBillServiceHelper.getCommonParams(opName,
				userFilledFieldsSet);

		//匹配标准信息
		matchResult = CandidateDecApprovalBillServiceHelper.matchStdInfo(targetDyns, matchResult, commonParam);
		//算薪
		PersonAdjHelper.calculate(matchResult, commonParam);

		// Matching must run before PersonAdjHelper.calculate, whose return value is not used. The
		// map returned is therefore the one matchStdInfo produced, as calculate left it.
		return matchResult;
	}

	@Override
	protected Object getFromSourceData(Map<String, Object> sourceData, String sourceFieldCode,
			IDataEntityProperty property) {
		// An absent or null value gives null. For single base data, a non-zero Long or a non-empty
		// String becomes an object of the property's base entity, while 0L, an empty string or any
		// other type gives null. For multi base data, only a non-empty List becomes a collection.
		// Any other value is returned unchanged.
		Object value = sourceData.get(sourceFieldCode);
		if (null == value) {
			return null;
		}
		if (property instanceof BasedataProp) {
			String baseEntityId = ((BasedataProp) property).getBaseEntityId();
			if (value instanceof Long && (long) value != 0L) {
				return CandidateBillHelper.generateDynamic(baseEntityId, value);
			} else if (value instanceof String && !SWCStringUtils.isEmpty((String) value)) {
				return CandidateBillHelper.generateDynamic(baseEntityId, value);
			}
			return null;
		} else if (property instanceof MulBasedataProp && value instanceof List && !CollectionUtils.isEmpty((List) value)) {
			return CandidateBillHelper.genMulBaseDataCollection((List) value, (MulBasedataProp) property);
		}
		return value;
	}

	@Override
	protected boolean sourceDataIsNull(DynamicObject targetDyn, RefreshResult result) {
		// Answers true and leaves the result successful.
		return true;
	}

	@Override
	protected Map<String, Object> getSourceData(Map<String, Map<String, Object>> sourceDataMap,
			DynamicObject targetDyn, DynamicObject itemDy) {
		// The key is built from the bill id, the scheme's sourcevid and the item's standard item
		// id, and must match the keys that getMatchParams produced. A row or item with no match
		// gets null.
		long stdScmId = targetDyn.getLong("stdscm.sourcevid");
		long standardItemId = itemDy.getLong("standarditem.id");
		String key = CandidateDecApprovalBillServiceHelper.getUnionKey(targetDyn.getLong("id"), stdScmId,
				standardItemId);
		return sourceDataMap.get(key);
	}

}
