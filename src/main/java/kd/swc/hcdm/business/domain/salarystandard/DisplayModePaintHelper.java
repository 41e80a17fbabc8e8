/*
 * Builds the "display mode" checkboxes for salary standard forms. A list of
 * DisplayModeCheckBoxEntity is chosen by form kind (query view or setting form) and by standard
 * type. That list is then turned into boolean entity properties, checkbox FieldAp metadata,
 * runtime controls and a default data package, all keyed through getFieldKeyByType. The list
 * always holds one entry, the show_salary_count box, which is visible only for SALARYCOUNT
 * standards. Callers register the properties first, then load the control metadata, create new
 * data and bind the controls, so that every field key they use already has a property behind it.
 * dynamicObjToDisplayParam works the other way, reading saved settings from a "displayset" entry
 * back into a DisplayParamEntity.
 */
package kd.swc.hcdm.business.domain.salarystandard;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.property.BooleanProp;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.entity.commonfield.CheckBoxField;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.control.FieldAp;
import kd.hr.hbp.common.util.guava.ImmutableMapUtil;
import kd.sdk.swc.hcdm.common.dto.stdtab.DisplayModeCheckBoxEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.DisplayParamEntity;
import kd.sdk.swc.hcdm.common.enums.SalaryStandardTypeEnum;
import kd.swc.hcdm.common.constants.SalaryStandardConstants;
import kd.swc.hsbp.common.dynamic.grid.EntryParamContainer;
import kd.swc.hsbp.common.dynamic.grid.EntryParamContainerBaseHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 薪酬标准显示方式要素绘制帮助类
 *
 */
@SuppressWarnings("uncheck")
public class DisplayModePaintHelper {

    /**
     * Has the same value as SHOW_SALARY_COUNT, so both constants name the same checkbox field.
     */
    public static final String KEY_DISPLAY_ONLYSALARYCOUNT = "show_salary_count";
    public static final String SALARY_GRADE_SORT = "salary_grade_sort";
    public static final String SALARY_RANK_SORT = "salary_rank_sort";
    public static final String SHOW_SALARY_COUNT = "show_salary_count";
    /**
     * Maps each checkbox field key to the value stored in the displayproperty column of a display
     * settings row; dynamicObjToDisplayParam uses it to find the row for a key.
     */
    public static final Map<String, String> fieldRegistry = ImmutableMapUtil.of(
            SALARY_RANK_SORT, "displaySalaryRankSort",
            SALARY_GRADE_SORT, "displaySalaryGradeSort",
            SHOW_SALARY_COUNT, "displayOnlySalaryCount"
    );

    /**
     * 根据显示对象集合构建动态对象
     * @param newMainType
     * @param isQueryView
     * @param type
     */
    public static void registerDynamicProps(MainEntityType newMainType, boolean isQueryView, SalaryStandardTypeEnum type) {
        // The entities must match the ones used by toLoadCustomControlMetas, toCreateNewData and
        // toBindData for the same isQueryView and type, because those methods address the
        // properties registered here by the same field keys.
        List<DisplayModeCheckBoxEntity> displayModeCheckBoxEntities =
                isQueryView ? getCheckBoxEntitiesForQueryView(type) : getCheckBoxEntitiesForSettingForm(type);
        List<EntryParamContainer> fieldParam = Lists.newArrayListWithCapacity(10);

        for (DisplayModeCheckBoxEntity mode : displayModeCheckBoxEntities) {
            BooleanProp booleanProp = new BooleanProp();
            booleanProp.setDefValue(mode.isValue());
            String fieldKey = getFieldKeyByType(mode.getType(), mode.getId());
            booleanProp.setName(fieldKey);
            // The property is marked DB-ignored, so it lives only in the form's data model and is
            // not mapped to a table column; its default comes from the entity's isValue.
            booleanProp.setDbIgnore(true);
            booleanProp.setAlias("");
            newMainType.registerSimpleProperty(booleanProp);
        }

        EntryParamContainerBaseHelper.registProp(fieldParam, newMainType);
    }

