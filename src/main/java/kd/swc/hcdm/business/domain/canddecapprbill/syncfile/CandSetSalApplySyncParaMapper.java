/*
 * Turns one loaded candidate salary approval bill into a CandDecApprBillSyncFileParam: a header
 * map of the bill's fields plus one map per entryentity row. Fields are copied by property type:
 * base data references become ids, multi base data becomes id lists, and the id becomes
 * _uniquecode. A few fields get renamed or extra keys. Each row map starts as a copy of the header
 * map, and the row's own fields then overwrite matching keys. Fixed fields are stamped after each
 * field loop, so they win over copied values.
 */
package kd.swc.hcdm.business.domain.canddecapprbill.syncfile;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hcdm.common.decadjrecord.enums.DecAdjRecordDataSourceEnum;
import kd.swc.hcdm.common.entity.canddecapprbill.CandDecApprBillSyncFileParam;

import org.apache.commons.lang.StringUtils;

/**
 * 同步档案参数映射
 */
public class CandSetSalApplySyncParaMapper {

    /**
     * Returns null only for a null bill; when the bill has no entryentity rows, item params are
     * never set.
     */
    public static CandDecApprBillSyncFileParam transformToMap(DynamicObject applyDyn) {

        if (null == applyDyn) {
            return null;
        }

        Map<String, Object> data = Maps.newLinkedHashMapWithExpectedSize(16);

        // Read once and reused as billId and as bussinessid on the header and on every row.
        long applyId = applyDyn.getLong("id");

        DataEntityPropertyCollection properties = applyDyn.getDataEntityType().getProperties();

        // 映射同步档案字段
        for (IDataEntityProperty property : properties) {
            String fileName = property.getName();
            if (StringUtils.equals(fileName, "id")) {
                // The bill id is sent as a string under _uniquecode instead of id, e.g. 1001
                // becomes "1001".
                data.put("_uniquecode", String.valueOf(applyDyn.get(fileName)));
            } else if (property instanceof BasedataProp) {
                // An unset reference reads as id 0 and is skipped, so its key is left out rather
                // than sent as 0.
                if (0L == applyDyn.getLong(fileName + ".id")) {
                    continue;
                }
                data.put(fileName, applyDyn.getLong(fileName + ".id"));
                // assignment also yields employee, the assigned person's id; salaryadjrsn and org
                // are sent again under salaryadjustrsn and hcdmorg.
                if("assignment".equals(fileName) && null != applyDyn.get("assignment")){
                    data.put("employee", applyDyn.get("assignment.employee.id"));
                }
                if("salaryadjrsn".equals(fileName) && null != applyDyn.get("salaryadjrsn")){
                    data.put("salaryadjustrsn", applyDyn.get("salaryadjrsn.id"));
                }
                if("org".equals(fileName) && null != applyDyn.get("org")){
                    data.put("hcdmorg", applyDyn.get("org.id"));
                }
            } else if (property instanceof MulBasedataProp) {
                DynamicObjectCollection dynamicObjects = applyDyn.getDynamicObjectCollection(fileName);
                if(dynamicObjects != null && dynamicObjects.size() >0){
                    // Each selected row of a multi base data field holds its referenced id in
                    // fbasedataid_id; an empty collection leaves the key out.
                    List<Long> dynamicObjectsIds = dynamicObjects.stream().map(dynamicObject -> dynamicObject.getLong("fbasedataid_id")).collect(Collectors.toList());
                    data.put(fileName, dynamicObjectsIds);
                }
            } else if("deceffectdate".equals(fileName)){
                // The effective date is sent only as bsed; no deceffectdate key is added.
                data.put("bsed", applyDyn.get(fileName));
            } else {
                data.put(fileName, applyDyn.get(fileName));
            }

        }

        // 固定字段赋值
        data.putIfAbsent("bizentity", "hcdm_canddecapprbill");
        // putIfAbsent keeps a bizentity or biznumber already copied from a same-named bill field,
        // while the put calls below always overwrite.
        data.putIfAbsent("biznumber", applyDyn.getString("billno"));
        data.put("datasource", "3");
        data.put("bussinessid", applyId);
        data.put("_isaudit", true);

        CandDecApprBillSyncFileParam param = new CandDecApprBillSyncFileParam();
        param.setBillId(applyId);
        param.setPersonDataParam(data);

        // 多条明细行
        DynamicObjectCollection itemDyns = applyDyn.getDynamicObjectCollection("entryentity");
        if (!CollectionUtils.isEmpty(itemDyns)) {
            List<Map<String, Object>> itemParaList = Lists.newArrayListWithExpectedSize(itemDyns.size());
            param.setItemParams(itemParaList);
            for (DynamicObject itemDyn : itemDyns) {
                Map<String, Object> itemParamMap = Maps.newLinkedHashMapWithExpectedSize(50);

                DataEntityPropertyCollection entryProperties = itemDyn.getDataEntityType().getProperties();

                itemParaList.add(itemParamMap);

                // Header values go in first, so a same-named row field replaces them; a row base
                // data field with id 0 is skipped, so the header's value for that name remains.
                itemParamMap.putAll(data);

                // 映射明细同步档案字段
                for (IDataEntityProperty property : entryProperties) {
                    String fileName = property.getName();
                    if (StringUtils.equals(fileName, "id")) {
                        // The row id replaces the bill's _uniquecode inherited from the header,
                        // giving each row its own key.
                        itemParamMap.put("_uniquecode", String.valueOf(itemDyn.get(fileName)));
                    } else if (property instanceof BasedataProp) {
                        if (0L == itemDyn.getLong(fileName + ".id")) {
                            continue;
                        }
                        itemParamMap.put(fileName, itemDyn.getLong(fileName + ".id"));
                    } else if (property instanceof MulBasedataProp) {
                        DynamicObjectCollection dynamicObjects = itemDyn.getDynamicObjectCollection(fileName);
                        if(dynamicObjects != null && dynamicObjects.size() >0){
                            List<Long> dynamicObjectsIds = dynamicObjects.stream().map(dynamicObject -> dynamicObject.getLong("fbasedataid_id")).collect(Collectors.toList());
                            if (null != dynamicObjectsIds) {
                                itemParamMap.put(fileName, dynamicObjectsIds);
                            }
                        }
                    } else {
                        itemParamMap.put(fileName, itemDyn.get(fileName));
                    }
                }

                // 固定字段赋值
                itemParamMap.put("datasource", DecAdjRecordDataSourceEnum.CANDIDATE_BILL.getCode());
                // Set after the row field loop so a same-named row field cannot replace the bill
                // id; the datasource line above likewise replaces the header's "3" with the
                // CANDIDATE_BILL code.
                itemParamMap.put("bussinessid", applyId);
            }

        }

        return param;
    }
}
