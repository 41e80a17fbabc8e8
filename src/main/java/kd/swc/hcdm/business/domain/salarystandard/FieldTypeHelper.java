/*
 * Chooses which field-type string, one of those FieldGenerator builds, a salary standard grid cell
 * uses, for group-item cells (which have a rank) and tabular cells (which do not). The static
 * default path starts from the item's data type. A fixed rank id may then override that choice,
 * and the salary-count sequence forces decimal; if nothing matched, the result falls back to
 * amount. The WithExt variants skip that logic: they raise an event through a plugin proxy and
 * return only what plugins set on it.
 */
package kd.swc.hcdm.business.domain.salarystandard;

import static kd.swc.hcdm.business.domain.salarystandard.FieldGenerator.AMOUNT_FIELD_TYPE;
import static kd.swc.hcdm.business.domain.salarystandard.FieldGenerator.DECIMAL_FIELD_TYPE;

import java.util.Map;

import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.common.util.guava.ImmutableMapUtil;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.IStdTablePageExtPlugin;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetFieldParamEventArgs;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStdItemEntity;
import kd.sdk.swc.hcdm.common.enums.SalaryStandardTypeEnum;
import kd.swc.hcdm.business.domain.salarystandard.calculate.DefaultStdTablePageExtPlugin;
import kd.swc.hcdm.common.enums.SalaryStdGridFieldSeqEnum;
import kd.swc.hsbp.common.enums.DataTypeEnum;

/**
 * @Description 字段类型帮助类（分组 、 横 、竖）
 */
public class FieldTypeHelper {

    // 特殊职级ID对应的固定字段类型
    private static final Map<Long, String> spRankFieldTypeMap =
            ImmutableMapUtil.of(1000000000001L, AMOUNT_FIELD_TYPE,
                    1000000000002L, DECIMAL_FIELD_TYPE,
                    1000000000003L, DECIMAL_FIELD_TYPE,
                    1000000000004L, AMOUNT_FIELD_TYPE,
                    1000000000005L, DECIMAL_FIELD_TYPE,
                    1000000000006L, DECIMAL_FIELD_TYPE);

    /**
     * Each helper instance creates its own two proxies in the constructor, one for group-item
     * cells and one for tabular cells.
     */
    private HRPluginProxy<IStdTablePageExtPlugin> fieldTypeForGroupItemProxy;

    private HRPluginProxy<IStdTablePageExtPlugin> fieldTypeForTabularProxy;

    public FieldTypeHelper() {
        fieldTypeForGroupItemProxy = HRPlugInProxyFactory.create(new DefaultStdTablePageExtPlugin(),
                IStdTablePageExtPlugin.class, "kd.sdk.swc.hcdm.business.extpoint.salarystd.IStdTablePageExtPlugin", null);
        fieldTypeForTabularProxy = HRPlugInProxyFactory.create(new DefaultStdTablePageExtPlugin(),
                IStdTablePageExtPlugin.class, "kd.sdk.swc.hcdm.business.extpoint.salarystd.IStdTablePageExtPlugin", null);
    }

    /**
     * Returns null when no plugin sets a field type; the default rules are not applied here.
     */
    public String getFieldTypeForGroupItemWithExt(SalaryStandardTypeEnum type,
                                                  SalaryStdItemEntity item,
                                                  SalaryRankEntity rank,
                                                  int seq) {
        String fieldType = null;
        OnGetFieldParamEventArgs evt = new OnGetFieldParamEventArgs(type);
        evt.setType(type);
        evt.setItemEntity(item);
        evt.setRankEntity(rank);
        evt.setSeq(seq);
        this.fieldTypeForGroupItemProxy.callAfter(extPlugin -> {
            IStdTablePageExtPlugin plugin = (IStdTablePageExtPlugin) extPlugin;
            plugin.onGetFieldTypeForGroupItem(evt);
            return null;
        });
        if (evt.getFieldType() != null) {
            fieldType = evt.getFieldType();
        }
        return fieldType;

    }