    /**
     * 构建显示方式多选框控件元数据
     * @param args
     * @param key  承载多选框的flexpanel的key
     * @param isQueryView
     * @param type  基本工资标准/工资档标准/宽带标准
     */
    public static void toLoadCustomControlMetas(LoadCustomControlMetasArgs args, String key,
                                                boolean isQueryView, SalaryStandardTypeEnum type) {
        // Supplies the default show-salary-count entity, labelled with
        // SalaryStandardConstants.ONLY_SALARYCOUNT(), to the five-argument overload.
        DisplayModeCheckBoxEntity displayOnlySalaryCount = getSalaryCountBoxEntity(SalaryStandardConstants.ONLY_SALARYCOUNT());
        toLoadCustomControlMetas(args, key, isQueryView, type, displayOnlySalaryCount);
    }

    /**
     * 构建显示方式多选框控件元数据
     * @param args
     * @param key  承载多选框的flexpanel的key
     * @param isQueryView
     * @param type  基本工资标准/工资档标准/宽带标准
     * @param displayOnlySalaryCount 仅显示岗位薪档
     */
    public static void toLoadCustomControlMetas(LoadCustomControlMetasArgs args, String key,
                                                boolean isQueryView, SalaryStandardTypeEnum type,
                                                DisplayModeCheckBoxEntity displayOnlySalaryCount) {
        // In query view the displayOnlySalaryCount argument is not used and a fresh default entity
        // is built instead. In the setting form the caller's entity is used, and its visibility is
        // overwritten according to the type.
        List<DisplayModeCheckBoxEntity> modeCheckBoxEntities = isQueryView ? getCheckBoxEntitiesForQueryView(type)
                : getCheckBoxEntitiesForSettingForm(type, displayOnlySalaryCount);

        // batchCreateCheckboxFieldAp sorts modeCheckBoxEntities in place by index, so the metadata
        // items come out in index order.
        List<FieldAp> fieldAps = batchCreateCheckboxFieldAp(modeCheckBoxEntities);

        List<Object> metaItems = fieldAps.stream()
                .map(FieldAp::createControl)
                .collect(Collectors.toCollection(() -> Lists.newArrayListWithExpectedSize(fieldAps.size())));

        // Forms one metadata entry for the container: "id" is the flex panel key and "items" holds
        // the checkbox metadata, which places the checkboxes inside that panel.
        Map<String, Object> checkboxFieldApMap = new HashMap<>(16);
        checkboxFieldApMap.put("id", key);
        checkboxFieldApMap.put("items", metaItems);

        args.getItems().add(checkboxFieldApMap);
    }


    /**
     * 新建数据包实体
     * @param args
     * @param model
     * @param isQueryView
     * @param standardTypeEnum
     */
    public static void toCreateNewData(BizDataEventArgs args, IDataModel model, boolean isQueryView,
                                       SalaryStandardTypeEnum standardTypeEnum) {
        // The new object uses the model's entity type, so each field key set below must already
        // have been registered on that type through registerDynamicProps.
        DynamicObject dataEntity = new DynamicObject(model.getDataEntityType());
        List<DisplayModeCheckBoxEntity> modeCheckBoxEntities = isQueryView ? getCheckBoxEntitiesForQueryView(standardTypeEnum) : getCheckBoxEntitiesForSettingForm(standardTypeEnum);

        for (DisplayModeCheckBoxEntity mode : modeCheckBoxEntities) {
            String fieldKey = getFieldKeyByType(mode.getType(), mode.getId());
            dataEntity.set(fieldKey, mode.isValue());
        }
        // The event's data entity replaces the new data the form would otherwise create, so each
        // checkbox starts at its entity's isValue.
        args.setDataEntity(dataEntity);
    }

    /**
     * Keeps the input order. Because getFieldKeyByType returns the id, the result is the list of
     * entity ids.
     */
    public static List<String> getFieldKeys(List<DisplayModeCheckBoxEntity> modeCheckBoxEntities) {
        return modeCheckBoxEntities.stream()
                .map(mode -> getFieldKeyByType(mode.getType(), mode.getId()))
                .collect(Collectors.toCollection(() -> new ArrayList<>(10)));
    }

