/*
 * Adds extra query filters for contrast property configurations, depending on the scene named in
 * the event. The three known scenes all build the same filters; any other scene does nothing. For
 * each configuration the entity's metadata is loaded, and filters on enable, status and current
 * version are added only where the entity has those fields. The resulting list is stored in the
 * event's customer filter map under the configuration id.
 */
package kd.swc.hcdm.business.domain.salarystandard.matchprop;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.IStdTableContrastPropExtPlugin;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetCustomerQFilterEventArgs;
import kd.sdk.swc.hcdm.common.dto.stdtab.ContrastPropConfigEntity;

public class DefaultStdTableContrastPropExtPlugin implements IStdTableContrastPropExtPlugin {

    private final static Log log = LogFactory.getLog(DefaultStdTableContrastPropExtPlugin.class);

    @Override
    public void onGetCustomerQFilter(OnGetCustomerQFilterEventArgs event) {
        String scene = event.getScene();
        // The scene must not be null, because switching on a null `String` throws
        // `NullPointerException`.
        switch (scene){
            case "beforeF7Select":
                prepareQFilterForBeforeF7(event);
                break;
            case "downloadTemplate":
                prepareQFilterForBeforeDownloadTpl(event);
                break;
            case "importValidate":
                prepareQFilterForBeforeImportValidate(event);
                break;
            // Unknown scenes leave the event's customer filter map untouched.
            default:
                // nothing todo
                break;
        }
    }

    /**
     * 加载对比项过滤条件：只加载可用、已审核、当前版本的数据
     * @param event 主体信息
     */
    private void prepareQFilterForBeforeF7(OnGetCustomerQFilterEventArgs event) {
        List<ContrastPropConfigEntity> propCfgList = event.getPropCfgList();
        for (ContrastPropConfigEntity configEntity : propCfgList) {
            // The configuration's object type id is used as the entity name for the metadata
            // lookup.
            String entityName = configEntity.getObjectTypeIId();
            //获取元数据属性
            MainEntityType mainEntityType  = MetadataServiceHelper.getDataEntityType(entityName);
            Map<String, IDataEntityProperty> allFields = mainEntityType.getAllFields();
            ArrayList<QFilter> qFilters = Lists.newArrayList();

            // 根据元数据中存在的属性追加过滤条件
            if(allFields.containsKey("enable")){
                qFilters.add(new QFilter("enable", "=", "1"));
            }
            if(allFields.containsKey("status")){
                qFilters.add(new QFilter("status", "=", "C"));
            }
            if(allFields.containsKey("iscurrentversion")){
                qFilters.add(new QFilter("iscurrentversion", "=", "1"));
            }

            // A configuration whose entity has none of the three fields gets no entry. Otherwise
            // `put` replaces any list already stored for that configuration id.
            if (!qFilters.isEmpty()) {
                event.getCustomerQFilter().put(configEntity.getId(), qFilters);
            }
        }
    }

    /**
     * 下载模版，加载对比项过滤条件：
     * @param event 主体信息
     */
    private void prepareQFilterForBeforeDownloadTpl(OnGetCustomerQFilterEventArgs event) {
        // Uses the same rules as F7 selection, so the template offers the same candidates.
        prepareQFilterForBeforeF7(event);
    }

    /**
     * 导入校验，加载对比项过滤条件：
     * @param event 主体信息
     */
    private void prepareQFilterForBeforeImportValidate(OnGetCustomerQFilterEventArgs event) {
        // Uses the same rules as F7 selection, so imported values are checked against the same
        // candidate set.
        prepareQFilterForBeforeF7(event);
    }

}
