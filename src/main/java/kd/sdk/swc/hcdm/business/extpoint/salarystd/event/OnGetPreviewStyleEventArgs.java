/*
 * Event of the standard-table page plugins that choose the default preview layout and the layouts
 * to hide; index names the button that opened the preview.
 */
package kd.sdk.swc.hcdm.business.extpoint.salarystd.event;

import java.util.Set;

import kd.sdk.swc.hcdm.common.enums.PreviewStyleEnum;

public class OnGetPreviewStyleEventArgs {
    private final Object source;
    private String index;
    private PreviewStyleEnum defaultPrivewStyle;
    private Set<PreviewStyleEnum> needHiddenPrivewStyleSet;

    public OnGetPreviewStyleEventArgs(Object source) {
        this.source = source;
    }

    public Object getSource() {
        return source;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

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
