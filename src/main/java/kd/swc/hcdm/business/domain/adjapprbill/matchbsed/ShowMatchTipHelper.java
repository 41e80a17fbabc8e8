/*
 * Builds the mismatch message shown when a pay-standard reference attribute does not match a
 * person's information, putting an optional context prefix before a fixed localized sentence.
 */
package kd.swc.hcdm.business.domain.adjapprbill.matchbsed;

import java.text.MessageFormat;

import kd.bos.dataentity.resource.ResManager;

import org.apache.commons.lang.StringUtils;

public class ShowMatchTipHelper {

    /**
     * The prefix joins file number, person and item, each dropped when empty; for example file F1,
     * person Tom with number 001 and item Base gives "F1：Tom（001）【Base】" followed by the sentence.
     */
    public static String getGradeRankMatchTip(ShowMatchTipVo vo) {
        String fileNumber = vo.getFileNumber();
        String itemName = vo.getItemName();
        String personNumber = vo.getPersonNumber();
        String personName = vo.getPersonName();
        String suffix =
            ResManager.loadKDString("薪酬标准对照属性与人员信息不匹配，请调整薪酬对照属性或人员信息。", "ShowMatchTipHelper_7", "swc-hcdm-business", new Object[0]);
        String prefixTpl = "{0}{1}{2}";
        // The person part is omitted only when both number and name are empty; if just one is
        // present, MessageFormat puts "null" in the empty slot.
        String prefixPerson = StringUtils.isEmpty(personNumber) && StringUtils.isEmpty(personName) ? "" :
            MessageFormat.format("{0}（{1}）", personName, personNumber);
        String prefix = MessageFormat.format(prefixTpl,
                StringUtils.isNotBlank(fileNumber) ? fileNumber + "：" : "", prefixPerson,
                StringUtils.isNotBlank(itemName) ? MessageFormat.format("【{0}】", itemName) : "");
        return prefix + suffix;
    }
}
