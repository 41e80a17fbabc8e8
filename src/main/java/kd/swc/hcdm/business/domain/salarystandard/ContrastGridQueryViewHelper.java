/*
 * Switches the standard-table preview between three layouts, LIST, LISTSECOND and PREVIEW, by
 * toggling control visibility on a form view. Two fixed maps give, for each layout, the controls
 * to show and the controls to hide. An extension plugin decides the default layout and which
 * layouts are blocked. initPrivewPage applies that on first load, and setVisibleByHiddenExt
 * applies a later switch while leaving blocked controls out. The display-type controls are finally
 * hidden when the cached standard data is broadband or does not use salary counts.
 */
package kd.swc.hcdm.business.domain.salarystandard;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.form.IFormView;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.common.util.guava.ImmutableMapUtil;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.IStdTablePageExtPlugin;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetPreviewStyleEventArgs;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStandardEntryData;
import kd.sdk.swc.hcdm.common.enums.PreviewStyleEnum;
import kd.sdk.swc.hcdm.common.enums.SalaryStandardTypeEnum;
import kd.swc.hcdm.business.domain.salarystandard.calculate.DefaultStdTablePageExtPlugin;
import kd.swc.hcdm.common.entity.salarystandard.PreviewStyleEntity;

public class ContrastGridQueryViewHelper {

    /**
     * key为枚举值。value为需要显示的弹性域id
     */
    public static final Map<PreviewStyleEnum, List<String>> displayFlexMap = ImmutableMapUtil.of(
        PreviewStyleEnum.LIST, Lists.newArrayList("vectorapclick","previewap","vectorap2","contrastgridflex1","displaytype1"),
        PreviewStyleEnum.LISTSECOND, Lists.newArrayList("vectorapclick2","vectorap","previewap","contrastgridflex1","displaytype2"),
        PreviewStyleEnum.PREVIEW, Lists.newArrayList("previewapclick","vectorap","vectorap2","previewchartflex"));

    /**
     * key为枚举值。value为需要隐藏的弹性域id
     */
    public static final Map<PreviewStyleEnum, List<String>> hideFlexMap = ImmutableMapUtil.of(
        PreviewStyleEnum.LIST, Lists.newArrayList("previewapclick","vectorap","vectorapclick2","previewchartflex","displaytype2"),
        PreviewStyleEnum.LISTSECOND, Lists.newArrayList("vectorap2","vectorapclick","previewapclick","previewchartflex","displaytype1"),
        PreviewStyleEnum.PREVIEW, Lists.newArrayList("vectorapclick","vectorapclick2","previewap","contrastgridflex1"));

    /**
     * 调用拓展方法，获取默认展示的预览样式和需要屏蔽的预览样式
     * @param view
     * @param index
     */
    public static PreviewStyleEntity getPreviewStyleWithExt(IFormView view, String index){
        PreviewStyleEntity previewStyleEntity = new PreviewStyleEntity();
        OnGetPreviewStyleEventArgs evt = new OnGetPreviewStyleEventArgs(view);
        evt.setIndex(index);
        // The proxy is built with DefaultStdTablePageExtPlugin as its default implementation.
        // Whichever plugin runs fills the default layout and the blocked-layout set on evt, and
        // both are then copied into the result.
        HRPluginProxy<IStdTablePageExtPlugin> proxy = HRPlugInProxyFactory.create(new DefaultStdTablePageExtPlugin(),
            IStdTablePageExtPlugin.class,
            IStdTablePageExtPlugin.class.getName(), null);
        proxy.callReplaceIfPresent(extPlugin -> {
            IStdTablePageExtPlugin plugin = (IStdTablePageExtPlugin)extPlugin;
            plugin.onGetPreviewStyle(evt);
            return null;
        });
        previewStyleEntity.setDefaultPrivewStyle(evt.getDefaultPrivewStyle());
        previewStyleEntity.setNeedHiddenPrivewStyleSet(evt.getNeedHiddenPrivewStyleSet());
        return previewStyleEntity;
    }

