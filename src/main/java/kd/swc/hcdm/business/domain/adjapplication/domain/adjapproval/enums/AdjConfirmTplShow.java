/*
 * Lists the actions a confirmation template can show, confirm and refuse, pairing each stored code
 * with a localisable name and a string key, and converts lists of codes into the matching keys.
 */
package kd.swc.hcdm.business.domain.adjapplication.domain.adjapproval.enums;

import com.google.common.collect.Lists;

import java.util.List;

import kd.swc.hsbp.common.entity.SWCI18NParam;

import org.apache.commons.lang3.StringUtils;

/**
 * 定调薪确认模板显示项
 */
public enum AdjConfirmTplShow {

    CONFIRMED("1", new SWCI18NParam("确认", "AdjConfirmTplShow_1", "swc-hcdm-business"), "confirm"),
    REFUSED("2", new SWCI18NParam("拒绝", "AdjConfirmTplShow_2", "swc-hcdm-business"), "refuse");

    private String code;

    private SWCI18NParam nameParam;

    private String key;

    AdjConfirmTplShow(String code, SWCI18NParam nameParam, String key) {
        this.code = code;
        this.nameParam = nameParam;
        this.key = key;
    }

    public String getCode() {
        return this.code;
    }

    public SWCI18NParam getNameParam() {
        return nameParam;
    }

    public String getKey() {
        return key;
    }

    /**
     * Returns the constant whose code equals the argument, or null for an unknown or null code.
     */
    public static AdjConfirmTplShow getByCode(String code) {
        for (AdjConfirmTplShow value : values()) {
            if (value == null) {
                continue;
            }
            if (StringUtils.equals(value.getCode(), code)) {
                return value;
            }
        }
        return null;
    }

    /**
     * Keeps input order and duplicates, drops unknown codes without notice, and throws a
     * NullPointerException on a null list. For example, ["2", "9", "1"] yields ["refuse",
     * "confirm"].
     */
    public static List<String> getKeysByCode(List<String> codes) {
        List<String> keys = Lists.newArrayListWithCapacity(codes.size());
        for (String code : codes) {
            AdjConfirmTplShow adjConfirmTplShow = getByCode(code);
            if (adjConfirmTplShow != null) {
                keys.add(adjConfirmTplShow.getKey());
            }
        }
        return keys;
    }

}
