/*
 * Keeps the entries of a salary standard design form model consistent while the user edits salary
 * items, grades, ranks and contrast properties. Each public entry point edits one entry
 * (salarystditem, gradeentry, rankentry or contrastps), usually inside a beginInit/endInit
 * bracket, and then removes the matching rows of the salarystddata_a detail entry. The stored
 * graderankseqmap JSON maps grade and rank ids to sequence numbers. Deletion helpers read it and
 * reverse it before it is rewritten. Several overloads compute, per salary item id, which standard
 * and special ranks the item uses. They read either form rows or SalaryStdItemEntity lists and
 * always keep only ranks present in the design.
 */
package kd.swc.hcdm.business.domain.salarystandard.helper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.DomainFactory;
import kd.sdk.swc.hcdm.common.dto.stdtab.ContrastPropEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.ContrastRowDataEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.GradeRankValue;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStandardEntryData;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStdDataEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStdItemEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.GradeRankRangeRunTimeBean;
import kd.sdk.swc.hcdm.common.enums.SalaryItemLabelEnum;
import kd.sdk.swc.hcdm.common.enums.SalaryRankLabelEnum;
import kd.sdk.swc.hcdm.common.enums.StdItemUseRankRangeEnum;
import kd.swc.hcdm.business.domain.salarystandard.ContrastRelationSettingGridHelper;
import kd.swc.hcdm.business.domain.salarystandard.EntityConverter;
import kd.swc.hcdm.business.domain.salarystandard.SalaryStandardDeleteEntHelper;
import kd.swc.hcdm.business.domain.salarystandard.StdTabValSetHelper;
import kd.swc.hcdm.business.domain.stdapplication.domain.stdtab.service.SalaryStdDomainService;
import kd.swc.hcdm.common.constants.HCDMConstants;
import kd.swc.hcdm.common.constants.SalaryStandardConstants;
import kd.swc.hcdm.common.entity.filter.FilterParam;
import kd.swc.hcdm.common.enums.FilterParamCompareType;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections.MapUtils;
import org.apache.curator.shaded.com.google.common.collect.Lists;

/**
 * 薪酬标准表设计图数据交互事件Helper
 */
public class SalaryStandardPageInteractionHelper implements HCDMConstants {
	/**
	 * One shared static domain service for every call. It parses and reverses the graderankseqmap
	 * JSON and merges stored JSON objects into id-to-sequence maps.
	 */
	private static SalaryStdDomainService service = DomainFactory.getInstance(SalaryStdDomainService.class);
	/**
	 * Used only to log rank rows or rank entities that are null and therefore skipped.
	 */
	private static final Log logger = LogFactory.getLog(SalaryStandardPageInteractionHelper.class);

	/**
	 * 删除薪酬项目-删除对应的[薪酬项目及结果设置]分录数据
	 *
	 * @param model
	 * @param delItems
	 */
	public static void deleteItemEnt(AbstractFormDataModel model, List<Long> delItems) {
		// Finds rows to drop by position, deletes them in one call, then removes detail data for
		// the same item ids. When a deleted item is a fixed or standard item, the two total item
		// ids are removed as well.
		DynamicObjectCollection salaryStdItems = model.getEntryEntity("salarystditem");
		Set<Integer> delItemEntIndexs = Sets.newHashSetWithExpectedSize(16);
		Set<Long> delDataEntIds = Sets.newHashSetWithExpectedSize(16);//薪酬项目及结果设置明细的需要删除的项目id
		for (int i = 0; i < salaryStdItems.size(); i++) {
			DynamicObject salaryStdItem = (DynamicObject) salaryStdItems.get(i);
			long salaryStdItemId = salaryStdItem.getLong("salaryitem.id");
			// Rows whose salary item id is 0 are always removed, and 0 also goes into the data id
			// set. Example: row ids [5, 0, 7] with delItems [7] give indexes {1, 2} and data ids
			// {0, 7}.
			if (salaryStdItemId == 0 || delItems.contains(salaryStdItemId)) {
				delItemEntIndexs.add(i);

				delDataEntIds.add(salaryStdItemId);
			}
		}
		// 删除薪酬项目分录和结果设置数据
		int[] dataIndexs = delItemEntIndexs.stream().mapToInt(Integer::intValue).toArray();
		// The matching endInit is the last statement, so the row deletion and the detail data
		// deletion both happen inside this bracket.
		model.beginInit();
		// Skips the call when no row matched, so deleteEntryRows never gets an empty array.
		if (dataIndexs.length > 0) {
			model.deleteEntryRows("salarystditem", dataIndexs);
		}
		// Runs a database existence query. If any deleted id is a fixed item, the detail rows
		// stored under S_ITEM_FIXEDSALARYTOTAL are removed too.
		if (checkHasFixedItem(delItems)) {
			delDataEntIds.add(SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL);
		}
		// Same idea for items whose type is the STANDARD label code. Their rows under S_ITEM_TOTAL
		// are removed.
		if (checkHasStandardItem(delItems)) {
			delDataEntIds.add(SalaryStandardConstants.S_ITEM_TOTAL);
		}
		//删除薪酬项目及结果设置的对应分录数据
		deleteDataEntByItemId(model, delDataEntIds);
		model.endInit();
	}

	/**
	 * True when at least one id in delItems names a hsbs_standarditem record whose fixeditem flag
	 * is true. Both filters must match the same record.
	 */
	private static boolean checkHasFixedItem(List<Long> delItems) {
		SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_standarditem");
		QFilter fixedFilter = new QFilter("fixeditem", "=", Boolean.TRUE);
		QFilter idFilter = new QFilter("id", "in", delItems);
		QFilter[] filters = {idFilter, fixedFilter};
		return helper.isExists(filters);
	}

	/**
	 * Same existence query as checkHasFixedItem, but here the filter variable named fixedFilter
	 * actually tests type against the STANDARD label code.
	 */
	private static boolean checkHasStandardItem(List<Long> delItems) {
		SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_standarditem");
		QFilter fixedFilter = new QFilter("type", "=", SalaryItemLabelEnum.STANDARD.getCode());
		QFilter idFilter = new QFilter("id", "in", delItems);
		QFilter[] filters = {idFilter, fixedFilter};
		return helper.isExists(filters);
	}


	/**
	 * 批量将薪酬项+结果设置维护项加入到[薪酬项目及结果设置]分录
	 *
	 * @param model
	 * @param addItems
	 */
	public static void batchAddNewSalaryStdItems(AbstractFormDataModel model, List<Long> addItems) {
		// Appends the given salary items as new salarystditem rows in one batch. The rank and
		// salary-count switches of the header are read and handed to the setter builder. The casts
		// give null when those fields hold no value.
		DynamicObjectCollection salaryStdItems = model.getEntryEntity("salarystditem");
		Boolean isUseRank = (Boolean) model.getValue("isusesalaryrank");
		Boolean isUseCount = (Boolean) model.getValue("isusesalarycount");
		// New rows continue the 1-based numbering after the existing rows. With 3 rows present,
		// the first added item gets index 4.
		int index = salaryStdItems.size() + 1;

		TableValueSetter setter = StdTabValSetHelper.getSalaryStdItemSetterForAddItem(index, isUseRank, isUseCount, addItems);
		model.beginInit();
		model.batchCreateNewEntryRow("salarystditem", setter);
		model.endInit();
	}


