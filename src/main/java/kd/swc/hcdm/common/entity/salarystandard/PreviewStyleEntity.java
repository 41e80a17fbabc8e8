/*
 * Preview styles of the standard table preview page: the one shown first and the ones to hide,
 * as set by the page extension.
 */
package kd.swc.hcdm.common.entity.salarystandard;

import java.util.Set;

import kd.sdk.swc.hcdm.common.enums.PreviewStyleEnum;

public class PreviewStyleEntity {

    private PreviewStyleEnum defaultPrivewStyle;
    private Set<PreviewStyleEnum> needHiddenPrivewStyleSet;

    public PreviewStyleEnum getDefaultPrivewStyle() {
        return defaultPrivewStyle;
    }

    public void setDefaultPrivewStyle(PreviewStyleEnum defaultPrivewStyle) {
        this.defaultPrivewStyle = defaultPrivewStyle;
    }

    public Set<PreviewStyleEnum> getNeedHiddenPrivewStyleSet() {
        return needHiddenPrivewStyleSet;
    }

    public void setNeedHiddenPrivewStyleSet(Set<PreviewStyleEnum> needHiddenPrivewStyleSet) {
        this.needHiddenPrivewStyleSet = needHiddenPrivewStyleSet;
    }
}
