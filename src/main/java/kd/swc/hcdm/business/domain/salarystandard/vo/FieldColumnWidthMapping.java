/*
 * Picks the display width, as a string of pixels, for one field column of a salary standard grid.
 * The choice depends on the table type, the salary item, the rank and the field's sequence number.
 * A static lookup maps each item/rank combination to a fixed width, and anything not listed falls
 * back to "120". The instance method then passes that default through the IStdTablePageExtPlugin
 * extension point, so a plugin can replace it. Callers get an instance from getInstance and call
 * getFieldColWidthForGroupItemExt once for each column.
 */
package kd.swc.hcdm.business.domain.salarystandard.vo;

import java.util.Map;

import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.common.util.guava.ImmutableMapUtil;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.IStdTablePageExtPlugin;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetFieldParamEventArgs;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStdItemEntity;
import kd.sdk.swc.hcdm.common.enums.SalaryItemLabelEnum;
import kd.sdk.swc.hcdm.common.enums.SalaryRankLabelEnum;
import kd.sdk.swc.hcdm.common.enums.SalaryStandardTypeEnum;
import kd.swc.hcdm.business.domain.salarystandard.calculate.DefaultStdTablePageExtPlugin;
import kd.swc.hcdm.common.constants.SalaryStandardConstants;
import kd.swc.hcdm.common.enums.SalaryStdGridFieldSeqEnum;

/**
 * Holds four immutable width tables, one for each combination of standard or special item with
 * standard or special rank. Each table is keyed by a hyphen-joined string: type code, then salary
 * item id (special items only), then rank id (special ranks only), then field sequence. Every
 * entry in stdItemStdRankMap is "120", the same as the fallback, so listing it does not change the
 * result.
 */
public class FieldColumnWidthMapping {



    /**
     * Built for each instance with DefaultStdTablePageExtPlugin as the default implementation.
     * Extension plugins registered under the interface name are run after it through callAfter.
     */
    private HRPluginProxy<IStdTablePageExtPlugin> proxy = HRPlugInProxyFactory.create(new DefaultStdTablePageExtPlugin(), IStdTablePageExtPlugin.class, "kd.sdk.swc.hcdm.business.extpoint.salarystd.IStdTablePageExtPlugin", null);

    /**
     * Key formats: the first segment takes the type code through %s, and the later segments must
     * be integral values because they use %d.
     */
    private static final String TWO_SEGMENT_TEMPLATE = "%s-%d";

    private static final String THREE_SEGMENT_TEMPLATE = "%s-%d-%d";

    private static final String FOUR_SEGMENT_TEMPLATE = "%s-%d-%d-%d";


    /**
     * 标准列-标准行-字段 固定项
     */
    private static final Map<String, String> stdItemStdRankMap = ImmutableMapUtil.of(
            /* 薪等 */String.format(TWO_SEGMENT_TEMPLATE, SalaryStandardTypeEnum.SALARYCOUNT.getCode(), SalaryStdGridFieldSeqEnum.SALARY_COUNT_SEQ.getCode()), "120",
            /* 最小值 */String.format(TWO_SEGMENT_TEMPLATE, SalaryStandardTypeEnum.SALARYCOUNT.getCode(), SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()), "120",
            /* 中间值 */String.format(TWO_SEGMENT_TEMPLATE, SalaryStandardTypeEnum.SALARYCOUNT.getCode(), SalaryStdGridFieldSeqEnum.MIDDLE_SEQ.getCode()), "120",
            /* 最大值 */String.format(TWO_SEGMENT_TEMPLATE, SalaryStandardTypeEnum.SALARYCOUNT.getCode(), SalaryStdGridFieldSeqEnum.MAX_SEQ.getCode()), "120",
            String.format(TWO_SEGMENT_TEMPLATE, SalaryStandardTypeEnum.BROADBAND.getCode(), SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()), "120",
            String.format(TWO_SEGMENT_TEMPLATE, SalaryStandardTypeEnum.BROADBAND.getCode(), SalaryStdGridFieldSeqEnum.MAX_SEQ.getCode()), "120",
            String.format(TWO_SEGMENT_TEMPLATE, SalaryStandardTypeEnum.BROADBAND.getCode(), SalaryStdGridFieldSeqEnum.SALARY_COUNT_SEQ.getCode()), "120"
    );