	/**
	 * 处理明细数据设置对应的职级范围数据
	 *
	 * @param model
	 * @param newAllItemEntityList
	 */
	public static void batchUpdateSalaryStdItems(AbstractFormDataModel model, List<SalaryStdItemEntity> newAllItemEntityList) {
		// Reorders the item rows to match the new list, then writes each item's new rank settings
		// onto its row. Finally it deletes detail data for item/rank pairs the item no longer
		// uses.
		DynamicObjectCollection stdItemColl = model.getEntryEntity("salarystditem");
		adjustItemIndex(stdItemColl, newAllItemEntityList);
		DynamicObjectCollection rankColl = model.getEntryEntity("rankentry");
		// The old rank usage must be read from the rows before the loop below overwrites them.
		// Computed afterwards, it would equal the new usage and nothing would be deleted.
		Map<Long, Set<Long>> oldItemUseRankMap = getItemUseRankMap(stdItemColl, rankColl);
		// If two entities share a salary item id, the merge function keeps the later one.
		Map<Long, SalaryStdItemEntity> itemIdMap = newAllItemEntityList.stream().collect(Collectors.toMap(SalaryStdItemEntity::getSalaryItemId, itemEntity -> itemEntity, (o1, o2) -> o2));
		Map<Long, Set<Long>> newItemUseRankMap = getItemUseRankMap(newAllItemEntityList, rankColl);
		//计算需要删除的薪酬项数据的职级数据.
		Map<Long, Set<Long>> needDeleteRankIds = getNeedDeleteRankIds(oldItemUseRankMap, newItemUseRankMap);
		// The two multi-basedata properties supply the element type that assembleMulBaseData needs
		// to build values for itemuserank and itemusespecialrank.
		MulBasedataProp rankMulBaseDataProp = (MulBasedataProp) model.getProperty("itemuserank");
		MulBasedataProp rankMulBaseDataProp2 = (MulBasedataProp) model.getProperty("itemusespecialrank");
		for (DynamicObject salaryStdItemDy : stdItemColl) {
			long itemId = salaryStdItemDy.getLong("salaryitem.id");
			SalaryStdItemEntity itemEntity = itemIdMap.get(itemId);
			// Rows whose item is not in the new list keep their current settings. Their ranks also
			// never appear in the new usage map, so all of their old ranks count as unused.
			if (itemEntity == null) {
				continue;
			}
			// 设置薪酬项目的使用标准职级范围
			salaryStdItemDy.set("userankrange", itemEntity.getItemUseRankRange().getCode());
			//设置薪酬项目的使用标准职级列表
			salaryStdItemDy.set("itemuserank", assembleMulBaseData(rankMulBaseDataProp, itemEntity.getItemUseStandardRankIds()));
			// 设置薪酬项目的是否使用特殊职级
			salaryStdItemDy.set("itemisusespecialrank", EntityConverter.getBooleanFromIntegerField(itemEntity.getItemIsUseSpecialRank()));
			// 设置薪酬项目的使用特殊职级列表
			salaryStdItemDy.set("itemusespecialrank", assembleMulBaseData(rankMulBaseDataProp2, itemEntity.getItemUseSpecialRankIds()));
			//设置薪酬项目的是否使用薪点值
			salaryStdItemDy.set("itemisusesalarycount", EntityConverter.getBooleanFromIntegerField(itemEntity.getItemIsUseSalaryCount()));
		}
		//删除明细数据
		DynamicObjectCollection salaryStdDatas = model.getEntryEntity("salarystddata_a");
		// The delete is driven by the per-item rank sets from getNeedDeleteRankIds and by the
		// graderankseqmap currently stored on the data entity.
		deleteStdDataByItemRank(salaryStdDatas, needDeleteRankIds, model.getDataEntity().getString("graderankseqmap"));
	}

	/**
	 * Sorts the item rows by each item's 1-based position in the new list. Rows for items not in
	 * the list get 0 and move to the front. Example: new list [B, A] and rows [A, X, B] become [X,
	 * B, A]. Only row order changes; itemindex is not renumbered here.
	 */
	private static void adjustItemIndex(DynamicObjectCollection stdItemColl, List<SalaryStdItemEntity> newAllItemEntityList) {
		Map<Long, Integer> itemIndexMap = new HashMap<>(16);
		for (int index = 0; index < newAllItemEntityList.size(); index++) {
			SalaryStdItemEntity itemEntity = newAllItemEntityList.get(index);
			itemIndexMap.put(itemEntity.getSalaryItemId(), index + 1);
		}
		stdItemColl.sort(new Comparator<DynamicObject>() {
			@Override
			public int compare(DynamicObject entryA, DynamicObject entryB) {
				long itemAId = entryA.getLong("salaryitem.id");
				long itemBId = entryB.getLong("salaryitem.id");
				Integer itemASeq = itemIndexMap.get(itemAId) == null ? 0 : itemIndexMap.get(itemAId);
				Integer itemBSeq = itemIndexMap.get(itemBId) == null ? 0 : itemIndexMap.get(itemBId);
				return itemASeq - itemBSeq;
			}
		});
	}

	/**
	 * For every item of the old map, collects the old ranks missing from the new set. Items found
	 * only in the new map are ignored. Example: old {10:{1,2,3}} with new {10:{2}} gives
	 * {10:{1,3}}; with item 10 absent or empty in the new map it gives {10:{1,2,3}}. Unchanged
	 * items map to an empty set.
	 */
	private static Map<Long, Set<Long>> getNeedDeleteRankIds(Map<Long, Set<Long>> oldItemUseRankMa, Map<Long, Set<Long>> newItemUseRankMap) {
		Map<Long, Set<Long>> itemUseRankMap = Maps.newHashMapWithExpectedSize(oldItemUseRankMa.size());
		for (Map.Entry<Long, Set<Long>> entry : oldItemUseRankMa.entrySet()) {
			Long itemId = entry.getKey();
			Set<Long> needDeleteRankIds = itemUseRankMap.computeIfAbsent(itemId, val -> Sets.newHashSetWithExpectedSize(entry.getValue().size()));
			Set<Long> newRankIds = newItemUseRankMap.get(itemId);
			if (newRankIds == null || newRankIds.isEmpty()) {
				//新的薪酬项目使用的职级没有数据.
				needDeleteRankIds.addAll(entry.getValue());
			} else {
				entry.getValue().stream().filter((rankId) -> !newRankIds.contains(rankId)).forEach(needDeleteRankIds::add);
			}
		}
		return itemUseRankMap;
	}

	/**
	 * 标准职薪酬项目使用的职级范围，不区分特殊和标准职级
	 *
	 * @param stdItemEntityList
	 * @param rankColl
	 * @return
	 */
	public static Map<Long, Set<Long>> getItemUseRankMap(List<SalaryStdItemEntity> stdItemEntityList, DynamicObjectCollection rankColl) {
		// Splits the design's rank rows into standard and special ids first. Each item's chosen
		// ranks are then filtered against those ids, so ranks not in the design are dropped.
		Map<Long, Set<Long>> itemUseRankMap = Maps.newHashMapWithExpectedSize(stdItemEntityList.size());
		Set<Long> stdRankIds = Sets.newHashSetWithExpectedSize(rankColl.size());
		Set<Long> spRankIds = Sets.newHashSetWithExpectedSize(16); // 一般情况下特殊职级比标准职级少
		collectRankIds(rankColl, stdRankIds, spRankIds);
		setItemUseRankMap(stdItemEntityList, itemUseRankMap, stdRankIds, spRankIds);
		return itemUseRankMap;
	}

