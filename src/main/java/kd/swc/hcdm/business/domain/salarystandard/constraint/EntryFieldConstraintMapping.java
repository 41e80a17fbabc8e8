/*
 * Finds the numeric range, precision and scale that apply to one grid cell of a salary standard,
 * identified by standard, salary item, optional rank and field sequence number.
 * getConstraintWithCache first asks the extension plugins for a constraint and caches any
 * DecimalConverter they produce. getDefaultConverter is a separate static lookup over fixed tables
 * keyed by formatted strings, with fallbacks that always return a converter. When the cell is an
 * amount field, the plugin result takes its decimal places from the currency.
 */
package kd.swc.hcdm.business.domain.salarystandard.constraint;

import java.util.Map;
import java.util.Objects;

import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.hr.hbp.common.util.guava.ImmutableMapUtil;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.IStdTablePageExtPlugin;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetNumberConstraintEventArgs;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStdItemEntity;
import kd.sdk.swc.hcdm.common.enums.SalaryItemLabelEnum;
import kd.sdk.swc.hcdm.common.enums.SalaryRankLabelEnum;
import kd.sdk.swc.hcdm.common.enums.SalaryStandardTypeEnum;
import kd.sdk.swc.hcdm.common.enums.VarPredictItemType;
import kd.swc.hcdm.business.domain.salarystandard.FieldTypeHelper;
import kd.swc.hcdm.business.domain.salarystandard.calculate.DefaultStdTablePageExtPlugin;
import kd.swc.hcdm.business.domain.salarystandard.converter.Converter;
import kd.swc.hcdm.business.domain.salarystandard.converter.DecimalConverter;
import kd.swc.hcdm.common.constants.SalaryStandardConstants;
import kd.swc.hcdm.common.enums.SalaryStdGridFieldSeqEnum;

import org.apache.commons.lang3.StringUtils;

public class EntryFieldConstraintMapping {
    /**
     * Per-instance cache keyed by Param equality, that is by standard id, salary item id, rank id
     * and sequence. Only non-null DecimalConverter results are stored, so a cell with no plugin
     * constraint calls the plugins again every time.
     */
    private Map<Param,DecimalConverter> constraintCache = new NullableConcurrentHashMap<>(16, true);
    /**
     * Shared converters built from scope "[0,]" with precision and scale: the default allows 12
     * digits with 2 of them decimal, summary cells 15 digits and percentage cells 5.
     */
    private final static DecimalConverter defaultDecimalConverter = new DecimalConverter("[0,]",12,2);
    private final static DecimalConverter summaryDecimalConverter = new DecimalConverter("[0,]",15,2);
    private final static DecimalConverter percentageDecimalConverter = new DecimalConverter("[0,]",5,2);
    /**
     * Key templates. "%s" takes a type code, and each "%d" takes a long id or the sequence number.
     * For example, rank id 7 and sequence 1 give "7-1".
     */
    private static final String var_two_tpl = "%s-%d";
    private static final String var_two_tpl_2 = "%d-%d";
    private static final String var_three_tpl = "%s-%d-%d";
    private static final String var_three_tpl_2 = "%d-%d-%d";
    private static final String var_four_tpl = "%s-%d-%d-%d";
    /*
    标准薪酬项目 + 标准薪等：按薪酬标准类型和字段序号索引的转化器
     */
    private static final Map<String,Converter> stdItemRankMap =  ImmutableMapUtil.of(String.format(var_two_tpl,SalaryStandardTypeEnum.SALARYCOUNT.getCode(),SalaryStdGridFieldSeqEnum.SALARY_COUNT_SEQ.getCode()),defaultDecimalConverter
            ,String.format(var_two_tpl,SalaryStandardTypeEnum.SALARYCOUNT.getCode(),SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()),defaultDecimalConverter
            ,String.format(var_two_tpl,SalaryStandardTypeEnum.BROADBAND.getCode(),SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()),defaultDecimalConverter);

    /**
     * Looked up by rank id plus sequence when a standard item meets a non-standard rank, so a key
     * matches only when the rank id equals one of these rank constants.
     */
    private static final Map<String,Converter> stdItemSpRankMap =  ImmutableMapUtil.of(String.format(var_two_tpl_2,SalaryStandardConstants.S_RANK_MEDIANVALUE,SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()),defaultDecimalConverter
            ,String.format(var_two_tpl_2,SalaryStandardConstants.S_RANK_INCREASINGCOEFFICIENT,SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()),percentageDecimalConverter
            ,String.format(var_two_tpl_2,SalaryStandardConstants.S_RANK_WIDTH,SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()),percentageDecimalConverter
            ,String.format(var_two_tpl_2,SalaryStandardConstants.S_RANK_GEARDIFFERENCE,SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()),defaultDecimalConverter
            ,String.format(var_two_tpl_2,SalaryStandardConstants.S_RANK_OVERLAP,SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()),percentageDecimalConverter
            ,String.format(var_two_tpl_2,SalaryStandardConstants.S_RANK_ISOMETRIC,SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()),percentageDecimalConverter);