    /**
     * 标准列-特殊行-字段 固定项
     */
    private static final Map<String, String> stdItemSpRankMap = ImmutableMapUtil.of(
            String.format(THREE_SEGMENT_TEMPLATE, SalaryStandardTypeEnum.BROADBAND.getCode(), SalaryStandardConstants.S_RANK_MEDIANVALUE, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()), "120",
            String.format(THREE_SEGMENT_TEMPLATE, SalaryStandardTypeEnum.BROADBAND.getCode(), SalaryStandardConstants.S_RANK_INCREASINGCOEFFICIENT, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()), "115",
            String.format(THREE_SEGMENT_TEMPLATE, SalaryStandardTypeEnum.BROADBAND.getCode(), SalaryStandardConstants.S_RANK_WIDTH, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()), "115",
            String.format(THREE_SEGMENT_TEMPLATE, SalaryStandardTypeEnum.BROADBAND.getCode(), SalaryStandardConstants.S_RANK_GEARDIFFERENCE, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()), "120",
            String.format(THREE_SEGMENT_TEMPLATE, SalaryStandardTypeEnum.BROADBAND.getCode(), SalaryStandardConstants.S_RANK_OVERLAP, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()), "115",
            String.format(THREE_SEGMENT_TEMPLATE, SalaryStandardTypeEnum.BROADBAND.getCode(), SalaryStandardConstants.S_RANK_ISOMETRIC, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()), "115"
    );

    /**
     * 特殊列-标准行-字段 固定项
     */
    private static final Map<String, String> spItemStdRankMap = ImmutableMapUtil.of(
            String.format(THREE_SEGMENT_TEMPLATE, SalaryStandardTypeEnum.SALARYCOUNT.getCode(), SalaryStandardConstants.S_ITEM_FIXEDSALARYSCALE, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()), "115",
            String.format(THREE_SEGMENT_TEMPLATE, SalaryStandardTypeEnum.SALARYCOUNT.getCode(), SalaryStandardConstants.S_ITEM_TOTAL, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()), "130",
            String.format(THREE_SEGMENT_TEMPLATE, SalaryStandardTypeEnum.SALARYCOUNT.getCode(), SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()), "120",
            String.format(THREE_SEGMENT_TEMPLATE, SalaryStandardTypeEnum.BROADBAND.getCode(), SalaryStandardConstants.S_ITEM_FIXEDSALARYSCALE, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()), "115",
            String.format(THREE_SEGMENT_TEMPLATE, SalaryStandardTypeEnum.BROADBAND.getCode(), SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()), "120",
            String.format(THREE_SEGMENT_TEMPLATE, SalaryStandardTypeEnum.BROADBAND.getCode(), SalaryStandardConstants.S_ITEM_TOTAL, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()), "130"
    );

    /**
     * 特殊列-特殊行-字段 固定项
     */
    private static final Map<String, String> spItemSpRankMap = ImmutableMapUtil.of(
            String.format(FOUR_SEGMENT_TEMPLATE, SalaryStandardTypeEnum.BROADBAND.getCode(), SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL, SalaryStandardConstants.S_RANK_MEDIANVALUE, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()), "115",
            String.format(FOUR_SEGMENT_TEMPLATE, SalaryStandardTypeEnum.BROADBAND.getCode(), SalaryStandardConstants.S_ITEM_TOTAL, SalaryStandardConstants.S_RANK_MEDIANVALUE, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()), "130"
    );

