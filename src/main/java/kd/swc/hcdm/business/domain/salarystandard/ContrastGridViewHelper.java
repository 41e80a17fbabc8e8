/*
 * Builds the dynamic grid and query-panel layouts for comparing salary standard rows, registers
 * the matching entity properties, prunes contrast rows by per-property filters and prepares the
 * show parameters for the preview analysis page. Layout builders and property registration take
 * their containers from EntryParamContainerHelper using the same contrast properties, so the
 * controls and the registered fields describe the same columns. getPreviewQFilterWithExt produces
 * a filter map keyed by property config id, and filterContrastRow uses that map together with a
 * map of id lists. filterContrastRow edits the row list and the rows in place and returns the
 * indexes of the rows it removed.
 */
package kd.swc.hcdm.business.domain.salarystandard;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.common.util.guava.ImmutableMapUtil;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.IStdTableContrastPropExtPlugin;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetCustomerQFilterEventArgs;
import kd.sdk.swc.hcdm.common.dto.stdtab.ContrastPropConfigEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.ContrastPropEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.ContrastRowDataEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStandardSmallEntryData;
import kd.swc.hcdm.business.domain.salarystandard.grid.EntryParamContainerHelper;
import kd.swc.hcdm.business.domain.salarystandard.matchprop.DefaultStdTableContrastPropExtPlugin;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.dynamic.grid.EntryParamContainer;
import kd.swc.hsbp.common.dynamic.grid.EntryParamContainerBaseHelper;
import kd.swc.hsbp.common.dynamic.grid.MulBasedataFieldParamContainer;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

public class ContrastGridViewHelper {
    public static final Log logger = LogFactory.getLog(ContrastGridViewHelper.class);

    /**
     * Maps an entity number to its query view form number; any entity other than the single key
     * here yields a null form id.
     */
    private static final Map<String, String> entityQueryViewMap = ImmutableMapUtil.of("hcdm_salarystandard", "hcdm_salarystdqueryview");
    public static final int MAX_TOTAL_ROW = 100000; // 匹配上的数据最多只显示10w行
    public static final int DEFAULT_PAGE_ROWS = 5000; // 默认每页显示5000行

    /**
     * 根据下拉多值字段的属性构建对比列的分录包装容器
     *
     */
    public static EntryAp createEntryApForGrid(EntityMetadata entityMetadata, SalaryStandardSmallEntryData standardEntryData) {
        List<EntryParamContainer> createEntryBuildParamForTabular = EntryParamContainerHelper.createEntryBuildParamForTabular(entityMetadata, standardEntryData);
        // The contrast multi-value columns come first in the list and the tabular containers are
        // appended after them, so this is the column order used to build the control.
        List<EntryParamContainer> entryApBuildParam = EntryParamContainerHelper.createMulBaseParamForContrast(entityMetadata, standardEntryData.getContrastPropEntities());
        entryApBuildParam.addAll(createEntryBuildParamForTabular);
        //根据下拉多值字段的属性构建分录
        EntryAp entryAp = EntryParamContainerBaseHelper.createControlAp(entryApBuildParam);
        // Turns on the row sequence number column of the generated entry.
        entryAp.setShowSeq(true);
        return entryAp;
    }

    /**
     * 根据下拉多值字段的属性构建对比列的实体属性
     */
    public static void registerPropertyForGrid(SalaryStandardSmallEntryData standardEntryData, EntryType entryType) {
        // Metadata is null because only properties are registered here, not controls. Tabular
        // containers come first here and contrast containers are appended after them.
        List<EntryParamContainer> entryBuildParamForTabular = EntryParamContainerHelper.createEntryBuildParamForTabular(null, standardEntryData);
        List<EntryParamContainer> mulBaseParamForContrast = EntryParamContainerHelper.createMulBaseParamForContrast(null, standardEntryData.getContrastPropEntities());
        entryBuildParamForTabular.addAll(mulBaseParamForContrast);
        EntryParamContainerBaseHelper.registProp(entryBuildParamForTabular, entryType);
    }