    /**
     * Keyed by item id, rank id and sequence for a non-standard item on a non-standard rank. It
     * has no fallback, so a miss goes on to the item-category check.
     */
    private static final Map<String,Converter> spItemSpRankMap =  ImmutableMapUtil.of(String.format(var_three_tpl_2,SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL, SalaryStandardConstants.S_RANK_MEDIANVALUE, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()),summaryDecimalConverter
            ,String.format(var_three_tpl_2,SalaryStandardConstants.S_ITEM_TOTAL, SalaryStandardConstants.S_RANK_MEDIANVALUE, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()),summaryDecimalConverter);


    /**
     * Keyed by item id plus sequence. The fixed-salary-scale item gets its own converter with
     * scope "[0,100]" and precision 5, scale 2.
     */
    private static final Map<String,Converter> spItemStdRankMap =  ImmutableMapUtil.of(String.format(var_two_tpl_2,SalaryStandardConstants.S_ITEM_FIXEDSALARYSCALE,SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()),new DecimalConverter("[0,100]",5,2)
            ,String.format(var_two_tpl_2,SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL,SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()),summaryDecimalConverter
            ,String.format(var_two_tpl_2,SalaryStandardConstants.S_ITEM_TOTAL,SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()),summaryDecimalConverter);

    /**
     * Extension proxy for the page plugin interface, built with DefaultStdTablePageExtPlugin as
     * the default implementation.
     */
    private HRPluginProxy<IStdTablePageExtPlugin> onGetNumberConstraintProxy = HRPlugInProxyFactory.create(new DefaultStdTablePageExtPlugin(), IStdTablePageExtPlugin.class, "kd.sdk.swc.hcdm.business.extpoint.salarystd.IStdTablePageExtPlugin", null);

    private FieldTypeHelper fieldTypeHelper = new FieldTypeHelper();

    public FieldTypeHelper getFieldTypeHelper() {
        return fieldTypeHelper;
    }

    public void setFieldTypeHelper(FieldTypeHelper fieldTypeHelper) {
        this.fieldTypeHelper = fieldTypeHelper;
    }