    /**
     * Returns a new object on every call, so each caller gets its own plugin proxy.
     */
    public static FieldColumnWidthMapping getInstance() {
        return new FieldColumnWidthMapping();
    }



    /**
     * Returns the static default width unless a plugin sets a field width on the event. A non-null
     * value from the plugin always wins, and a null value keeps the default.
     */
    public String getFieldColWidthForGroupItemExt(SalaryStandardTypeEnum type, SalaryStdItemEntity item, SalaryRankEntity rank, int seq) {
        String width = getDefaultFieldColWidthForGroupItem(type, item, rank, seq);
        // The event carries the full lookup context, so a plugin can decide per item, rank and
        // field.
        OnGetFieldParamEventArgs evt = new OnGetFieldParamEventArgs(type);
        evt.setType(type);
        evt.setItemEntity(item);
        evt.setRankEntity(rank);
        evt.setSeq(seq);
        // The lambda returns null because only the event's side effects are read afterwards.
        proxy.callAfter(p -> {
            p.onGetFieldColumnWidth(evt);
            return null;
        });
        if (evt.getFieldWidth() != null) {
            width = evt.getFieldWidth();
        }
        return width;
    }

    /**
     * 获取，标准对象，列项，标准对象，行项，字段 组合情况下的默认字段列宽
     *
     * @param type 表格类型
     * @param item 薪酬项
     * @param rank 等级项
     * @param seq  字段序号
     */
    public static String getDefaultFieldColWidthForGroupItem(SalaryStandardTypeEnum type, SalaryStdItemEntity item, SalaryRankEntity rank, int seq) {

        // item must not be null because its label is read straight away. rank may be null.
        SalaryItemLabelEnum itemLabel = item.getItemLabel();
        // A missing rank is treated as a standard rank, so only the two-segment or item-keyed
        // tables can match.
        SalaryRankLabelEnum rankLabel = rank == null ? SalaryRankLabelEnum.STANDARD : rank.getRankLabel();

        // When there is no rank, the id 0 is only a placeholder. It is never used, because the
        // null case always takes a standard-rank branch.
        long rankId = rank == null ? 0 : rank.getRankId();
        String width = null;
        // Any item label other than STANDARD counts as special and is looked up by salary item id.
        if (SalaryItemLabelEnum.STANDARD.equals(itemLabel)) {
            if (SalaryRankLabelEnum.STANDARD.equals(rankLabel)) {
                // For example, a SALARYCOUNT type with the MIN_SEQ field and a standard item and
                // rank formats the key type code plus min sequence, which matches an entry worth
                // "120".
                width = stdItemStdRankMap.get(String.format(TWO_SEGMENT_TEMPLATE, type.getCode(), seq));
            } else {
                // For example, a BROADBAND type with a standard item, a rank whose id is
                // S_RANK_INCREASINGCOEFFICIENT and the MIN_SEQ field gives "115". Any other seq
                // for that rank misses the table and falls through to "120".
                width = stdItemSpRankMap.get(String.format(THREE_SEGMENT_TEMPLATE, type.getCode(), rankId, seq));
            }
        } else {
            if (SalaryRankLabelEnum.STANDARD.equals(rankLabel)) {
                // Both SALARYCOUNT and BROADBAND list the same three special items. The total item
                // is the widest at "130".
                width = spItemStdRankMap.get(String.format(THREE_SEGMENT_TEMPLATE, type.getCode(), item.getSalaryItemId(), seq));
            } else {
                // Only the fixed-salary-total and total items under the median-value rank are
                // listed, and only for BROADBAND with MIN_SEQ.
                width = spItemSpRankMap.get(String.format(FOUR_SEGMENT_TEMPLATE, type.getCode(), item.getSalaryItemId(), rankId, seq));
            }
        }
        // A key missing from every table, such as an unlisted type, id or seq, gets the common
        // width "120", so the result is never null.
        if (width == null) {
            width = "120";
        }
        return width;
    }

}