	/**
	 * Rows without a rank object are logged and skipped. Any type other than the SPECIAL code,
	 * including an empty one, is treated as a standard rank.
	 */
	private static void collectRankIds(DynamicObjectCollection rankColl, Set<Long> stdRankIds, Set<Long> spRankIds) {
		for (DynamicObject rankDy : rankColl) {
			DynamicObject rank = rankDy.getDynamicObject("rank");
			if (rank == null) {
				logger.error("rankDy is null in getItemUseRankMap");
				continue;
			}
			if (SalaryRankLabelEnum.SPECIAL.getCode().equals(rank.getString("type"))) {
				spRankIds.add(rank.getLong("id"));
			} else {
				stdRankIds.add(rank.getLong("id"));
			}
		}
	}

	/**
	 * Same result as the entity form of setItemUseRankMap, but ranks come from SalaryRankEntity
	 * objects and are compared by enum label. A null label counts as standard.
	 */
	public static Map<Long, Set<Long>> getItemUseAllRankMap(List<SalaryStdItemEntity> stdItemEntityList, List<SalaryRankEntity> rankEntities) {
		Map<Long, Set<Long>> itemUseStdRankMap = Maps.newHashMapWithExpectedSize(stdItemEntityList.size());
		Set<Long> stdRankIds = Sets.newHashSetWithExpectedSize(rankEntities.size());
		Set<Long> spRankIds = Sets.newHashSetWithExpectedSize(16); // 一般情况下特殊职级比标准职级少
		for (SalaryRankEntity rankEntity : rankEntities) {
			if (rankEntity == null) {
				logger.error("rankEntity is null in getItemUseStdRankMap");
				continue;
			}
			if (!SalaryRankLabelEnum.SPECIAL.equals(rankEntity.getRankLabel())) {
				stdRankIds.add(rankEntity.getRankId());
			} else {
				spRankIds.add(rankEntity.getRankId());
			}
		}

		// Every item gets a key, even when its set stays empty. ALL adds every standard rank of
		// the design. APPOINT adds only the chosen ranks that exist in the design. Any other range
		// adds no standard ranks.
		for (SalaryStdItemEntity itemEntity : stdItemEntityList) {
			Set<Long> rankIds = itemUseStdRankMap.computeIfAbsent(itemEntity.getSalaryItemId(), (val) -> Sets.newHashSetWithExpectedSize(16));
			StdItemUseRankRangeEnum useRankRange = itemEntity.getItemUseRankRange();
			if (StdItemUseRankRangeEnum.ALL.equals(useRankRange)) {
				rankIds.addAll(stdRankIds);
			} else if (StdItemUseRankRangeEnum.APPOINT.equals(useRankRange)) {
				List<Long> itemUseRankIds = itemEntity.getItemUseStandardRankIds();
				for (Long itemUseRankId : itemUseRankIds) {
					// 只添加设计图中存在的职级
					if (stdRankIds.contains(itemUseRankId)) {
						rankIds.add(itemUseRankId);
					}
				}
			}
			//针对薪酬表模型增加 特殊职级
			if (EntityConverter.getBooleanFromIntegerField(itemEntity.getItemIsUseSpecialRank())) {
				List<Long> itemUseSpecialRankIds = itemEntity.getItemUseSpecialRankIds();
				if (itemUseSpecialRankIds != null && !itemUseSpecialRankIds.isEmpty()) {
					for (Long itemUseSpecialRankId : itemUseSpecialRankIds) {
						// 添加薪酬表模型中存在的特殊职级
						if (spRankIds.contains(itemUseSpecialRankId)) {
							rankIds.add(itemUseSpecialRankId);
						}
					}
				}
			}
		}
		return itemUseStdRankMap;
	}

	/**
	 * 标准职薪酬项目使用的职级范围，不含特殊职级
	 *
	 * @param stdItemEntityList
	 * @param rankEntities
	 * @return
	 */
	public static Map<Long, Set<Long>> getItemUseStdRankMap(List<SalaryStdItemEntity> stdItemEntityList, List<SalaryRankEntity> rankEntities) {
		// Same as getItemUseAllRankMap with the special-rank half removed. Special ranks are
		// neither collected nor added, so each set holds only standard ranks.
		Map<Long, Set<Long>> itemUseStdRankMap = Maps.newHashMapWithExpectedSize(stdItemEntityList.size());
		Set<Long> stdRankIds = Sets.newHashSetWithExpectedSize(rankEntities.size());
		for (SalaryRankEntity rankEntity : rankEntities) {
			if (rankEntity == null) {
				logger.error("rankEntity is null in getItemUseStdRankMap");
				continue;
			}
			if (!SalaryRankLabelEnum.SPECIAL.equals(rankEntity.getRankLabel())) {
				stdRankIds.add(rankEntity.getRankId());
			}
		}

		for (SalaryStdItemEntity itemEntity : stdItemEntityList) {
			Set<Long> rankIds = itemUseStdRankMap.computeIfAbsent(itemEntity.getSalaryItemId(), (val) -> Sets.newHashSetWithExpectedSize(16));
			StdItemUseRankRangeEnum useRankRange = itemEntity.getItemUseRankRange();
			if (StdItemUseRankRangeEnum.ALL.equals(useRankRange)) {
				rankIds.addAll(stdRankIds);
			} else if (StdItemUseRankRangeEnum.APPOINT.equals(useRankRange)) {
				List<Long> itemUseRankIds = itemEntity.getItemUseStandardRankIds();
				for (Long itemUseRankId : itemUseRankIds) {
					// 只添加设计图中存在的职级
					if (stdRankIds.contains(itemUseRankId)) {
						rankIds.add(itemUseRankId);
					}
				}
			}
		}
		return itemUseStdRankMap;
	}

	/**
	 * 特殊职级范围
	 *
	 * @param stdItemEntityList
	 * @param rankEntities
	 * @return
	 */
	public static Map<Long, Set<Long>> getItemUseSpRankMap(List<SalaryStdItemEntity> stdItemEntityList, List<SalaryRankEntity> rankEntities) {
		// Only SPECIAL-labelled ranks are collected here. Items whose special flag is off, or
		// whose list is null or empty, end up with an empty set, not a missing key.
		Map<Long, Set<Long>> itemUseSpRankMap = Maps.newHashMapWithExpectedSize(stdItemEntityList.size());
		Set<Long> spRankIds = Sets.newHashSetWithExpectedSize(16);
		for (SalaryRankEntity rankEntity : rankEntities) {
			if (rankEntity == null) {
				logger.error("rankEntity is null in getItemUseRankMap");
				continue;
			}
			if (SalaryRankLabelEnum.SPECIAL.equals(rankEntity.getRankLabel())) {
				spRankIds.add(rankEntity.getRankId());
			}
		}
		for (SalaryStdItemEntity itemEntity : stdItemEntityList) {
			Set<Long> rankIds = itemUseSpRankMap.computeIfAbsent(itemEntity.getSalaryItemId(), (val) -> Sets.newHashSetWithExpectedSize(16));
			if (EntityConverter.getBooleanFromIntegerField(itemEntity.getItemIsUseSpecialRank())) {
				List<Long> itemUseSpecialRankIds = itemEntity.getItemUseSpecialRankIds();
				// The continue only skips filling this item. Its empty set is already in the map.
				if (itemUseSpecialRankIds == null || itemUseSpecialRankIds.isEmpty()) {
					continue;
				}
				for (Long itemUseSpecialRankId : itemUseSpecialRankIds) {
					// 只添加设计图中存在的职级
					if (spRankIds.contains(itemUseSpecialRankId)) {
						rankIds.add(itemUseSpecialRankId);
					}
				}
			}
		}
		return itemUseSpRankMap;
	}

