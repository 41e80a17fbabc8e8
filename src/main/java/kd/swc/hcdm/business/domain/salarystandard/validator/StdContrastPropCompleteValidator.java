/*
 * Checks that every contrast row of a salary standard gives a value for each contrast property. An
 * empty row list yields a single error asking for the contrast relation; otherwise each row's
 * missing property names are gathered, keyed by 1-based row number, and turned into one formatted
 * message per incomplete row.
 */
package kd.swc.hcdm.business.domain.salarystandard.validator;

import com.google.common.collect.Sets;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.validate.ErrorLevel;
import kd.sdk.swc.hcdm.common.dto.stdtab.ContrastPropEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.ContrastRowDataEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStandardEntryData;
import kd.swc.hcdm.business.domain.salarystandard.validator.bean.ValidateContext;
import kd.swc.hcdm.business.domain.salarystandard.validator.bean.ValidateResult;
import kd.swc.hcdm.business.domain.salarystandard.validator.impl.CompleteValidator;

import org.apache.commons.collections.CollectionUtils;

/**
 * 期望保存薪酬标准，要填写完整所有对照属性 检验
 *
 */
public class StdContrastPropCompleteValidator extends CompleteValidator<SalaryStandardEntryData> {

    public StdContrastPropCompleteValidator(ValidateContext<SalaryStandardEntryData> context, ErrorLevel level) {
        super(context, level);
    }

    @Override
    protected ValidateResult doValidate() {
        ValidateContext<SalaryStandardEntryData> context = getContext();
        SalaryStandardEntryData data = context.getData();
        // 校验对照关系中，对照属性是否全部填写。
        return veriContrastDataSetContProp(data.getContrastPropEntities(), data.getContrastRowEntities());
    }

    /**
     * 期望保存时，检验对照关系中所有行，对照属性是否全部填写
     * @param contrastPropEntities 对照属性集合
     * @param contrastRows 对照关系集合
     * @return ValidateResult 验证结果
     */
    public ValidateResult veriContrastDataSetContProp(List<ContrastPropEntity> contrastPropEntities,
        List<ContrastRowDataEntity> contrastRows) {
        ValidateResult result = new ValidateResult(getLevel());
        // Null and empty are treated alike and stop here, so no per-row messages are produced.
        if (contrastRows == null || contrastRows.isEmpty()) {
            result.addErrorMsg(
                ResManager.loadKDString("请设置对照关系。", "SalaryStandardVeriHelper_7", "swc-hcdm-business", new Object[0]));
            return result;
        }
        // Insertion order keeps messages in row order; two rows with the same rowIndex would share
        // one key, the later overwriting the earlier.
        Map<Integer, String> emptyMsgMap = new LinkedHashMap<>(16);
        for (ContrastRowDataEntity entry : contrastRows) {
            Map<Long, List<Object>> stdPropValueMap = entry.getStdPropValueMap();
            Set<Long> contIdWhereNotSetValue =
                Sets.newHashSetWithExpectedSize(stdPropValueMap.size());
            for (ContrastPropEntity propEntity : contrastPropEntities) {
                Long propConfigId = propEntity.getPropConfigId();
                // A property counts as missing when its id is absent from the row's map or maps to
                // an empty list.
                List<Object> longs = stdPropValueMap.get(propConfigId);
                if (CollectionUtils.isEmpty(longs)) {
                    contIdWhereNotSetValue.add(propConfigId);
                }
            }
            // The stored index is zero-based; adding 1 gives the number shown to the user.
            Integer rowIndex = entry.getRowIndex() + 1;
            List<String> errNameList = new ArrayList<>(10);
            // Names are taken in the order of contrastPropEntities rather than the set's order, so
            // the message lists them in property order.
            for (ContrastPropEntity contProp : contrastPropEntities) {
                if (contIdWhereNotSetValue.contains(contProp.getPropConfigId())) {
                    errNameList.add(contProp.getPropConfigEntity().getName());
                }
            }
            if (!errNameList.isEmpty()) {
                // "（","）","，"
                StringJoiner sj = new StringJoiner("，", "（", "）");
                errNameList.forEach(name -> sj.add(name));
                // Example: properties A and B, and a row with rowIndex 0 holding a value only for
                // A, give the entry 1 -> （B）, later rendered as 设置对照关系第1行的（B）未填写。
                emptyMsgMap.put(rowIndex, sj.toString());
            }
        }
        // When contrastPropEntities is empty no row can be incomplete, so the result stays empty.
        if (!emptyMsgMap.isEmpty()) {
            result.addErrorMsgs(buildContrastEmptyMsg(emptyMsgMap));
        }
        return result;
    }

    /**
     * 构造对照关系中属性为空的错误提示信息
     *
     * @param emptyMsgMap 错误提示信息集合
     * @return 转化后的错误信息集合
     */
    private static List<String> buildContrastEmptyMsg(Map<Integer, String> emptyMsgMap) {
        List<String> list = new ArrayList<>(emptyMsgMap.size());
        String pattern = ResManager.loadKDString("设置对照关系第{0}行的{1}未填写。", "SalaryStandardVeriHelper_8",
            "swc-hcdm-business", new Object[0]);
        for (Map.Entry<Integer, String> emptyMsg : emptyMsgMap.entrySet()) {
            // {0} receives the row number and {1} the bracketed, comma-joined property names.
            list.add(MessageFormat.format(pattern, String.valueOf(emptyMsg.getKey()), emptyMsg.getValue()));
        }
        return list;
    }
}
