/*
 * Resolves salary standard application entries of hcdm_stdscm into StdScmItemEntity objects keyed
 * by a unionId. Both public match methods query entries by id and application scope and group the
 * rows by a stdScmId#structureId#itemId key. They turn the first row of each group into an entity
 * and queue a rank-usage query for each entity that has both a table version id and an item id.
 * stdItemUseRank then fetches those flags from StdTableSpiServiceImpl in one batch and copies them
 * back, using indexPMap to map each result position to its unionId.
 */
package kd.swc.hcdm.business.domain.stdscm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.sdk.swc.hcdm.common.dto.stdscm.StdScmItemEntity;
import kd.sdk.swc.hcdm.common.dto.stdscm.StdScmItemEntityParam;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.StdItemIsUseRankParam;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.StdItemIsUseRankResult;
import kd.swc.hcdm.business.application.sdkservice.StdTableSpiServiceImpl;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections.CollectionUtils;

public class StdScmEntryMatchHelper {
    /**
     * dataList must be non-null. A param whose id triple has no matching row is skipped. If two
     * params share a unionId, only the later entity remains in the result.
     */
    public static Map<String, StdScmItemEntity> matchStdScmItemEntity(List<StdScmItemEntityParam> dataList, String appScope) {
        List<Long> stdScmIds = dataList.stream().map(StdScmItemEntityParam::getStdScmId).collect(Collectors.toList());
        Map<String, List<DynamicObject>> stdScmDataMap = queryStdScmDynsByIdAndAppScope(appScope, stdScmIds);
        // Unlike matchStdScmItemEntityByIds, there is no appScope check before the query. An empty
        // query result returns an immutable empty map.
        if (null == stdScmDataMap || stdScmDataMap.size() == 0) {
            return Collections.emptyMap();
        }
        Map<String, StdScmItemEntity> result = new HashMap<>(10);
        List<StdItemIsUseRankParam> params = new ArrayList<>(10);
        Map<Integer, String> indexPMap = new HashMap<>(16);
        for (StdScmItemEntityParam data : dataList) {
            String unionId = data.getUnionId();
            Long stdScmId = data.getStdScmId();
            Long structureId = data.getStructureId();
            Long itemId = data.getItemId();

            // The key is built with the same join as the grouping key: stdScmId 5, structureId 7
            // and itemId 9 look up "5#7#9".
            List<DynamicObject> queryData = stdScmDataMap.get(join(String.valueOf(stdScmId), String.valueOf(structureId), String.valueOf(itemId)));
            if(queryData == null){
                continue;
            }
            setStdScmItemEntity(result, params, unionId, queryData, indexPMap);

        }
        // Runs once after every entity exists, because it needs the complete params list and index
        // map.
        stdItemUseRank(result, params, indexPMap);
        return result;
    }

    public static Map<String, StdScmItemEntity> matchStdScmItemEntityByIds(List<Long> stdScmIds, String appScope) {
        if (CollectionUtils.isEmpty(stdScmIds) || SWCStringUtils.isEmpty(appScope)) {
            return Collections.emptyMap();
        }
        Map<String, List<DynamicObject>> stdScmDataMap = queryStdScmDynsByIdAndAppScope(appScope, stdScmIds);
        if (null == stdScmDataMap || stdScmDataMap.size() == 0) {
            return Collections.emptyMap();
        }
        Map<String, StdScmItemEntity> result = new HashMap<>(10);
        List<StdItemIsUseRankParam> params = new ArrayList<>(10);
        Map<Integer, String> indexPMap = new HashMap<>(16);
        // Here the grouping key itself, such as "5#7#9", becomes the unionId of each result
        // entity.
        for (Map.Entry<String, List<DynamicObject>> entry : stdScmDataMap.entrySet()) {
            String unionId = entry.getKey();
            List<DynamicObject> queryData = entry.getValue();
            setStdScmItemEntity(result, params, unionId, queryData, indexPMap);
        }
        stdItemUseRank(result, params, indexPMap);
        return result;
    }


    /**
     * Pairs results with params by position: the result at index i goes to the unionId stored
     * under key i when param i was added.
     */
    private static void stdItemUseRank(Map<String, StdScmItemEntity> result, List<StdItemIsUseRankParam> params, Map<Integer, String> indexPMap) {
        if (CollectionUtils.isEmpty(params)) {
            return;
        }
        List<StdItemIsUseRankResult> stdItemUseRankMap = new StdTableSpiServiceImpl().getItemIsUseRank(params);
        for (int indexR = 0; indexR < stdItemUseRankMap.size(); indexR++) {
            StdItemIsUseRankResult stdItemIsUseRankResult = stdItemUseRankMap.get(indexR);
            String unionId = indexPMap.get(indexR);
            StdScmItemEntity entry = result.get(unionId);
            // A null useRank leaves the entity's flag unchanged, and an index with no entity is
            // skipped.
            if (entry != null && stdItemIsUseRankResult.getUseRank() != null) {
                entry.setStdUseRank(stdItemIsUseRankResult.getUseRank());
            }
        }
    }

