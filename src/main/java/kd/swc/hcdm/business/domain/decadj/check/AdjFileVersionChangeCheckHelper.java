/*
 * Re-matches salary adjustment file versions and reports, per version id, whether the version
 * matched now is still the one given. checkIsAdjFileVersionChanged builds one request row per
 * input, keyed by its unionId, and sends all rows together to
 * AdjFileInfoSpiServiceImpl.matchAdjFileVersion. It then maps the returned rows back to version
 * ids through that unionId. If the whole call fails, matchUpdatePersonFailMap gives false for
 * every id.
 */
package kd.swc.hcdm.business.domain.decadj.check;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.swc.hcdm.business.internal.spi.IAdjFileInfoSpiService;
import kd.sdk.swc.hcdm.common.dto.adjfile.AdjFileMatchParam;
import kd.swc.hcdm.business.application.sdkservice.AdjFileInfoSpiServiceImpl;
import kd.swc.hsbp.common.util.SWCObjectUtils;

/**
 * @Description 调薪明细算薪前置检查的调薪版本检查帮助类
 */
public class AdjFileVersionChangeCheckHelper {

    /**
     * 检查调薪版本是否发生变化
     * @param adjFileMatch 调薪版本ID与调薪匹配参数
     * @return 调薪版本ID与匹配结果，版本未变化为true
     */
    public static Map<Long, Boolean> checkIsAdjFileVersionChanged(Map<Long, AdjFileMatchParam> adjFileMatch){

        //1.1调薪ID和调薪匹配唯一标识Map
        Map<Long, String> adjFileVIdAndUnionIdMap = new HashMap<>(adjFileMatch.size());
        // The unionId is the only link between request rows and response rows, so it is recorded
        // per version id before the call.
        for (Map.Entry<Long, AdjFileMatchParam> entry : adjFileMatch.entrySet()) {
            adjFileVIdAndUnionIdMap.put(entry.getKey(), entry.getValue().getUnionId());
        }
        List<AdjFileMatchParam> adjFileMatchparsms = adjFileMatch.values().stream().collect(Collectors.toList());

        //1.2根据调薪信息参数，调用接口重新匹配调薪版本
        Map<String, Object> params = new HashMap<>(16);
        List<Map<String, Object>> dataList = new ArrayList<>(adjFileMatchparsms.size());
        for (AdjFileMatchParam matchParam : adjFileMatchparsms) {
            Map<String, Object> dataMap = new HashMap<>(16);
            // Each row carries _uniquecode for matching the reply plus adjFileBoId, bsed and bsled
            // as the matching inputs; the version id itself is not sent.
            dataMap.put("_uniquecode", matchParam.getUnionId());
            dataMap.put("adjFileBoId", matchParam.getAdjFileBoId());
            dataMap.put("bsed", matchParam.getBsed());
            dataMap.put("bsled", matchParam.getBsled());
            dataList.add(dataMap);
        }
        params.put("data", dataList);

        //1.3 接口无返回结果，都算匹配失败
        IAdjFileInfoSpiService adjFileInfoService = new AdjFileInfoSpiServiceImpl();
        // The reply is read as a map with a success flag and a data list of per-row maps.
        Map<String, Object> matchResultMap = adjFileInfoService.matchAdjFileVersion(params);
        if (matchResultMap == null || matchResultMap.size() == 0) {
            return matchUpdatePersonFailMap(adjFileMatch);
        }

        Boolean success = (Boolean) matchResultMap.get("success");
        //接口返回失败，都算不匹配调薪版本
        if (success == null || !success) {
            return matchUpdatePersonFailMap(adjFileMatch);
        }

        List<Map<String, Object>> adjFileDataList = (List<Map<String, Object>>) matchResultMap.get("data");
        if (adjFileDataList == null || adjFileDataList.size() == 0) {
            return matchUpdatePersonFailMap(adjFileMatch);
        }

        // Response rows are indexed by _uniquecode. If two rows share a code, the later one wins,
        // and input ids that share a unionId all read that same row.
        Map<String, Map<String, Object>> adjFileDataMap = new HashMap<>(adjFileDataList.size());
        for (Map<String, Object> adjFileData : adjFileDataList) {
            String uniqueCode = (String) adjFileData.get("_uniquecode");
            adjFileDataMap.put(uniqueCode,adjFileData);
        }

        Map<Long, Boolean> resultMap = Maps.newHashMapWithExpectedSize(adjFileMatch.size());

        for (Map.Entry<Long, String> entry : adjFileVIdAndUnionIdMap.entrySet()) {
            Long adjFileVId = entry.getKey();
            String unionId = entry.getValue();
            Map<String, Object> adjFileData = adjFileDataMap.get(unionId);
            // A version with no returned row, a failed row or an empty adjFile counts as changed.
            if (adjFileData == null || adjFileData.size() == 0) {
                resultMap.put(adjFileVId,  Boolean.FALSE);
                continue;
            }
            //获取本次匹配的结果
            boolean matchSuccess = (Boolean) adjFileData.get("success");
            //匹配失败，返回false
            if (!matchSuccess) {
                resultMap.put(adjFileVId,  Boolean.FALSE);
                continue;
            }
            DynamicObject matchAdjFile = (DynamicObject) adjFileData.get("adjFile");
            if (SWCObjectUtils.isEmpty(matchAdjFile)) {
                resultMap.put(adjFileVId, Boolean.FALSE);
                continue;
            }
            // The matched file's id is compared with the input key. For example, input 1001 that
            // re-matches to 1002 gives false, and one that re-matches to 1001 gives true.
            long matchAdjFileVID = matchAdjFile.getLong("id");
            //接口匹配出的调薪ID和传入的调薪版本ID不一致，说明版本发生变化
            if (matchAdjFileVID != adjFileVId) {
                resultMap.put(adjFileVId, Boolean.FALSE);
                continue;
            }
            //所有都相同，则本次版本没有变化
            resultMap.put(adjFileVId, Boolean.TRUE);
        }
        return resultMap;
    }

    //匹配结果返回失败使用
    private static Map<Long, Boolean> matchUpdatePersonFailMap(Map<Long, AdjFileMatchParam> adjFileMatch) {
        // Every input id maps to false, so the result always has the same keys as the input.
        Map<Long, Boolean> resultMap = Maps.newHashMapWithExpectedSize(adjFileMatch.size());
        for (Map.Entry<Long, AdjFileMatchParam> entry : adjFileMatch.entrySet()) {
            resultMap.put(entry.getKey(), Boolean.FALSE);
        }
        return resultMap;
    }
}