    /**
     * 获取需要隐藏的弹性域id
     * @param privewStyleWithExt
     * @return
     */
    public static Set<String> getHiddenFlexs(PreviewStyleEntity privewStyleWithExt){
        // The set from the extension must not be null. Null members are skipped, and each
        // remaining layout adds all controls from its getVectorapList, merged without duplicates.
        Set<PreviewStyleEnum> hiddenPrivewStyleSet = privewStyleWithExt.getNeedHiddenPrivewStyleSet();
        Set<String> hiddenFlexsSet = Sets.newHashSetWithExpectedSize(16);
        // 将不为null的预览类型枚举对象，调用getVectorapList方法，
        // 并将其结果添加到 hiddenFlexsSet 集合中。
        hiddenPrivewStyleSet.stream().filter(Objects::nonNull)
            .map(PreviewStyleEnum::getVectorapList).forEach(hiddenFlexsSet::addAll);
        return hiddenFlexsSet;
    }

    /**
     * 初始化预览界面，调用拓展类
     *
     * @param view 页面
     * @param index 按钮
     */
    public static PreviewStyleEntity initPrivewPage(IFormView view, String index) {
        // 获取预览类型实体
        PreviewStyleEntity privewStyleWithExt = getPreviewStyleWithExt(view, index);
        PreviewStyleEnum defaultPrivewStyle = privewStyleWithExt.getDefaultPrivewStyle();
        // 根据预览类型判断需要隐藏的列表
        List<String> flexStrings = hideFlexMap.get(defaultPrivewStyle);

        // 将拓展返回的需要隐藏的控件和枚举内置好的隐藏控件整合后隐藏
        Set<String> hiddenFlexsSet = getHiddenFlexs(privewStyleWithExt);
        // The default layout must be one of the three map keys. Any other value, including null,
        // gives a null flexStrings, and addAll then throws NullPointerException.
        hiddenFlexsSet.addAll(flexStrings);
        hiddenFlexsSet.forEach(str -> view.setVisible(false, str));
        return privewStyleWithExt;
    }

    /**
     * 根据列表设置是否显示
     *
     * @param view 当前view
     * @param hiddenFlexsSet 待隐藏列表
     */
    public static void setVisibleByHiddenExt(IFormView view, Set<String> hiddenFlexsSet, PreviewStyleEnum PreviewStyleEnum) {
        // 枚举的控件需要隐藏的
        List<String> hideList = hideFlexMap.get(PreviewStyleEnum);
        // 枚举的控件需要显示的
        List<String> displayList = new ArrayList<>(displayFlexMap.get(PreviewStyleEnum));
        // 只有在列表有值的情况下才调用，如果值为0还是全部可以显示
        if(!hiddenFlexsSet.isEmpty()){
            // 外部要求隐藏的控件不再显示
            displayList.removeIf(hiddenFlexsSet::contains);
        }

        // Hides first, then shows, then runs setDisplayFlexVisible last so it can hide
        // displaytype1 or displaytype2 even when they were just shown. displayList is a copy, so
        // removeIf leaves the shared map value unchanged. Blocked controls are only left out of
        // displayList and are not hidden here. For example, LIST with "previewap" blocked shows
        // vectorapclick, vectorap2, contrastgridflex1 and displaytype1.
        hideList.forEach(str -> view.setVisible(false,str));
        displayList.forEach(str -> view.setVisible(true,str));
        // 单独对显示类型控件做处理
        setDisplayFlexVisible(view);

    }
    /**
     * 判断薪酬标准类型。仅当薪酬标准不是宽带，且标准表已启用薪酬档数时，显示显示类型
     * @param view
     */
    public static void setDisplayFlexVisible(IFormView view) {
        // Reads the standard entry data cached under the parent page id. If nothing is cached or
        // it has no base entity, both display-type controls keep their current visibility.
        String parentPageId = view.getFormShowParameter().getParentPageId();
        // 防报错，属于是兜底策略
        SalaryStandardEntryData stdData = SalaryStandardCacheHelper.getEntryData( parentPageId, false );
        if (stdData != null && stdData.getStdBaseEntity() != null ) {
            SalaryStandardTypeEnum salaryStandardType = stdData.getStdBaseEntity().getType();
            // Broadband standards always hide the display type. For other types it is hidden only
            // when isUseSalaryCount is 0; any other value, such as 1, leaves the controls as they
            // are.
            if (salaryStandardType == SalaryStandardTypeEnum.BROADBAND) {
                view.setVisible(Boolean.FALSE, "displaytype1");
                view.setVisible(Boolean.FALSE, "displaytype2");
            } else {

                int isUseSalaryCount = stdData.getStdBaseEntity().getIsUseSalaryCount();
                if (isUseSalaryCount == 0) {
                    view.setVisible(Boolean.FALSE, "displaytype1");
                    view.setVisible(Boolean.FALSE, "displaytype2");
                }
            }
        }

    }

}