    /**
     * Static default with no plugins; it always returns a non-null type.
     */
    public static String getDefaultFieldTypeForGroupItem(SalaryStandardTypeEnum type,
                                                         SalaryStdItemEntity item,
                                                         SalaryRankEntity rank,
                                                         int seq) {
        return getFieldType(type, item, rank, seq);
    }


    public String getFieldTypeForTabularWithExt(SalaryStandardTypeEnum type,
                                                SalaryStdItemEntity item,
                                                int seq) {
        String fieldType = null;
        OnGetFieldParamEventArgs evt = new OnGetFieldParamEventArgs(type);
        evt.setType(type);
        evt.setItemEntity(item);
        // Tabular cells have no rank, so the event carries none and plugins cannot use a rank
        // here.
        evt.setRankEntity(null);
        evt.setSeq(seq);
        this.fieldTypeForTabularProxy.callAfter(extPlugin -> {
            IStdTablePageExtPlugin plugin = (IStdTablePageExtPlugin) extPlugin;
            plugin.onGetFieldTypeForTabular(evt);
            return null;
        });
        if (evt.getFieldType() != null) {
            fieldType = evt.getFieldType();
        }
        return fieldType;
    }


    public static String getDefaultFieldTypeForTabular(SalaryStandardTypeEnum type,
                                                       SalaryStdItemEntity item,
                                                       int seq) {
        // A null rank skips the rank override in getFieldType.
        return getFieldType(type, item, null, seq);
    }


    /**
     * Later rules win: data type, then rank override, then count sequence, then the amount
     * fallback. Example: a numeric item gives decimal, rank id 1000000000001 turns it into amount,
     * and if seq also equals the SALARY_COUNT_SEQ code the result is decimal again.
     */
    private static String getFieldType(SalaryStandardTypeEnum type,
                                       SalaryStdItemEntity item,
                                       SalaryRankEntity rank,
                                       int seq) {
        String fieldType = null;
        // Item and its data type must be non-null, because getFieldTypeByDataTypeId unboxes the
        // id.
        Long itemDataType = item.getDataType();
        //按项目数据类型设置字段类型
        fieldType = getFieldTypeByDataTypeId(itemDataType);
        //按职级特殊类型设置字段类型
        if (rank != null) {
            // Rank ids not in spRankFieldTypeMap leave the data-type result unchanged.
            String tempType = spRankFieldTypeMap.get(rank.getRankId());
            if (tempType != null) {
                fieldType = tempType;
            }
        }
        //按分组字段序号设置字段类型
        if (seq == SalaryStdGridFieldSeqEnum.SALARY_COUNT_SEQ.getCode()) {//设置人数字段类型（默认浮点数类型）
            // Checked after the rank so the count column is decimal regardless of rank or item
            // data type.
            fieldType = DECIMAL_FIELD_TYPE;
        }
        //兜底默认字段类型
        if (fieldType == null) {
            //设置金额类型
            fieldType = AMOUNT_FIELD_TYPE;
        }
        return fieldType;
    }


    /**
     * @param dataTypeId 项目数据类型
     * @Description 根据字段类型ID获取字段类型
     */
    private static String getFieldTypeByDataTypeId(Long dataTypeId) {
        // 金额类型
        if (DataTypeEnum.AMOUNT.getDbId() == dataTypeId.longValue()) {
            // Compared as primitive longs, so equal ids match even when they are different Long
            // objects.
            return AMOUNT_FIELD_TYPE;
            // 数字类型
        } else if (DataTypeEnum.NUMBERIC.getDbId() == dataTypeId.longValue()) {
            return DECIMAL_FIELD_TYPE;
        }
        // Any other data type gives null here, which getFieldType later turns into amount unless a
        // rank or the count sequence sets a type.
        return null;
    }


}
