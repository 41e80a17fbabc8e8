/*
 * Refreshes a candidate salary bill from its onboarding record. Rows relate by onbrdinfo.id, and
 * the fields to copy are those named by the contrast property config for hcdm_canddecapprbill,
 * each mapped to itself. doQuerySourceData fetches the onboarding field values in one call.
 * getBaseDataDys then loads all referenced base data in bulk per entity, and getResult swaps the
 * raw ids for the loaded objects, so the two must run in that order over the same data. A missing
 * onboarding record fails the row, and a changed row gets fillEscrowStaff applied.
 */
package kd.swc.hcdm.business.domain.canddecapprbill.refresh.refresher;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hcdm.business.application.helper.CommonHcdmBizHelper;
import kd.swc.hcdm.business.domain.canddecapprbill.CandidateDecApprovalBillServiceHelper;
import kd.swc.hcdm.business.domain.canddecapprbill.CandidateSetSalApplyHelper;
import kd.swc.hcdm.business.domain.canddecapprbill.refresh.entity.RefreshResult;
import kd.swc.hcdm.business.domain.canddecapprbill.refresh.refresher.api.DynamicObjectBaseRefresher;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections4.MapUtils;

/**
 * “候选人定调薪单” --"更新入职信息"  --属性
 */

public class PersonOnbrdRefresher extends DynamicObjectBaseRefresher {
	private static final Log LOGGER = LogFactory.getLog(PersonOnbrdRefresher.class);

	@Override
	protected Long getRelId(DynamicObject targetDyn) {
		return targetDyn.getLong("onbrdinfo.id");
	}

	@Override
	protected Map<String, String> getFieldRelMap() {
		// Duplicate field names keep the first one. An empty or null config gives an empty map.
		Map<Long, String> contrastPropMap = CommonHcdmBizHelper.getContrastPropByEntityName("hcdm_canddecapprbill");
		if (CollectionUtils.isEmpty(contrastPropMap)) {
			return new HashMap<>(0);
		}
		//源字段与目标字段同名
		return contrastPropMap.values().stream()
				.collect(Collectors.toMap(e -> e, e -> e, (existing, replacement) -> existing, HashMap::new));
	}

	@Override
	protected Map<Long, Object> doQuerySourceData(Set<Long> onbrdIds) {
		//result:{issuccess（true/false）:true,data:}
		Map<String, Object> resultMap = CandidateDecApprovalBillServiceHelper.getOnbrdInfoProperty(Lists.newArrayList(onbrdIds));
		// Every failure here is logged and yields an empty map, never null: an empty reply,
		// issuccess missing or false, or empty data.
		if (CollectionUtils.isEmpty(resultMap)) {
			LOGGER.info("refresher.PersonOnbrdRefresher.doQuerySourceData getOnbrdInfoProperty is empty");
			return new HashMap<>(0);
		}
		Boolean isSuccess = MapUtils.getBoolean(resultMap, "issuccess", Boolean.FALSE);
		if (!isSuccess) {
			LOGGER.info("refresher.PersonOnbrdRefresher.doQuerySourceData getOnbrdInfoProperty is failed");
			return new HashMap<>(0);
		}
		//data:{入职单id.toString():{字段：值}}
		Map<String, Object> candidateData = (Map<String, Object>) MapUtils.getMap(resultMap, "data", Collections.emptyMap());
		if (candidateData == null || candidateData.size() == 0) {
			LOGGER.info("refresher.PersonOnbrdRefresher.doQuerySourceData queryPersonData is empty");
			return new HashMap<>(0);
		}
		//fieldPropTypeMap{类型：动态类型}
		Map<String, DynamicObjectType> fieldPropTypeMap = new HashMap<>(16);
		//cacheMap:{类型：{id：值}}
		Map<String, Map<Object, DynamicObject>> cacheMap = getBaseDataDys(onbrdIds, candidateData, fieldPropTypeMap);
		//return:{id:{key：value}，基本数据类型或对象}
		HashMap<Long, Object> map = getResult(onbrdIds, candidateData, cacheMap);
		return map;
	}

	@Override
	protected boolean sourceDataIsNull(DynamicObject targetDyn, RefreshResult result) {
		// Marks the row failed with a message and answers false. The other refreshers here answer
		// true.
		result.setSuccess(false);
		result.setErrorMsg(ResManager.loadKDString("找不到对应的入职单，无法更新信息。", "PersonEntryOnbrdRefresher_0", "swc-hcdm-business"));
		return false;
	}

	@Override
	protected void afterRefreshFields(DynamicObject targetDyn, RefreshResult result) {
		// Runs only when the refresh succeeded and recorded at least one change, because isChange
		// requires both.
		if (null == result || !result.isChange()) {
			return;
		}
		CandidateSetSalApplyHelper.fillEscrowStaff(targetDyn);
	}