	/**
	 * Fills the map from entity fields using the same ALL/APPOINT and special-flag rules as the
	 * form-row overload below. Sets are shared per item id, so duplicate ids merge their ranks.
	 */
	private static void setItemUseRankMap(List<SalaryStdItemEntity> stdItemEntityList, Map<Long, Set<Long>> itemUseRankMap, Set<Long> stdRankIds, Set<Long> spRankIds) {
		for (SalaryStdItemEntity itemEntity : stdItemEntityList) {
			Set<Long> rankIds = itemUseRankMap.computeIfAbsent(itemEntity.getSalaryItemId(), (val) -> Sets.newHashSetWithExpectedSize(16));
			StdItemUseRankRangeEnum useRankRange = itemEntity.getItemUseRankRange();
			if (StdItemUseRankRangeEnum.ALL.equals(useRankRange)) {
				rankIds.addAll(stdRankIds);
			} else if (StdItemUseRankRangeEnum.APPOINT.equals(useRankRange)) {
				List<Long> itemUseRankIds = itemEntity.getItemUseStandardRankIds();
				for (Long itemUseRankId : itemUseRankIds) {
					// 只添加设计图中存在的职级
					if (stdRankIds.contains(itemUseRankId)) {
						rankIds.add(itemUseRankId);
					}
				}
			}
			if (EntityConverter.getBooleanFromIntegerField(itemEntity.getItemIsUseSpecialRank())) {
				List<Long> itemUseSpecialRankIds = itemEntity.getItemUseSpecialRankIds();
				if (itemUseSpecialRankIds == null || itemUseSpecialRankIds.isEmpty()) {
					continue;
				}
				for (Long itemUseSpecialRankId : itemUseSpecialRankIds) {
					// 只添加设计图中存在的职级
					if (spRankIds.contains(itemUseSpecialRankId)) {
						rankIds.add(itemUseSpecialRankId);
					}
				}
			}

		}
	}

	/**
	 * Form-row counterpart of the list overload. batchUpdateSalaryStdItems uses it to capture the
	 * rank usage as currently stored in salarystditem.
	 */
	public static Map<Long, Set<Long>> getItemUseRankMap(DynamicObjectCollection stdItemColl, DynamicObjectCollection rankColl) {
		Map<Long, Set<Long>> itemUseRankMap = Maps.newHashMapWithExpectedSize(stdItemColl.size());
		Set<Long> stdRankIds = Sets.newHashSetWithExpectedSize(rankColl.size());
		Set<Long> spRankIds = Sets.newHashSetWithExpectedSize(16); // 一般情况下特殊职级比标准职级少
		collectRankIds(rankColl, stdRankIds, spRankIds);

		setItemUseRankMap(stdItemColl, itemUseRankMap, stdRankIds, spRankIds);
		return itemUseRankMap;
	}

	private static void setItemUseRankMap(DynamicObjectCollection stdItemColl, Map<Long, Set<Long>> itemUseRankMap, Set<Long> stdRankIds, Set<Long> spRankIds) {
		for (DynamicObject itemDy : stdItemColl) {
			// Keyed by salaryitem.id, so rows without an item collect under 0. Rows that share an
			// item id add into one set.
			Set<Long> rankIds = itemUseRankMap.computeIfAbsent(itemDy.getLong("salaryitem.id"), (val) -> Sets.newHashSetWithExpectedSize(16));
			// userankrange holds the enum code as a string, so it is compared with getCode rather
			// than with the enum constant.
			String useRankRange = itemDy.getString("userankrange");
			if (StdItemUseRankRangeEnum.ALL.getCode().equals(useRankRange)) {
				rankIds.addAll(stdRankIds);
			} else if (StdItemUseRankRangeEnum.APPOINT.getCode().equals(useRankRange)) {
				DynamicObjectCollection itemUseRank = itemDy.getDynamicObjectCollection("itemuserank");
				for (DynamicObject itemUseRankDy : itemUseRank) {
					// fbasedataid_id on a multi-basedata element is the referenced rank id.
					long rankId = itemUseRankDy.getLong("fbasedataid_id");
					if(stdRankIds.contains(rankId)) {
						rankIds.add(rankId);
					}
				}
			}

			// The special-rank flag is a boolean field on the row, unlike the integer flag of the
			// entity version.
			if (itemDy.getBoolean("itemisusespecialrank")) {
				DynamicObjectCollection itemUseSpecialRank = itemDy.getDynamicObjectCollection("itemusespecialrank");
				if (itemUseSpecialRank == null || itemUseSpecialRank.isEmpty()) {
					continue;
				}
				for (DynamicObject itemUseSpecialRankDy : itemUseSpecialRank) {
					long rankId = itemUseSpecialRankDy.getLong("fbasedataid_id");
					if(spRankIds.contains(rankId)) {
						rankIds.add(rankId);
					}
				}
			}
		}
	}

	/**
	 * Builds a new collection with one element per id, in list order. A null id list fails at the
	 * loop.
	 */
	public static DynamicObjectCollection assembleMulBaseData(MulBasedataProp mulProp, List<Long> rankIds){
		DynamicObjectCollection multiBaseDataDyColl = new DynamicObjectCollection();
		for (Long rankId : rankIds) {
			multiBaseDataDyColl.add(createMulBaseDynamicObject(mulProp, rankId));
		}
		return multiBaseDataDyColl;
	}

	/**
	 * Each element is a row of the property's item type. Its fbasedataid points to a new base
	 * object that has only its id set, and the same id is also written to fbasedataid_id. No base
	 * data record is loaded.
	 */
	private static DynamicObject createMulBaseDynamicObject(MulBasedataProp prop, Long id) {
		MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(prop.getBaseEntityId());
		DynamicObjectType propertyType = prop.getDynamicCollectionItemPropertyType();
		DynamicObject baseObj = new DynamicObject(dataEntityType);
		DynamicObject dynamicObject = new DynamicObject(propertyType);
		dynamicObject.set("fbasedataid", baseObj);
		dynamicObject.set("fbasedataid_id", id);
		baseObj.set("id", id);
		return dynamicObject;
	}

	/**
	 * Renumbers itemindex as 1..n in the collection's current order. Call it after rows are sorted
	 * or removed.
	 */
	public static void resetSalaryStdItemsIndex(DynamicObjectCollection salaryStdItems) {
		resetEntIndex(salaryStdItems, "itemindex");
	}