    /**
     * With the current setting-form list this always yields the single key show_salary_count,
     * whatever the type, because the entity is added whether it is visible or not.
     */
    public static List<String> getSecondPageFieldKeys(SalaryStandardTypeEnum typeEnum) {
        List<DisplayModeCheckBoxEntity> modeCheckBoxEntities = getCheckBoxEntitiesForSettingForm(typeEnum);

        return modeCheckBoxEntities.stream()
                .map(mode -> getFieldKeyByType(mode.getType(), mode.getId()))
                .collect(Collectors.toCollection(() -> new ArrayList<>(10)));
    }

    /**
     * Updates displayParam in place and also returns it. For each key, the first entry row whose
     * displayproperty equals the key's fieldRegistry value supplies displaypropertyval. Only
     * SHOW_SALARY_COUNT is written back. Example: key show_salary_count maps to
     * displayOnlySalaryCount; a row with that property and value 1 sets the param to 1 when it
     * held 2, but leaves it alone when it held -1.
     */
    public static DisplayParamEntity dynamicObjToDisplayParam(DisplayParamEntity displayParam,
                                                              DynamicObjectCollection entryEntity,
                                                              List<String> fieldKeys) {
        for (String fieldKey : fieldKeys) {
            // -1 marks "no row found"; a stored value of -1 is therefore handled the same as a
            // missing row.
            int value = -1;

            for (DynamicObject object : entryEntity) {
                if (StringUtils.equals(fieldRegistry.get(fieldKey), object.getString("displayproperty"))) {
                    value = object.getInt("displaypropertyval");
                    // The first matching row wins; later rows with the same property are ignored.
                    break;
                }
            }

            if (SWCStringUtils.isEmpty(fieldKey) || value == -1) {
                continue;
            }

            if (SHOW_SALARY_COUNT.equals(fieldKey)) {
                // -1 on the param means the option is not shown, so a saved value cannot make a
                // hidden option appear.
                if (displayParam.getDisplayOnlySalaryCount() == -1) {
                    continue;
                }

                displayParam.setDisplayOnlySalaryCount(value);
            }
        }

        return displayParam;
    }

    /**
     * Copies the display settings saved on the parent page's "displayset" entry into displayParam
     * in place. It does nothing when the param is null, the parent id is empty, or no view is
     * found for that id.
     */
    public static void trySetFromSecondOrFourthModel(IFormView curView,
                                                     DisplayParamEntity displayParam,
                                                     String parentPageId,
                                                     SalaryStandardTypeEnum stdTypeEnum,
                                                     boolean isSecondFromPage) {
        if (displayParam == null) {
            return;
        }

        if (org.apache.commons.lang3.StringUtils.isEmpty(parentPageId)) {
            return;
        }

        IFormView mainPageView = curView.getView(parentPageId);
        if (mainPageView == null) {
            return;
        }

        IDataModel model = mainPageView.getModel();
        DynamicObjectCollection entryEntity = model.getEntryEntity("displayset");

        // Uses the setting-form keys for the standard type, so the only setting that can be
        // applied is show_salary_count.
        List<String> fieldKeys = getSecondPageFieldKeys(stdTypeEnum);
        dynamicObjToDisplayParam(displayParam, entryEntity, fieldKeys);
    }

    /**
     * 新建数据包实体
     * @param args
     * @param model
     * @param standardTypeEnum
     */
    public static void toCreateNewData(BizDataEventArgs args, IDataModel model, SalaryStandardTypeEnum standardTypeEnum) {
        // Behaves like the four-argument overload with isQueryView set to false.
        DynamicObject dataEntity = new DynamicObject(model.getDataEntityType());
        List<DisplayModeCheckBoxEntity> modeCheckBoxEntities = getCheckBoxEntitiesForSettingForm(standardTypeEnum);

        for (DisplayModeCheckBoxEntity mode : modeCheckBoxEntities) {
            String fieldKey = getFieldKeyByType(mode.getType(), mode.getId());
            dataEntity.set(fieldKey, mode.isValue());
        }

        args.setDataEntity(dataEntity);
    }