    /**
     * Returns an empty map when there is no page or its model has no data loaded; otherwise it
     * runs the extension plugins, with DefaultStdTableContrastPropExtPlugin as the default, for
     * the "stdtable_preview" scene.
     */
    public static Map<Long, List<QFilter>> getPreviewQFilterWithExt(List<ContrastPropConfigEntity> propConfigEntities, IFormView mainPage) {
        if (mainPage == null || !mainPage.getModel().isDataLoaded()) {
            return Collections.emptyMap();
        }
        HRPluginProxy<IStdTableContrastPropExtPlugin> pluginProxy = HRPlugInProxyFactory.create(new DefaultStdTableContrastPropExtPlugin(),
            IStdTableContrastPropExtPlugin.class, IStdTableContrastPropExtPlugin.class.getName(), null);
        OnGetCustomerQFilterEventArgs event = new OnGetCustomerQFilterEventArgs(mainPage);
        event.setPropCfgList(propConfigEntities);
        event.setScene("stdtable_preview");
        // The plugins write their filters onto the shared event object, so the lambda returns null
        // and the result is read from the event afterwards.
        pluginProxy.callAfter(plugin -> {
            plugin.onGetCustomerQFilterForStdPreview(event);
            return null;
        });
        logger.info("onGetCustomerQFilterForStdPreview : result = {}", event.getCustomerQFilter());
        return event.getCustomerQFilter();
    }

    /**
     * 校验行数据权限，并重新设置rowdata中的矩阵列的值
     *
     */
    public static Set<Integer> filterContrastRow(List<ContrastRowDataEntity> contrastRowEntities,
                                                 List<ContrastPropEntity> contrastPropEntities,
                                                 Map<Long, List<QFilter>> previewQFilterMap,
                                                 Map<Long, List<Long>> commonFilterParam) {
        // With neither filter source present, nothing can be pruned, so the rows are left
        // untouched and no indexes are returned.
        if (MapUtils.isEmpty(previewQFilterMap) && MapUtils.isEmpty(commonFilterParam)) {
            return Collections.emptySet();
        }

        // 所有矩阵列的，所有行数据，的每个矩阵列的去重值
        Map<Long, Set<Object>> originalPropIdSetMap = Maps.newHashMapWithExpectedSize(contrastPropEntities.size());
        // 所有矩阵列的，所有有权限数据，的每个矩阵列的去重值
        Map<Long, Set<Object>> finalPropIdSetMap = Maps.newHashMapWithExpectedSize(contrastPropEntities.size());

        // 这个循环是获取各个矩阵列唯一值
        for (ContrastRowDataEntity contrastRowEntity : contrastRowEntities) {
            Map<Long, List<Object>> stdPropValueMap = contrastRowEntity.getStdPropValueMap();
            for (Map.Entry<Long, List<Object>> entry : stdPropValueMap.entrySet()) {
                Set<Object> valueSet = originalPropIdSetMap.computeIfAbsent(entry.getKey(), value -> Sets.newHashSet());
                valueSet.addAll(entry.getValue());
            }
        }

        // 继续校验权限
        Map<Long, Integer> propIndex = Maps.newHashMapWithExpectedSize(contrastPropEntities.size());
        for (int i = 0; i < contrastPropEntities.size(); i++) {
            ContrastPropEntity prop = contrastPropEntities.get(i);
            Long propConfigId = prop.getPropConfigId();
            propIndex.put(propConfigId, i);
            // Plugin filters and an "id in" filter built from commonFilterParam are gathered into
            // one list and sent in a single query for this property.
            ArrayList<QFilter> allFilters = Lists.newArrayList();

            if (previewQFilterMap != null) {
                List<QFilter> previewQFilters = previewQFilterMap.get(propConfigId);
                if (CollectionUtils.isNotEmpty(previewQFilters)) {
                    allFilters.addAll(previewQFilters);
                }
            }

            if (commonFilterParam != null) {
                List<Long> values = commonFilterParam.get(propConfigId);
                if (CollectionUtils.isNotEmpty(values)) {
                    allFilters.add(new QFilter("id", "in", values));
                }
            }

            // A property with no filters gets no entry in finalPropIdSetMap, so its row values are
            // never pruned below.
            if (!allFilters.isEmpty()) {
                // 组装权限
                SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(prop.getPropConfigEntity().getObjectTypeIId());
                // Only the id field of the property's object type is queried, and the returned ids
                // are later matched with contains against row values, so both must be of the same
                // runtime type.
                DynamicObject[] finalResult = serviceHelper.query("id", allFilters.toArray(new QFilter[0]));
                Set<Object> finalIdSet = Arrays.stream(finalResult).map(rowObj -> rowObj.get("id"))
                        .collect(Collectors.toSet());
                finalPropIdSetMap.put(propConfigId, finalIdSet);
            }
        }

        // 移除权限校验后失效的行数据
        HashSet<Integer> unPermissionRows = Sets.newHashSetWithExpectedSize(contrastRowEntities.size());
        // An explicit iterator is used because rows are removed while the list is being walked.
        Iterator<ContrastRowDataEntity> iterator = contrastRowEntities.iterator();
        while (iterator.hasNext()) {
            ContrastRowDataEntity rowDataEntity = iterator.next();
            Map<Long, List<Object>> stdPropValueMap = rowDataEntity.getStdPropValueMap();
            for (Map.Entry<Long, List<Object>> entry : stdPropValueMap.entrySet()) {
                Set<Object> permissionPropIdSet = finalPropIdSetMap.get(entry.getKey());

                // Empty value lists and properties without a permitted id set are kept as they
                // are.
                if (CollectionUtils.isNotEmpty(entry.getValue()) && permissionPropIdSet != null) {
                    // Keeps only the permitted ids in their original order; for example, values
                    // [1, 2, 3] with permitted set {2, 3, 9} become [2, 3].
                    List<Object> permissionValId = entry.getValue().stream().filter(permissionPropIdSet::contains).collect(Collectors.toList());
                    if (permissionValId.isEmpty()) {
                        // 某个矩阵列的值都没有权限的时候，直接删除行数据
                        iterator.remove();
                        unPermissionRows.add(rowDataEntity.getRowIndex());
                        break;
                    }
                    entry.setValue(permissionValId);
                    // 同步修改标准表对比列的值
                    rowDataEntity.getStdContrastArrValue(contrastPropEntities).set(propIndex.get(entry.getKey()), permissionValId);
                }
            }
        }

        // The list passed in now holds only the rows that kept at least one permitted value for
        // every filtered property.
        return unPermissionRows;
    }