    private static void setStdScmItemEntity(Map<String, StdScmItemEntity> result, List<StdItemIsUseRankParam> params, String unionId, List<DynamicObject> queryDataList, Map<Integer, String> indexPMap) {
        // Scalar fields come from the first row only; the full group is used just for the
        // coefficient table ids.
        DynamicObject queryData = queryDataList.get(0);
        StdScmItemEntity entry = new StdScmItemEntity();
        entry.setUnionId(unionId);
        long stdTableVId = queryData.getLong("entryentity.salarystandard.sourcevid");
        String stdTableDataStatus = queryData.getString("entryentity.salarystandard.datastatus");
        String stdTableName = queryData.getString("entryentity.salarystandard.name");
        long stdScmId = queryData.getLong("id");
        long itemId = queryData.getLong("entryentity.standarditem.id");
        long stdTableId = queryData.getLong("entryentity.salarystandard.id");
        long structId = queryData.getLong("entryentity.salstructurent.id");
        long matchStrategyId = queryData.getLong("entryentity.matchstrategyid.id");
        long frequencyId = queryData.getLong("entryentity.salarystandard.frequency");
        long currencyId = queryData.getLong("entryentity.salarystandard.currency");
        String stdTableType = queryData.getString("entryentity.salarystandard.type");

        // Zero ids and empty strings are stored as null, so callers test for null rather than 0.
        entry.setStdScmId(stdScmId == 0 ? null : stdScmId);
        entry.setStdItemId(itemId == 0 ? null : itemId);
        entry.setStdTableId(stdTableId == 0 ? null : stdTableId);
        entry.setStdTableVid(stdTableVId == 0 ? null : stdTableVId);
        entry.setStdTableStatus(SWCStringUtils.isEmpty(stdTableDataStatus) ? null : stdTableDataStatus);
        entry.setStdTableName(SWCStringUtils.isEmpty(stdTableName) ? null : stdTableName);
        entry.setStructureId(structId == 0 ? null : structId);
        entry.setMatchStrategyId(matchStrategyId == 0 ? null : matchStrategyId);
        entry.setStdTableFrequency(frequencyId == 0 ? null : frequencyId);
        entry.setStdTableCurrency(currencyId == 0 ? null : currencyId);
        // One id per grouped row, in query order, with no de-duplication.
        entry.setCoefficientTableIds(queryDataList.stream().map(item -> item.getLong("entryentity.stdscmcoetab.fbasedataid")).collect(Collectors.toList()));
        entry.setMatchType(queryData.getString("entryentity.matchtype"));
        entry.setExcessControl(queryData.getString("entryentity.excesscontrol"));
        entry.setStdTableType(stdTableType);
        result.put(unionId, entry);
        // Entities without a table version id or item id stay in the result but get no rank-usage
        // query.
        if (stdTableVId == 0 || itemId == 0) {
            return;
        }
        StdItemIsUseRankParam param = new StdItemIsUseRankParam();
        // params.size() before the add equals the new param's index, so the third param gets key
        // 2.
        indexPMap.put(params.size(), unionId);
        // The rank query uses the table's source version id, not stdTableId.
        param.setStdTableId(stdTableVId);
        param.setStdItemId(itemId);
        params.add(param);
    }

    private static Map<String, List<DynamicObject>> queryStdScmDynsByIdAndAppScope(String appScope, List<Long> stdScmIds) {
        String selProp = "id,entryentity.salstructurent.id,entryentity.standarditem.id,entryentity.salarystandard.id," +
                "entryentity.stdscmcoetab.fbasedataid,entryentity.salarystandard.sourcevid," +
                "entryentity.matchstrategyid.id,entryentity.excesscontrol,entryentity.appscope," +
                "entryentity.matchtype,entryentity.salarystandard.frequency,entryentity.salarystandard.currency," +
                "entryentity.salarystandard.datastatus,entryentity.salarystandard.name,entryentity.salarystandard.type";
        DynamicObject[] dynamicObjects = queryStdScmByIdAndAppScope(stdScmIds, appScope, selProp);
        if (dynamicObjects == null || dynamicObjects.length == 0) {
            return Collections.emptyMap();
        }
        // Rows are grouped by header id, structure id and item id, so several rows that share one
        // triple fall into one list.
        return Arrays.stream(dynamicObjects).collect(Collectors.groupingBy(
                item -> join(item.getString("id"), item.getString("entryentity.salstructurent.id"), item.getString("entryentity.standarditem.id"))));
    }

    /**
     * 查询薪酬标准应用(薪酬标准应用实体)
     *
     * @param stdScmIds 薪酬标准应用Ids
     * @param appScope  应用范围
     * @param selProp   查询字段
     * @return 薪酬标准应用
     */
    public static DynamicObject[] queryStdScmByIdAndAppScope(List<Long> stdScmIds, String appScope, String selProp) {
        // Scope matching uses like with "%," + appScope + ",%", so the stored appscope text must
        // wrap each value in commas: ",A,B," matches scope B, but "A,B" does not.
        SWCDataServiceHelper stdScmHelper = new SWCDataServiceHelper("hcdm_stdscm");
        return stdScmHelper.queryOriginalArray(selProp,
                new QFilter[]{new QFilter("id", "in", stdScmIds),
                        new QFilter("entryentity.appscope", "like", "%," + appScope + ",%")}
        );
    }


    private static String join(String... strs) {
        // Null or empty input yields an empty string. Otherwise the parts are joined with '#', so
        // ("5","7","9") gives "5#7#9".
        if (strs == null || strs.length == 0) {
            return "";
        }
        return String.join("#", strs);
    }
}