	/**
	 * @return {入职单id：{字段：值}}，基础资料字段存动态对象，多选基础资料字段存动态对象集合
	 */
	private HashMap<Long, Object> getResult(Set<Long> onbrdIds, Map<String, Object> candidateData,
			Map<String, Map<Object, DynamicObject>> cacheMap) {
		// Only onboarding ids present in data get an entry, and fields unknown to the bill type
		// are dropped. A null value fails both base data checks, falls to the plain branch and is
		// stored as null.
		DynamicObjectType dynamicObjectType = EntityMetadataCache.getDataEntityType("hcdm_canddecapprbill");
		HashMap<Long, Object> map = new HashMap<>(16);
		for (Long onbrdId : onbrdIds) {
			Map<String, Object> dataMap = (Map<String, Object>) candidateData.get(String.valueOf(onbrdId));
			if (dataMap == null) {
				continue;
			}
			Map<String, Object> tempMap = new HashMap<>();
			map.put(onbrdId, tempMap);
			for (Map.Entry<String, Object> entry : dataMap.entrySet()) {
				String field = entry.getKey();
				Object dataValue = entry.getValue();
				DynamicProperty property = dynamicObjectType.getProperty(field);
				if (null == property) {
					continue;
				}
				if (property instanceof BasedataProp && dataValue != null) {
					String baseEntityId = ((BasedataProp) property).getBaseEntityId();
					Map<Object, DynamicObject> objectDynamicObjectMap = cacheMap.get(baseEntityId);
					// If the entity loaded nothing, the field is left out entirely. If the entity
					// loaded but lacks this id, null is stored; this includes 0L or an empty
					// string, which were never collected.
					if (null == objectDynamicObjectMap) {
						continue;
					}
					DynamicObject dynamicObject = objectDynamicObjectMap.get(dataValue);
					tempMap.put(field, dynamicObject);
				} else if (property instanceof MulBasedataProp && dataValue != null) {
					String baseEntityId = ((MulBasedataProp) property).getBaseEntityId();
					// A non-list value or an empty list is stored as it is, with no conversion.
					if (!(dataValue instanceof List) || CollectionUtils.isEmpty((List) dataValue)) {
						tempMap.put(field, dataValue);
						continue;
					}
					Map<Object, DynamicObject> objectDynamicObjectMap = cacheMap.get(baseEntityId);
					if (null == objectDynamicObjectMap) {
						continue;
					}
					MulBasedataDynamicObjectCollection dyColl = new MulBasedataDynamicObjectCollection();
					// Each known id becomes an item row holding the loaded object and the raw id.
					// Ids not in the cache are skipped, so the collection can be shorter than the
					// list, or empty.
					for (Object id : (List) dataValue) {
						DynamicObject value = objectDynamicObjectMap.get(id);
						if (null == value) {
							continue;
						}
						DynamicObject tempObject = (DynamicObject) ((MulBasedataProp) property).getItemType().createInstance();
						tempObject.set("fbasedataid", value);
						tempObject.set("fbasedataid_id", id);
						dyColl.add(tempObject);
					}
					tempMap.put(field, dyColl);
				} else {
					tempMap.put(field, dataValue);
				}
			}
		}
		return map;
	}

	/**
	 * @param candidateData {入职单id.toString()：{字段：值}}
	 * @param fieldPropTypeMap {类型：动态类型}
	 * @return {基础资料标识：{id：动态对象}}
	 */
	private Map<String, Map<Object, DynamicObject>> getBaseDataDys(Set<Long> onbrdIds, Map<String, Object> candidateData,
			Map<String, DynamicObjectType> fieldPropTypeMap) {
		// First pass: for every base data field, record the entity's type, where the first one
		// seen wins. It also collects ids per entity: single fields add a non-zero Long or a
		// non-empty String, and multi fields add every element of a non-empty list. Ids repeat
		// when several records share them.
		DynamicObjectType dynamicObjectType = EntityMetadataCache.getDataEntityType("hcdm_canddecapprbill");
		Map<String, List<Object>> fieldIdMap = new HashMap<>(16);
		for (Long onbrdId : onbrdIds) {
			Map<String, Object> mapTemp = (Map<String, Object>) candidateData.get(String.valueOf(onbrdId));
			if (mapTemp == null) {
				continue;
			}
			for (Map.Entry<String, Object> entry : mapTemp.entrySet()) {
				String field = entry.getKey();
				Object dataValue = entry.getValue();
				DynamicProperty property = dynamicObjectType.getProperty(field);
				if (null == property) {
					continue;
				}
				if (property instanceof BasedataProp && dataValue != null) {
					String baseEntityId = ((BasedataProp) property).getBaseEntityId();
					fieldPropTypeMap.computeIfAbsent(baseEntityId, item -> (DynamicObjectType) ((BasedataProp) property).getComplexType());
					if (dataValue instanceof Long && (long) dataValue != 0L) {
						List<Object> objects = fieldIdMap.computeIfAbsent(baseEntityId, item -> new ArrayList<>(10));
						objects.add(dataValue);
					} else if (dataValue instanceof String && !SWCStringUtils.isEmpty((String) dataValue)) {
						List<Object> objects = fieldIdMap.computeIfAbsent(baseEntityId, item -> new ArrayList<>(10));
						objects.add(dataValue);
					}
				} else if (property instanceof MulBasedataProp && dataValue != null) {
					String baseEntityId = ((MulBasedataProp) property).getBaseEntityId();
					fieldPropTypeMap.computeIfAbsent(baseEntityId, item -> (DynamicObjectType) ((MulBasedataProp) property).getComplexType());
					if (dataValue instanceof List && !CollectionUtils.isEmpty((List) dataValue)) {
						List<Object> objects = fieldIdMap.computeIfAbsent(baseEntityId, item -> new ArrayList<>(10));
						objects.addAll((List) dataValue);
					}
				}
			}
		}
		Map<String, Map<Object, DynamicObject>> cacheMap = new HashMap<>(16);
		// Second pass: one cache load per entity. An entity that returns nothing is left out, and
		// getResult then skips its fields.
		fieldIdMap.forEach((entityNumber, ids) -> {
			Map<Object, DynamicObject> cache = BusinessDataReader.loadFromCache(ids.toArray(), fieldPropTypeMap.get(entityNumber));
			if (CollectionUtils.isEmpty(cache)) {
				return;
			}
			cacheMap.put(entityNumber, cache);
		});
		return cacheMap;
	}
}