    /**
     *
     * @param stdBaseEntity 薪酬标准
     * @param item 薪酬项目
     * @param rank  薪等
     * @param seq 表格字段序号
     * @return 数值约束转化器，没有时返回null
     */
    public DecimalConverter getConstraintWithCache(SalaryStandardBaseEntity stdBaseEntity, SalaryStdItemEntity item, SalaryRankEntity rank, int seq){
        // With no item there is no cell to constrain. Returning early also keeps Param from
        // calling getSalaryItemId on null.
        if (item == null)
            return null;

        Param param = new Param(stdBaseEntity, item, rank, seq);
        DecimalConverter converterFromCache = constraintCache.get(param);
        // A null or non-decimal result is not cached, and no default is applied here, so the
        // caller receives null.
        if (converterFromCache == null){
            Converter converter = getConverterWithExt(stdBaseEntity, item, rank, seq);
            if(converter instanceof  DecimalConverter){
                constraintCache.put(param,(DecimalConverter)converter);
                converterFromCache= (DecimalConverter)converter;
            }

        }
        return converterFromCache;
    }
    public Converter getConverterWithExt(SalaryStandardBaseEntity stdBaseEntity, SalaryStdItemEntity item, SalaryRankEntity rank, int seq){

        Converter converter = null;
        OnGetNumberConstraintEventArgs evt = new OnGetNumberConstraintEventArgs(stdBaseEntity);
        evt.setStdBaseEntity(stdBaseEntity);
        evt.setItemEntity(item);
        evt.setRankEntity(rank);
        evt.setSeq(seq);
        // A rank means a grouped-item grid rather than a plain tabular one, and this choice
        // decides which field-type lookup runs below.
        boolean withGroupItem = rank != null;
        // Plugins report their answer by changing evt. The lambda returns null only because the
        // proxy callback needs a return value.
        onGetNumberConstraintProxy.callAfter((plugin) -> {
            plugin.onGetNumberConstraint(evt);
            return null;
        });

        // A converter is built only if some plugin set a data scope or a positive precision or
        // scale. Otherwise the method returns null.
        if(evt.getDataScope()!=null || evt.getPrecision()>0 || evt.getScale() >0){
            DecimalConverter deCimalConverter = new DecimalConverter(evt.getDataScope(),evt.getPrecision(),evt.getScale());

            String fieldType = null;
            if(withGroupItem){
                fieldType  = fieldTypeHelper.getFieldTypeForGroupItemWithExt(stdBaseEntity.getType(),item,rank,seq);
            }else{
                fieldType = fieldTypeHelper.getFieldTypeForTabularWithExt(stdBaseEntity.getType(),item,seq);
            }

            // 金额字段的小数位取币别的金额精度
            if(StringUtils.equals(fieldType,"amountfield")){
                // Keeps the count of integer digits and swaps the decimal places for the
                // currency's. For example, precision 12 and scale 2 with currency precision 4 give
                // 10 integer digits, so the result is precision 14, scale 4.
                int intLen = deCimalConverter.getPrecision()-deCimalConverter.getScale();
                int amountPrecision = stdBaseEntity.getCurrencyEntity().getAmtPrecision();
                deCimalConverter.setPrecision(intLen + amountPrecision);
                deCimalConverter.setScale(stdBaseEntity.getCurrencyEntity().getAmtPrecision());
            }

            converter = deCimalConverter;
        }
        return converter;
    }
    /**
     * Static table lookup that always returns a converter. Which table is used depends on whether
     * the item and the rank are labelled STANDARD, and on whether there is a rank at all.
     */
    public static Converter getDefaultConverter(SalaryStandardBaseEntity stdBaseEntity, SalaryStdItemEntity item, SalaryRankEntity rank, int seq){
            SalaryItemLabelEnum itemLabel = item.getItemLabel();
            Converter converter = null;
            if(rank!=null){
                SalaryRankLabelEnum rankLabel = rank.getRankLabel();
                if(SalaryItemLabelEnum.STANDARD.equals(itemLabel)){
                    if(rankLabel.equals(SalaryRankLabelEnum.STANDARD)){
                        converter = stdItemRankMap.get(String.format(var_two_tpl,stdBaseEntity.getType().getCode(),seq));
                    }else{
                        //标准薪酬项目的专业级
                        converter = stdItemSpRankMap.get(String.format(var_two_tpl_2,rank.getRankId(),seq));
                        if(converter==null)
                            converter = defaultDecimalConverter;
                    }
                }else {
                    //专业薪酬项目
                    if(rankLabel.equals(SalaryRankLabelEnum.STANDARD)){
                        converter = spItemStdRankMap.get(String.format(var_two_tpl_2, item.getSalaryItemId(),seq));
                        if(converter==null)
                            converter = defaultDecimalConverter;
                    }else{
                        // Can return null. That case goes to the item-category check below.
                        converter = spItemSpRankMap.get(String.format(var_three_tpl_2,item.getSalaryItemId(),rank.getRankId(),seq));
                    }
                }
            }else {
                if(SalaryItemLabelEnum.STANDARD.equals(itemLabel)){
                    converter = stdItemRankMap.get(String.format(var_two_tpl,stdBaseEntity.getType().getCode(),seq));
                }else {
                    //专业薪酬项目
                    converter = spItemStdRankMap.get(String.format(var_two_tpl_2, item.getSalaryItemId(),seq));
                    if(converter==null)
                        converter = defaultDecimalConverter;
                }
            }
            // If no table matched, a SPECIAL item falls back by category: predict items use the
            // summary converter and variable items use the percentage converter. Anything else
            // ends at the default converter.
            if((converter==null)){
                if(SalaryItemLabelEnum.SPECIAL.equals(itemLabel)){
                    VarPredictItemType varPredictItemType = item.getVarPredictItemType();//薪酬组成项目类别
                    if(VarPredictItemType.predict==varPredictItemType )
                        converter = summaryDecimalConverter;
                    if(VarPredictItemType.variable==varPredictItemType )
                        converter = percentageDecimalConverter;
                }
            }
            if(converter==null)
                converter = defaultDecimalConverter;
        return converter;
    }
    /**
     * Cache key that compares ids only, never the entity objects, so two different entity
     * instances with the same ids share one cache entry. stdBaseEntity and item must not be null.
     */
    static class Param{

        private SalaryStandardBaseEntity stdBaseEntity;
        private SalaryStdItemEntity item;
        private SalaryRankEntity rank;
        private int seq;

        public Param(SalaryStandardBaseEntity stdBaseEntity, SalaryStdItemEntity item, SalaryRankEntity rank, int seq){
            this.stdBaseEntity = stdBaseEntity;
            this.item = item;
            this.rank = rank;
            this.seq = seq;
        }
        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (!(obj instanceof Param))
                return false;
            Param param = (Param) obj;
            // A missing rank counts as rank id 0, matching what hashCode uses, so equal keys
            // always give equal hashes.
            long rankId = rank ==null?0l:rank.getRankId();
            long paramRankId = param.rank ==null?0l:param.rank.getRankId();
            return seq == param.seq &&
                    Objects.equals(stdBaseEntity.getId(), param.stdBaseEntity.getId()) &&
                    Objects.equals(item.getSalaryItemId(), param.item.getSalaryItemId()) &&
                    Objects.equals(rankId, paramRankId);
        }

        @Override
        public int hashCode() {
            return Objects.hash(stdBaseEntity.getId(), item.getSalaryItemId(), rank == null ? Long.valueOf(0L) : rank.getRankId(), seq);
        }
    }
}