    /**
     * 构建checkbox文本控件
     *
     * @param args
     * @param key      构建文本控件属性Id
     * @param formView
     */
    public static void createCheckBoxControl(OnGetControlArgs args, String key, IFormView formView) {
        // Creates the runtime edit control for a dynamically registered checkbox. The control key
        // keeps the given case, but the field key is lower-cased, so the control binds to the
        // lower-case property name.
        FieldEdit checkBoxEdit = new FieldEdit();
        checkBoxEdit.setKey(key);
        checkBoxEdit.setView(formView);
        checkBoxEdit.setFieldKey(key.toLowerCase());
        checkBoxEdit.setModel(formView.getModel());
        args.setControl(checkBoxEdit);
    }

    /**
     * 绑定界面和数据
     *
     */
    public static void toBindData(IFormView formView, String key, boolean isQueryView, SalaryStandardTypeEnum standardTypeEnum) {
        // Builds the same FieldAps that toLoadCustomControlMetas used for these arguments, so the
        // runtime controls match the metadata already sent to the client.
        List<FieldAp> fieldAps = batchCreateCheckboxFieldAp(isQueryView ? getCheckBoxEntitiesForQueryView(standardTypeEnum)
                : getCheckBoxEntitiesForSettingForm(standardTypeEnum));

        // The control found under key is cast to Container, so key must name a container such as
        // the flex panel.
        Container flex = formView.getControl(key);
        List<Control> allControls = getControls(fieldAps);
        if (allControls.isEmpty()) {
            return;
        }

        for (Control control : allControls) {
            control.setView(formView);
            // Each control is attached to the view and appended to the container's items, so value
            // changes and events reach it.
            flex.getItems().add(control);
        }
    }

    private static List<Control> getControls(List<FieldAp> fieldAps) {
        List<Control> allControls = new ArrayList<>(fieldAps.size());

        for (FieldAp fieldAp : fieldAps) {
            // Builds one runtime control per FieldAp, keeping their order.
            allControls.add(fieldAp.buildRuntimeControl());
        }
        return allControls;
    }

    /**
     * 批量创建多选框FieldAP
     *
     * @param modeCheckBoxEntities
     * @return
     */
    public static List<FieldAp> batchCreateCheckboxFieldAp(List<DisplayModeCheckBoxEntity> modeCheckBoxEntities) {
        // The caller's list is sorted in place in ascending index order before the FieldAps are
        // built. The show-salary-count entity has index -2, so it comes ahead of any entry with a
        // larger index.
        List<FieldAp> fieldAps = new ArrayList<>(10);
        // 排序
        modeCheckBoxEntities.sort(Comparator.comparing(DisplayModeCheckBoxEntity::getIndex));

        for (DisplayModeCheckBoxEntity entity : modeCheckBoxEntities) {
            if (!entity.isVisible()) {
                continue;
            }
            String fieldKey = getFieldKeyByType(entity.getType(), entity.getId());
            FieldAp checkboxFieldAp = createCheckboxFieldAp(fieldKey, entity.getName(), entity.isValue());
            fieldAps.add(checkboxFieldAp);
        }

        return fieldAps;
    }

    /**
     * 创建checkboxFieldAp对象
     *
     * @param checkBoxKey  多选框名称
     * @param checkBoxName 多选框描述
     * @param defValue     多选框默认值
     * @return
     */
    public static FieldAp createCheckboxFieldAp(String checkBoxKey, String checkBoxName, boolean defValue) {
        FieldAp checkBoxFieldAp = new FieldAp();

        checkBoxFieldAp.setId(checkBoxKey);
        // Id and key are both the checkbox key. setFireUpdEvt(true) makes a value change raise
        // update events to the form.
        checkBoxFieldAp.setKey(checkBoxKey);
        checkBoxFieldAp.setFireUpdEvt(true);
        checkBoxFieldAp.setName(new LocaleString(checkBoxName));

        CheckBoxField ck = new CheckBoxField();
        ck.setName(new LocaleString(checkBoxName));
        ck.setKey(checkBoxKey);
        ck.setShowStyle(2);
        // The checkbox starts checked or unchecked according to defValue, which is also the
        // default of the matching registered property.
        ck.setDefValue(defValue);

        checkBoxFieldAp.setField(ck);

        Style inStyle = new Style();
        Margin inMargin = new Margin();
        //控制节点与节点之间的距离,支持所有的css单位
        inMargin.setBottom("15px");
        inMargin.setTop("7px");
        inStyle.setMargin(inMargin);
        checkBoxFieldAp.setStyle(inStyle);

        // Together with the 7px top and 15px bottom margins, this gives a small, auto-width,
        // centred checkbox. The busy tip shows a localized loading text.
        checkBoxFieldAp.setHeight(new LocaleString("8px"));
        checkBoxFieldAp.setWidth(new LocaleString("auto"));
        checkBoxFieldAp.setTextAlign("center");
        checkBoxFieldAp.setBusyTip(new LocaleString(ResManager.loadKDString("正在加载", "DisplayModePaintHelper_0", "swc-hcdm-business", new Object[0])));

        return checkBoxFieldAp;
    }