	/**
	 * 将职级选择界面的结果和薪酬项目及结果设置界面已有的职级合并
	 *
	 * @param model
	 * @param rankIdOrderMap 职级选择界面的数据
	 * @param rankType       职级类型（标准职级或者特殊职级）
	 */
	public static void updateSalaryRankToEnt(AbstractFormDataModel model, Map<Long, Integer> rankIdOrderMap, String rankType) {
		// Adds the picked ranks of one type, renumbers kept ranks and removes unpicked ranks of
		// that type. Ranks of the other type stay untouched. The code edits and sorts this
		// collection in place and relies on those changes reaching rankentry.
		DynamicObjectCollection allSalaryRankEnts = model.getDataEntity(true).getDynamicObjectCollection("rankentry");

		List<Long> rankNewIds = new ArrayList<>(10);//选择的职级列表,需要添加 这部分职级及其薪酬项目/结果明细数据
		for (Map.Entry<Long, Integer> entry : rankIdOrderMap.entrySet()) {
			rankNewIds.add(entry.getKey());
		}
		// Only ranks of the type being edited count as old, so an id of the other type is never
		// taken as already present.
		Set<Long> oldRankIds = allSalaryRankEnts.stream().filter((salaryRankEnt1) -> SWCStringUtils.equals(rankType, salaryRankEnt1.getString("rank.type")))
				.map((salaryGradeEnt) -> salaryGradeEnt.getLong("rank.id"))
				.collect(Collectors.toCollection(() -> new HashSet<>(16)));

		// Example: old ranks {1,2} and picks {2:1, 3:2} give add [3] and delete {1}, and rank 2
		// gets rankentryindex 1.
		List<Long> rankNeedAddIds = new ArrayList<>(10);//需要添加 明细分录的rank
		for (Long rankNewId : rankNewIds) {
			if (!oldRankIds.contains(rankNewId)) {
				rankNeedAddIds.add(rankNewId);
			}
		}

		//明细要删除的数据
		Iterator<DynamicObject> salaryRankEntIt = allSalaryRankEnts.iterator();
		Set<Long> deleteRankIds = Sets.newHashSetWithExpectedSize(16);
		while (salaryRankEntIt.hasNext()) {
			DynamicObject salaryRankEnt = salaryRankEntIt.next();
			String curRowRankType = salaryRankEnt.getString("rank.type");
			if (!SWCStringUtils.equals(rankType, curRowRankType)) { // 将不在同一类型的职级跳过
				continue;
			}
			//本次更新不属于当前职级类型的，跳过赋值，防止后续被删除
			long salaryRankId = salaryRankEnt.getLong("rank.id");
			// Kept ranks take their order number from the picking dialog.
			if (rankIdOrderMap.get(salaryRankId) != null) {
				salaryRankEnt.set("rankentryindex", rankIdOrderMap.get(salaryRankId));
			} else { // 需要删除的数据
				deleteRankIds.add(salaryRankId);
				// Rows are removed through the iterator so the loop can keep walking the same
				// collection.
				salaryRankEntIt.remove();
			}
		}

		// One setter row per new rank, with the rank id and its picked order number.
		TableValueSetter setter = new TableValueSetter(new String[0]);
		setter.addField("rank", new Object[0]);
		setter.addField("rankentryindex", new Object[0]);
		for (Long addNewId : rankNeedAddIds) {
			setter.addRow(new Object[]{addNewId, rankIdOrderMap.get(addNewId)});
		}
		// deleteDataEntByRank opens its own beginInit/endInit pair further down, nested inside
		// this one.
		model.beginInit();
		model.batchCreateNewEntryRow("rankentry", setter);

		// Standard ranks sort before special ranks by enum index, and then by rankentryindex. A
		// row whose rank.type reads empty is sorted as the type being edited. Any type other than
		// the standard code takes the special index.
		allSalaryRankEnts.sort(new Comparator<DynamicObject>() {
			@Override
			public int compare(DynamicObject o1, DynamicObject o2) {
				String type1 = SWCStringUtils.isEmpty(o1.getString("rank.type")) ? rankType : o1.getString("rank.type");
				String type2 = SWCStringUtils.isEmpty(o2.getString("rank.type")) ? rankType : o2.getString("rank.type");
				int index1 = SalaryRankLabelEnum.STANDARD.getCode().equals(type1) ? SalaryRankLabelEnum.STANDARD.getIndex() : SalaryRankLabelEnum.SPECIAL.getIndex();
				int index2 = SalaryRankLabelEnum.STANDARD.getCode().equals(type2) ? SalaryRankLabelEnum.STANDARD.getIndex() : SalaryRankLabelEnum.SPECIAL.getIndex();
				int sum = index1 - index2;
				if (sum == 0) {
					sum = o1.getInt("rankentryindex") - o2.getInt("rankentryindex");
				}
				return sum;
			}
		});
		//删除数据
		if (!deleteRankIds.isEmpty()) {
			deleteDataEntByRank(model, deleteRankIds);
			//薪酬项目及结果设置需要删除对应的职级列表数据
			DynamicObjectCollection itemEnts = model.getDataEntity(true).getDynamicObjectCollection("salarystditem");
			deleteItemEntRank(itemEnts, deleteRankIds, SalaryRankLabelEnum.STANDARD.getCode().equals(rankType));
		}
		// The counts feed resetContrastRangeData before setGradeRankSeqMap rewrites the rank
		// sequence. The deletion above therefore still resolves positions through the sequence map
		// stored before this edit.
		int rankNum = EntityConverter.dynamicObjToSalaryRankEntity(model.getEntryEntity("rankentry"), 0L, null, true).size();
		int gradeNum = model.getEntryRowCount("gradeentry");
		resetContrastRangeData(model, rankNum, gradeNum);
		setGradeRankSeqMap(model, "rankentry", false);
		model.endInit();
	}

	/**
	 * 删除薪酬项目及结果设置明细的对应分录数据
	 * @param model
	 * @param delDataEntIds
	 */
	private static void deleteDataEntByItemId(AbstractFormDataModel model, Set<Long> delDataEntIds) {
		// Detail rows are matched on salarystditemid. The reversed sequence map (sequence to id)
		// is passed along for resolving grade and rank positions.
		DynamicObjectCollection datas = model.getDataEntity(true).getDynamicObjectCollection("salarystddata_a");
		String gradeRankSeqMapStr = model.getDataEntity().getString("graderankseqmap");
		Map<String, Map<Long, Integer>> gradeRankSeqMap = service.parseGradeRankSeqMap(gradeRankSeqMapStr);//职等和职级的序号map
		SalaryStandardDeleteEntHelper.deleteStdData(datas, "salarystditemid", delDataEntIds, true, service.reverseGradeRankSeqMap(gradeRankSeqMap), null);
	}

	/**
	 * Opens its own init bracket. When called from updateSalaryRankToEnt, that bracket sits inside
	 * the caller's.
	 */
	private static void deleteDataEntByRank(AbstractFormDataModel model, Set<Long> deleteRankIds) {
		DynamicObjectCollection datas = model.getDataEntity(true).getDynamicObjectCollection("salarystddata_a");
		model.beginInit();
		String gradeRankSeqMapStr = model.getDataEntity().getString("graderankseqmap");
		Map<String, Map<Long, Integer>> gradeRankSeqMap = service.parseGradeRankSeqMap(gradeRankSeqMapStr);
		SalaryStandardDeleteEntHelper.deleteStdData(datas, "salarydatarank", deleteRankIds, true, service.reverseGradeRankSeqMap(gradeRankSeqMap), null);
		model.endInit();
	}

	/**
	 * Each contrast row with a non-blank range code is re-carried from the rank count stored in
	 * its bean to the new rank and grade counts, then serialized back. Rows whose range is null or
	 * blank are left as they are. The entry cache is refreshed only if at least one row changed.
	 */
	public static void resetContrastRangeData(IDataModel model, int rankNum, int gradeNum) {
		DynamicObjectCollection contrastRows = (DynamicObjectCollection) model.getEntryEntity("contrastsumdata");
		boolean needUpdateContrastEnt = false;
		for (DynamicObject contrastRow : contrastRows) {
			String gradeRankRange = contrastRow.getString("graderankrange");
			GradeRankRangeRunTimeBean rangeEntity = ContrastRowDataEntity.deserializeGradeRank(gradeRankRange);
			if (rangeEntity != null && StringUtils.isNotBlank(rangeEntity.getRangeCodeString())) {
				needUpdateContrastEnt = true;
				List<GradeRankValue> gradeRankValues = GradeRankHelper.resetRangeCodeWithNewCarryBit(rangeEntity.getRangeCodeArr(), rangeEntity.getRankNum(), rankNum, gradeNum);
				rangeEntity.setRangeCodeArr(gradeRankValues);
				rangeEntity.setRankNum(rankNum);
				rangeEntity.setGradeNum(gradeNum);
				contrastRow.set("graderankrange", ContrastRowDataEntity.serializeGradeRank(rangeEntity));
			}
		}
		if (needUpdateContrastEnt) {
			model.updateEntryCache(contrastRows);
		}
	}

