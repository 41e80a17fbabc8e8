/*
 * Builds a sidebar container with one empty child panel per history record or date version, keeps
 * the matching record ids in the app cache, and later fills each child with a read-only form or
 * shows an empty placeholder. createFlexpanelAp (or createFlexpanelApNoHis) must run before
 * showEntryHisPage. The show step reads the id list back from the cache under cacheKey and targets
 * each child by panelKey plus its position. An empty result removes the cache entry, so a later
 * show call falls back to the placeholder page.
 */
package kd.swc.hcdm.business.domain.salaryadjfile.sidebar;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.cache.ISWCAppCache;

public class FileSidebarService {

    private FileSidebarService() {
    }

    /**
     * Queries pageKey's entity with qFilters, newest bsed first with ties ordered by modifytime,
     * and adds a full-width child panel keyed panelKey plus its zero-based position for each row.
     * Ids are collected in the same order, so position i in the cached list matches child
     * panelKey+i. For example, three rows give children panelKey0, panelKey1 and panelKey2 and a
     * three-id list.
     */
    public static FlexPanelAp createFlexpanelAp(QFilter[] qFilters, ISWCAppCache appCache, String cacheKey,
                                                String pageKey, String panelKey) {
        FlexPanelAp flexPanelAp = new FlexPanelAp();
        flexPanelAp.setKey(panelKey);
        SWCDataServiceHelper helper = new SWCDataServiceHelper(pageKey);
        DynamicObjectCollection objects = helper.queryColl("id,datastatus,bsed,createtime,modifytime", qFilters,
                "bsed desc,modifytime desc");
        if (objects.size() > 0) {
            List<Object> pkList = new ArrayList<>(10);
            int index = -1;
            for (DynamicObject dynamicObject : objects) {
                index++;
                FlexPanelAp flexPanel = new FlexPanelAp();
                flexPanel.setWidth(new LocaleString("100%"));
                flexPanel.setKey(panelKey + index);
                flexPanelAp.getItems().add(flexPanel);
                pkList.add(dynamicObject.getLong("id"));
            }
            appCache.put(cacheKey, pkList);
        } else {
            // 没有记录时也需要清除缓存
            clearCacheByClosePage(appCache, cacheKey);
        }
        return flexPanelAp;
    }

    /**
     * Uses the same layout as createFlexpanelAp, but the child count is the size of allDateVersion
     * rather than a query result: one child per map in the list, and the cached id is the first
     * record of that version. Each child gets a Style holding a new Margin. A null or empty list
     * removes the cache entry instead.
     */
    public static FlexPanelAp createFlexpanelApNoHis(List<Map<Date, List<DynamicObject>>> allDateVersion,
                                                     ISWCAppCache appCache, String cacheKey, String pageKey, String panelKey) {
        FlexPanelAp flexPanelAp = new FlexPanelAp();
        flexPanelAp.setKey(panelKey);
        if (!CollectionUtils.isEmpty(allDateVersion)) {
            List<Object> pkList = new ArrayList<>(10);
            for (int i = 0; i < allDateVersion.size(); i++) {
                FlexPanelAp flexPanel = new FlexPanelAp();
                flexPanel.setWidth(new LocaleString("100%"));
                flexPanel.setKey(panelKey + i);
                Style style = new Style();
                Margin margin = new Margin();
                style.setMargin(margin);
                flexPanel.setStyle(style);
                flexPanelAp.getItems().add(flexPanel);
                // 版本中的首条记录即该版本日期生效的记录
                pkList.add(allDateVersion.get(i).values().iterator().next().get(0).getLong("id"));
            }
            appCache.put(cacheKey, pkList);
        } else {
            // 没有记录时也需要清除缓存
            clearCacheByClosePage(appCache, cacheKey);
        }
        return flexPanelAp;
    }

    /**
     * Opens the form whose id is cacheKey once per cached id, each in view status inside child
     * container panelKey+i, and passes fileId and view-only flags as custom parameters. The
     * children must already exist under those keys, which holds when the list came from the create
     * methods. With a list, the main panel is shown and panelKey+"empty" is hidden. With no list
     * or an empty one, hcdm_emptypage is loaded into panelKey+"empty" and the visibility is
     * swapped.
     */
    public static void showEntryHisPage(IFormView formView, ISWCAppCache appCache, String cacheKey, String fileId,
                                        String panelKey) {

        // Element types are not checked; each element goes to setPkId as it is, so it must be a
        // key the target form accepts.
        List<?> cachePkList = appCache.get(cacheKey, List.class);

        if (null != cachePkList && cachePkList.size() > 0) {
            int size = cachePkList.size();
            for (int i = 0; i < size; i++) {
                BaseShowParameter formShowParameter = new BaseShowParameter();
                formShowParameter.setFormId(cacheKey);
                formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
                formShowParameter.getOpenStyle().setTargetKey(panelKey + i);
                formShowParameter.setPkId(cachePkList.get(i));
                formShowParameter.setStatus(OperationStatus.VIEW); // 查看状态
                formShowParameter.setCustomParam("fromPage", "fromHisAction");
                formShowParameter.setCustomParam("isOnlyView", "true");

                formShowParameter.setCustomParam("key_custom_param_fileid", fileId);
                formView.showForm(formShowParameter);
            }
            formView.setVisible(Boolean.FALSE, panelKey + "empty");
            formView.setVisible(Boolean.TRUE, panelKey);
        } else{
            showEmptyPage(panelKey + "empty", formView);
            formView.setVisible(Boolean.FALSE, panelKey);
            formView.setVisible(Boolean.TRUE, panelKey + "empty");
        }
    }

    /**
     * 关闭页面的时候清除缓存
     * @param appCache
     * @param cacheKey
     */
    public static void clearCacheByClosePage(ISWCAppCache appCache, String cacheKey) {
        appCache.remove(cacheKey);
    }


    /**
     * Loads hcdm_emptypage into the container whose key is passed as panelKey; showEntryHisPage
     * passes the placeholder key here, not the main panel key.
     */
    public static void showEmptyPage(String panelKey,IFormView view){
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("hcdm_emptypage");
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.getOpenStyle().setTargetKey(panelKey);
        view.showForm(formShowParameter);
    }


}