    /**
     * 获取字段Key
     *
     * @param modeType
     * @param id
     * @return
     */
    public static String getFieldKeyByType(String modeType, String id) {
        // modeType is not consulted, so a field key is always the entity id unchanged.
        return id;
    }


    /**
     * 根据薪酬标准类型获取要绘制的显示方式字段
     *
     * @param typeEnum
     * @param displayOnlySalaryCount 仅显示岗位薪档的checkbox
     * @return
     */
    public static List<DisplayModeCheckBoxEntity> getCheckBoxEntitiesForSettingForm(
            SalaryStandardTypeEnum typeEnum, DisplayModeCheckBoxEntity displayOnlySalaryCount) {
        // The passed entity is changed in place: it is made visible for SALARYCOUNT and hidden
        // otherwise. It is added in both cases, so the result always has exactly one element.
        List<DisplayModeCheckBoxEntity> modeCheckBoxEntities = new ArrayList<>(10);

        if (SalaryStandardTypeEnum.SALARYCOUNT.equals(typeEnum)) {
            // 基本工资标准需要增加'仅显示岗位薪档'

            displayOnlySalaryCount.setVisible(true);

        } else {
            displayOnlySalaryCount.setVisible(false);
        }
        modeCheckBoxEntities.add(displayOnlySalaryCount);

        return modeCheckBoxEntities;
    }

    /**
     * 根据薪酬标准类型获取要绘制的显示方式字段
     *
     * @param typeEnum
     * @return
     */
    public static List<DisplayModeCheckBoxEntity> getCheckBoxEntitiesForSettingForm(SalaryStandardTypeEnum typeEnum) {
        // A new default entity is built on every call, so the visibility set on it cannot leak
        // into another caller's entity.
        DisplayModeCheckBoxEntity displayOnlySalaryCount =
                getSalaryCountBoxEntity(SalaryStandardConstants.ONLY_SALARYCOUNT());

        return getCheckBoxEntitiesForSettingForm(typeEnum, displayOnlySalaryCount);
    }

    public static DisplayModeCheckBoxEntity getSalaryCountBoxEntity(String name) {
        DisplayModeCheckBoxEntity displayOnlySalaryCount = new DisplayModeCheckBoxEntity(
                SHOW_SALARY_COUNT, name,
                "only");
        // Index -2 puts this checkbox ahead of any entry with a larger index when
        // batchCreateCheckboxFieldAp sorts.
        displayOnlySalaryCount.setIndex(-2);
        return displayOnlySalaryCount;
    }

    /**
     * 根据薪酬标准类型获取要绘制的显示方式字段,查询方案界面用
     *
     * @param typeEnum
     * @return
     */
    public static List<DisplayModeCheckBoxEntity> getCheckBoxEntitiesForQueryView(SalaryStandardTypeEnum typeEnum) {
        // Gives the same result as the setting-form variant with a freshly built default entity;
        // there is no way to pass in a caller's entity.
        List<DisplayModeCheckBoxEntity> modeCheckBoxEntities = new ArrayList<>(10);
        DisplayModeCheckBoxEntity displayOnlySalaryCount = getSalaryCountBoxEntity(SalaryStandardConstants.ONLY_SALARYCOUNT());

        if (SalaryStandardTypeEnum.SALARYCOUNT.equals(typeEnum)) {
            // 基本工资标准需要增加'仅显示岗位薪档'

            displayOnlySalaryCount.setVisible(true);

        } else {
            displayOnlySalaryCount.setVisible(false);
        }
        modeCheckBoxEntities.add(displayOnlySalaryCount);

        return modeCheckBoxEntities;
    }
}