	/**
	 * 删除明细数据的删除职等薪点数据
	 * @param model
	 * @param deleteGradeIds
	 */
	private static void deleteDataEntByGrade(AbstractFormDataModel model, Set<Long> deleteGradeIds) {
		// Deletes detail rows by salarydatagrade and then re-carries the contrast ranges.
		// updateSalaryGradeToEnt calls it even when no grade was removed, so the ranges are
		// recomputed on every grade update.
		DynamicObjectCollection datas = model.getDataEntity(true).getDynamicObjectCollection("salarystddata_a");
		String gradeRankSeqMapStr = model.getDataEntity().getString("graderankseqmap");
		Map<String, Map<Long, Integer>> gradeRankSeqMap = service.parseGradeRankSeqMap(gradeRankSeqMapStr);
		SalaryStandardDeleteEntHelper.deleteStdData(datas, "salarydatagrade", deleteGradeIds, true, service.reverseGradeRankSeqMap(gradeRankSeqMap), null);

		//重新设置对比设置界面的数据范围数据
		int rankNum = EntityConverter.dynamicObjToSalaryRankEntity(model.getEntryEntity("rankentry"), 0L, null, true).size();
		int gradeNum = model.getEntryRowCount("gradeentry");
		resetContrastRangeData(model, rankNum, gradeNum);
	}

	/**
	 * 处理职等变更
	 * @param model
	 * @param gradeNewIds
	 * @param gradeOldIds
	 */
	public static void updateSalaryGradeToEnt(AbstractFormDataModel model, List<Long> gradeNewIds, List<Long> gradeOldIds) {
		// The order of gradeNewIds defines the 1-based gradeentryindex. gradeOldIds only decides
		// which ids are new. Removals come from the current rows that are missing from the new
		// list. Example: rows [4,5], new [5,6] give index 5→1, add 6 with index 2, and delete 4.
		Map<Long, Integer> gradeRankOrder = getGradeRankOrder(gradeNewIds);

		DynamicObjectCollection salaryGradeEnts = model.getDataEntity(true).getDynamicObjectCollection("gradeentry");
		Set<Long> oldGradeIds = new HashSet<>(gradeOldIds);
		List<Long> gradeNeedAddIds = new ArrayList<>(10);
		for (Long gradeNewId : gradeNewIds) {
			if (!oldGradeIds.contains(gradeNewId)) {
				gradeNeedAddIds.add(gradeNewId);
			}
		}
		//删除数据，注意需要删除对应的职等范围薪点数据
		Set<Long> deleteGradeIds = Sets.newHashSetWithExpectedSize(16);
		Iterator<DynamicObject> salaryGradeEntIt = salaryGradeEnts.iterator();
		while (salaryGradeEntIt.hasNext()) {
			DynamicObject salaryGradeEnt = salaryGradeEntIt.next();
			long salaryGradeId = salaryGradeEnt.getLong("grade.id");
			// Kept grades take their new position; the rest are removed through the iterator and
			// their detail data is deleted below.
			if (gradeRankOrder.get(salaryGradeId) != null) {
				salaryGradeEnt.set("gradeentryindex", gradeRankOrder.get(salaryGradeId));
			} else {
				salaryGradeEntIt.remove();
				deleteGradeIds.add(salaryGradeId);
			}
		}

		TableValueSetter setter = new TableValueSetter(new String[0]);
		setter.addField("grade", new Object[0]);
		setter.addField("gradeentryindex", new Object[0]);
		for (Long gradeId : gradeNeedAddIds) {
			setter.addRow(new Object[]{gradeId, gradeRankOrder.get(gradeId)});
		}
		model.beginInit();
		model.batchCreateNewEntryRow("gradeentry", setter);
		// Rows, including the ones just created, are ordered by gradeentryindex ascending.
		salaryGradeEnts.sort(new Comparator<DynamicObject>() {
			@Override
			public int compare(DynamicObject o1, DynamicObject o2) {
				return o1.getInt("gradeentryindex") - o2.getInt("gradeentryindex");
			}
		});

		//明细要删除的数据
		deleteDataEntByGrade(model, deleteGradeIds);
		//update grade rank seq map.
		setGradeRankSeqMap(model, "gradeentry", false);
		model.endInit();
	}

	/**
	 * The LinkedHashMap keeps list order. A repeated id keeps its first position but takes the
	 * later index, and the counter still advances. Example: [7,9,7] gives {7:3, 9:2}. A null or
	 * empty list gives an empty map.
	 */
	public static Map<Long, Integer> getGradeRankOrder(List<Long> gradeNewIds) {
		Map<Long, Integer> res = new LinkedHashMap(16);
		if (gradeNewIds != null && !gradeNewIds.isEmpty()) {
			int index = 1;
			for (Long gradeNewId : gradeNewIds) {
				res.put(gradeNewId, index++);
			}

			return res;
		} else {
			return res;
		}
	}

	/**
	 * 设置职等和职级序号map，key为grade或rank，value为职等/职级id到序号的映射，
	 * 后续通过得到变更前/后的职等职级矩阵，确定更新后的数据
	 *
	 * @param model
	 * @param entityKey
	 * @param isSaveOp
	 */
	public static void setGradeRankSeqMap(AbstractFormDataModel model, String entityKey, boolean isSaveOp) {
		// Rebuilds the sequence map for the grade or rank entry, depending on whether entityKey is
		// gradeentry, and stores it back as a JSON string.
		String gradeRankSeqMapStr = (String) model.getValue("graderankseqmap");
		Map<String, Map<Long, Integer>> gradeRankSeqMap = getGradeRankSeqMap(gradeRankSeqMapStr, model.getEntryEntity(entityKey), "gradeentry".equals(entityKey), isSaveOp);
		model.setValue("graderankseqmap", JSON.toJSONString(gradeRankSeqMap));
	}

	/**
	 * 获取职等/职级序号map
	 *
	 * @param gradeRankSeqMapStr
	 * @param gradeOrRankDyColl
	 * @param isGradeEnt
	 * @param isSaveOp
	 * @return
	 */
	public static Map<String, Map<Long, Integer>> getGradeRankSeqMap(String gradeRankSeqMapStr,
																	 DynamicObjectCollection gradeOrRankDyColl, boolean isGradeEnt, boolean isSaveOp) {
		// With no stored JSON, sequences are 0-based row positions under one key only, and the
		// other key is absent. Example: rows [11,12] give {"grade":{11:0,12:1}}. This differs from
		// the 1-based entryindex fields.
		Map<String, Map<Long, Integer>> gradeRankSeqMap = new HashMap<>(2);
		boolean isNeedToSave = StringUtils.isEmpty(gradeRankSeqMapStr); //存在不进行保存，直接取编码
		String idKey = isGradeEnt ? "grade.id" : "rank.id";
		String mapKey = isGradeEnt ? "grade" : "rank";
		if (isNeedToSave) {
			//如果字段为空，则序号为图标明细数据的顺序
			Map<Long, Integer> gradeSeqMap = Maps.newHashMapWithExpectedSize(gradeOrRankDyColl.size());
			IntStream.range(0, gradeOrRankDyColl.size()).forEachOrdered((i) -> {
				DynamicObject entObj = (DynamicObject) gradeOrRankDyColl.get(i);
				gradeSeqMap.put(entObj.getLong(idKey), i);
			});
			gradeRankSeqMap.put(mapKey, gradeSeqMap);
		} else {
			updateGradeRankSeqMap(gradeOrRankDyColl, gradeRankSeqMap, gradeRankSeqMapStr, idKey, mapKey, isSaveOp);
		}

		return gradeRankSeqMap;
	}