    /**
     * 创建查询面板
     *
     */
    public static FlexPanelAp createQueryPanel(EntityMetadata entityMetadata, SalaryStandardSmallEntryData standardEntryData) {
        // The query panel holds only multi-select base data fields for the contrast properties,
        // with no tabular columns.
        List<EntryParamContainer> containers = EntryParamContainerHelper.createMulBaseParamForQueryPanel(entityMetadata, standardEntryData.getContrastPropEntities());
        FlexPanelAp flexPanelAp = EntryParamContainerHelper.createPanelAp(containers);
        return flexPanelAp;
    }

    /**
     * 为查询面板注册多选基础资料的实体属性
     */
    public static void registerPropertyQueryPanel(SalaryStandardSmallEntryData standardEntryData, EntityType panelEntityType) {
        // Metadata is null because only properties are registered; containers of any other type
        // are skipped.
        List<EntryParamContainer> containers = EntryParamContainerHelper.createMulBaseParamForQueryPanel(null, standardEntryData.getContrastPropEntities());
        for (EntryParamContainer entryParamContainer : containers) {
            if (entryParamContainer instanceof MulBasedataFieldParamContainer) {
                ((MulBasedataFieldParamContainer) entryParamContainer).registerProp(panelEntityType);
            }
        }
    }

    /**
     * 获取标准表预览分析查询的表单参数
     *
     */
    public static BaseShowParameter getStandardCompareForm(String parentPageId, Object pkId, String entityId) {
        BaseShowParameter form = new BaseShowParameter();
        form.setPkId(pkId);
        // An entity id that is not in entityQueryViewMap leaves the form id null.
        form.setFormId(getQueryViewByEntityId(entityId));
        // 新标签页--主附页面
        form.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        form.setStatus(OperationStatus.VIEW);
        // The page id is derived from the parent page and pk, so the same standard opened from the
        // same parent always gets the same page id.
        form.setPageId(getStdComparePageId(parentPageId, pkId));
        form.setCaption(ResManager.loadKDString("预览分析查询", "ContrastGridViewHelper_0",
            "swc-hcdm-business", new Object[0]));
        return form;
    }

    private static String getQueryViewByEntityId(String entityId) {
        return entityQueryViewMap.get(entityId);
    }

    private static String getStdComparePageId(String parentPageId, Object pkid) {
        // For example, parent "p1" and pk 100 give "p1suffixPageIdStandardCompare100".
        return String.format("%s%s%s", parentPageId, "suffixPageIdStandardCompare", pkid);
    }
}