	private static void updateGradeRankSeqMap(DynamicObjectCollection gradeOrRankDyColl,
											  Map<String, Map<Long, Integer>> gradeRankSeqMap,
											  String gradeRankSeqMapStr, String idKey, String mapKey, boolean isSaveOp) {
		//如果之前有编码，则查看职等职级MAP以及本次职等/职级明细数据，解析看需要添加/删除哪些职等职级的明细数据，和新增的下级保持一致
		JSONObject jsonObject = JSON.parseObject(gradeRankSeqMapStr);
		JSONObject gradeMap = jsonObject.getJSONObject(mapKey);
		if (gradeMap == null) {
			//可能增加了职等/职级列表
			Map<Long, Integer> gradeSeqMap = Maps.newHashMapWithExpectedSize(gradeOrRankDyColl.size());
			IntStream.range(0, gradeOrRankDyColl.size()).forEachOrdered((i) -> {
				DynamicObject entObj = (DynamicObject) gradeOrRankDyColl.get(i);
				gradeSeqMap.put(entObj.getLong(idKey), i);
			});
			gradeRankSeqMap.put(mapKey, gradeSeqMap);
		} else {
			int maxIndex = -1;
			Collection<Object> indexs = gradeMap.values();
			if (indexs != null && !indexs.isEmpty()) {
				for (Object index : indexs) {
					// Only values parsed as Integer count toward the maximum. If none qualify,
					// maxIndex stays -1 and the map is rebuilt from row positions.
					if (index instanceof Integer) {
						int i = Integer.parseInt(index.toString());
						if (i > maxIndex) {
							maxIndex = i;
						}
					}
				}
			}
			if (maxIndex == -1) {
				// 可能增加了职等/职级列表
				Map<Long, Integer> gradeSeqMap = Maps.newHashMapWithExpectedSize(gradeOrRankDyColl.size());
				IntStream.range(0, gradeOrRankDyColl.size()).forEachOrdered((i) -> {
					DynamicObject entObj = (DynamicObject) gradeOrRankDyColl.get(i);
					gradeSeqMap.put(entObj.getLong(idKey), i);
				});
				gradeRankSeqMap.put(mapKey, gradeSeqMap);
			} else {
				Map<Long, Integer> gradeSeqMap = Maps.newHashMapWithExpectedSize(gradeOrRankDyColl.size());
				for (DynamicObject ent : gradeOrRankDyColl) {
					String gradeIdentity = ent.getString(idKey);
					// JSON keys are strings, so the id is read as a string for the lookup and
					// stored back as a long.
					Integer index = gradeMap.getInteger(gradeIdentity);
					if (index != null) {
						gradeSeqMap.put(ent.getLong(idKey), index);
					} else {
						maxIndex++;
						gradeSeqMap.put(ent.getLong(idKey), maxIndex);
					}
				}
				// Outside a save, the stored entries are passed to service.parseJsonToMap together
				// with the new map before it is stored. On a save, only the current rows' ids are
				// kept.
				if (!isSaveOp) {
					service.parseJsonToMap(gradeMap, gradeSeqMap);
				}
				gradeRankSeqMap.put(mapKey, gradeSeqMap);
			}
		}
		// 补充另外一套
		String otherMapKey = "grade".equals(mapKey) ? "rank" : "grade";
		JSONObject rankMap = jsonObject.getJSONObject(otherMapKey);
		if (rankMap != null) {
			Map<Long, Integer> rankSeqMap = Maps.newHashMapWithExpectedSize(gradeOrRankDyColl.size());
			service.parseJsonToMap(rankMap, rankSeqMap);
			gradeRankSeqMap.put(otherMapKey, rankSeqMap);
		}
	}

	/**
	 * 删除对比设置定义属性
	 *
	 * @param view
	 * @param delIds
	 */
	public static void deleteContrastpsEnt(IFormView view, List<Long> delIds) {

		// Deletes contrastps rows whose prop config id is in delIds, removes those property ids
		// from every contrast row's value map, and drops rows left with no properties. The
		// remaining rows are then written back through ContrastRelationSettingGridHelper.
		IDataModel model = view.getModel();
		Set<Integer> delContrastpsEntIndexs = Sets.newHashSetWithExpectedSize(16);//contrastps分录需要删除的indexs
		Set<Long> delContrastpsIds = new HashSet<>(delIds);//contrastps分录需要删除的propConfigid
		SalaryStandardEntryData entryData = EntityConverter.fetchEntityFromModelWithEntryName(model.getDataEntity(true), new String[]{"contrastps", "contrastsumdata"});
		List<ContrastPropEntity> contrastPropEntities = entryData.getContrastPropEntities();
		List<ContrastRowDataEntity> contrastRowEntities = entryData.getContrastRowEntities();

		// The position in contrastPropEntities is used as the contrastps row index, so this relies
		// on both lists having the same order.
		int index = 0;
		for (ContrastPropEntity contrastPropEntity : contrastPropEntities) {
			long contrastpsId = contrastPropEntity.getPropConfigId();
			if (delContrastpsIds.contains(contrastpsId)) {
				delContrastpsEntIndexs.add(index);
			}
			index++;
		}

		Iterator<ContrastRowDataEntity> iterator = contrastRowEntities.iterator();
		while (iterator.hasNext()) {
			ContrastRowDataEntity contrastRowEntity = iterator.next();
			Map<Long, List<Object>> stdPropValueMap = contrastRowEntity.getStdPropValueMap();
			if (stdPropValueMap != null) {
				delIds.forEach(stdPropValueMap::remove);
			}

			// A row whose value map is null also counts as empty and is removed.
			if (MapUtils.isEmpty(stdPropValueMap)) {
				// 属性为空，删除对应的薪酬项对比设置
				iterator.remove();
			}

		}
		// 删除contrastps分录和对比关系的数据
		int[] dataIndexs = delContrastpsEntIndexs.stream().mapToInt(Integer::intValue).toArray();
		model.beginInit();
		if (dataIndexs.length > 0) {
			model.deleteEntryRows("contrastps", dataIndexs);
		}
		// With an empty delIds nothing is written back; only the entry row deletion guard above
		// applies.
		if (!delContrastpsIds.isEmpty()) {
			ContrastRelationSettingGridHelper.updateToParentEntry(contrastRowEntities, view, true, contrastPropEntities);
		}
		model.endInit();
	}

	/**
	 * 批量将对比设置定义属性维护项加入到[对比设置-属性及对比关系设置]分录（contrastps分录）
	 *
	 * @param model
	 * @param addIds
	 */
	public static void batchAddNewdeleteContrastpsEnt(AbstractFormDataModel model, List<Long> addIds) {
		// Appends the given property ids as new contrastps rows, numbered from the current row
		// count + 1. The variable named salaryStdItems holds contrastps rows here.
		String entryEntityName = "contrastps";
		DynamicObjectCollection salaryStdItems = model.getEntryEntity(entryEntityName);
		int index = salaryStdItems.size() + 1;

		TableValueSetter setter = StdTabValSetHelper.getContrastpsSetter(index, addIds);
		model.beginInit();
		model.batchCreateNewEntryRow(entryEntityName, setter);
		model.endInit();
	}

	public static void resetContrastpsIndex(DynamicObjectCollection cols) {
		// Renumbers pspropindex as 1..n in the current row order.
		resetEntIndex(cols, "pspropindex");
	}

	private static void resetEntIndex(DynamicObjectCollection cols, String field) {
		// Numbering is 1-based, in iteration order, and overwrites any existing value in the
		// field.
		int index = 1;
		for (DynamicObject col : cols) {
			col.set(field, index++);
		}
	}

	public static void deleteAndInsertSalaryStdDataEnt(IFormView mainPage, List<SalaryStdDataEntity> dataList, String gradeRankSeq) {
		// Replaces all salarystddata_a rows with dataList. Sequences are resolved from the
		// gradeRankSeq argument, not from the model's stored map. The entry cache is refreshed
		// inside the bracket.
		AbstractFormDataModel model = (AbstractFormDataModel) mainPage.getModel();
		String entryName = "salarystddata_a";
		TableValueSetter setter = StdTabValSetHelper.getSalaryStdDataSetter(dataList, service.parseGradeRankSeqMap(gradeRankSeq));
		model.beginInit();
		model.deleteEntryData(entryName);
		model.batchCreateNewEntryRow(entryName, setter);
		model.updateEntryCache(model.getEntryEntity(entryName));
		model.endInit();
	}

	public static void updateSalaryStdDataEnt(IFormView mainPage, List<SalaryStdDataEntity> dataList) {
		// Reads every existing detail row back into entities, merges dataList into them with
		// mergeEntryRows, then clears and recreates the whole entry. The view is refreshed only
		// after endInit.
		AbstractFormDataModel model = (AbstractFormDataModel) mainPage.getModel();
		String entryName = "salarystddata_a";
		String gradeRankSeqMapStr = model.getDataEntity().getString("graderankseqmap");
		Map<String, Map<Long, Integer>> gradeRankSeqMap = service.parseGradeRankSeqMap(gradeRankSeqMapStr);
		List<SalaryStdDataEntity> totalDatas = EntityConverter.dynamicObjToSalaryStdDataEntity(model.getEntityEntity(entryName), 0L, service.reverseGradeRankSeqMap(gradeRankSeqMap));
		List<SalaryStdDataEntity> allNewDataList = StdTabValSetHelper.mergeEntryRows(totalDatas, dataList);
		TableValueSetter setter = StdTabValSetHelper.getSalaryStdDataSetter(allNewDataList, gradeRankSeqMap);
		model.beginInit();
		model.deleteEntryData(entryName);
		model.batchCreateNewEntryRow(entryName, setter);
		model.endInit();
		mainPage.updateView(entryName);
	}

	/**
	 * 移除明细数据中不使用薪酬项目数据
	 * @param salaryStdDatas
	 * @param needRetainedRankIds
	 * @param delDataItemIds
	 * @param gradeRankSeqMapStr
	 */
	public static void deleteStdUseRankData(DynamicObjectCollection salaryStdDatas, List<Long> needRetainedRankIds,
											List<Long> delDataItemIds, String gradeRankSeqMapStr) {
		// Passes the ranks to keep, with the boolean argument false and the field key rankInItems.
		// deleteStdDataByItemRank uses the same key with true and the ranks to delete.
		Map<String, Map<Long, Integer>> gradeRankSeqMap = service.parseGradeRankSeqMap(gradeRankSeqMapStr);
		Map<String, Map<Integer, Long>> seqGradeRankMap = service.reverseGradeRankSeqMap(gradeRankSeqMap);

		SalaryStandardDeleteEntHelper.deleteStdData(salaryStdDatas, "rankInItems", needRetainedRankIds, false, seqGradeRankMap, delDataItemIds);
	}

	/**
	 * 删除薪酬项目在不使用职级下的明细数据
	 * @param salaryStdDatas
	 * @param needDeleteItemRankIdMap
	 * @param gradeRankSeqMapStr
	 */
	public static void deleteStdDataByItemRank(DynamicObjectCollection salaryStdDatas, Map<Long, Set<Long>> needDeleteItemRankIdMap, String gradeRankSeqMapStr) {
		// Makes one deleteStdData call per item, each with a single-item id list and that item's
		// rank ids. Items with an empty rank set still get a call. An empty map does nothing.
		Map<String, Map<Long, Integer>> gradeRankSeqMap = service.parseGradeRankSeqMap(gradeRankSeqMapStr);
		Map<String, Map<Integer, Long>> seqGradeRankMap = service.reverseGradeRankSeqMap(gradeRankSeqMap);

		for (Map.Entry<Long, Set<Long>> entry : needDeleteItemRankIdMap.entrySet()) {
			ArrayList<Long> delDataItemIds = Lists.newArrayList(new Long[]{entry.getKey()});
			ArrayList<Long> needDelDataRankIds = new ArrayList<>(entry.getValue());
			SalaryStandardDeleteEntHelper.deleteStdData(salaryStdDatas, "rankInItems", needDelDataRankIds, true, seqGradeRankMap, delDataItemIds);
		}
	}

	/**
	 * 处理标准职级或者特殊职级变更后，薪酬项目中的职级数据更新
	 *
	 * @param itemEnts
	 * @param deleteRankIds
	 * @param isDealStandardRank
	 */
	public static void deleteItemEntRank(DynamicObjectCollection itemEnts, Set<Long> deleteRankIds, boolean isDealStandardRank) {
		// A null or empty id set returns at once. Otherwise each item row loses the listed ranks
		// from itemuserank when handling standard ranks, or from itemusespecialrank otherwise.
		if (deleteRankIds == null || deleteRankIds.isEmpty()) {
			return;
		}
		for (DynamicObject itemEnt : itemEnts) {
			if (isDealStandardRank) {
				DynamicObjectCollection itemUseRankDyColl = itemEnt.getDynamicObjectCollection("itemuserank");
				if (itemUseRankDyColl == null || itemUseRankDyColl.size() <= 0) {
					continue;
				}
				// Elements are matched on fbasedataid_id. Example: itemuserank [1,2,3] with
				// deleteRankIds {2} leaves [1,3].
				itemUseRankDyColl.removeIf((rankDy) -> {
					return deleteRankIds.contains(rankDy.getLong("fbasedataid_id"));
				});
			} else {
				DynamicObjectCollection itemUseRankDyColl = itemEnt.getDynamicObjectCollection("itemusespecialrank");
				if (itemUseRankDyColl == null || itemUseRankDyColl.size() <= 0) {
					continue;
				}
				itemUseRankDyColl.removeIf((rankDy) -> {
					return deleteRankIds.contains(rankDy.getLong("fbasedataid_id"));
				});
			}
		}
	}

	public static void deleteRankEnt(DynamicObjectCollection salaryRanks, List<Long> retainRankIds) {
		// Builds a NOT_IN filter on rank.id, so the filter selects the rank rows whose id is not
		// in retainRankIds; deleteEntData is then applied to the collection with it.
		FilterParam<List> rankParm = new FilterParam<>("rank.id", FilterParamCompareType.NOT_IN, retainRankIds);
		SalaryStandardDeleteEntHelper.deleteEntData(salaryRanks, rankParm);
	}

	public static boolean isRankExistInEnt(DynamicObjectCollection salaryRanks, long rankId) {
		// Linear scan over the rank rows comparing rank.id; it stops at the first match.
		for (DynamicObject salaryRank : salaryRanks) {
			if (salaryRank.getLong("rank.id") == rankId) {
				return true;
			}
		}
		return false;
	}

	public static Long tryGetId(DynamicObject dynamicObject, String fieldKey) {
		// A referenced object yields its nested id and a Long field yields its value. Anything
		// else, including null or other number types, yields 0L.
		Object obj = dynamicObject.get(fieldKey);
		if (obj instanceof DynamicObject) {
			return dynamicObject.getLong(fieldKey + ".id");
		} else if (obj instanceof Long) {
			return dynamicObject.getLong(fieldKey);
		}
		return 0L;
	}

}
