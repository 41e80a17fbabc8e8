/*
 * Produces the hover tip for one salary standard item by letting extension plugins supply the
 * text. An event carrying the standard and the item goes through the plugin proxy, and whatever
 * tip text the plugins set on it is wrapped in a text Tips. When no text is set, or the text is
 * empty, no tip is returned at all.
 */
package kd.swc.hcdm.business.domain.salarystandard;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.Tips;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.IStdTablePageExtPlugin;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetItemTipsEventArgs;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStdItemEntity;
import kd.swc.hcdm.business.domain.salarystandard.calculate.DefaultStdTablePageExtPlugin;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * @Description 薪酬标准薪酬项目tips工具类
 */
public class FieldTipsHelper {

    /**
     * Created per instance, and getInstance always returns a fresh instance, so no proxy is shared
     * between callers.
     */
    private HRPluginProxy<IStdTablePageExtPlugin> proxy = HRPlugInProxyFactory.create(new DefaultStdTablePageExtPlugin(),
            IStdTablePageExtPlugin.class, "kd.sdk.swc.hcdm.business.extpoint.salarystd.IStdTablePageExtPlugin", null);

    public FieldTipsHelper() {
    }

    public static FieldTipsHelper getInstance() {
        return new FieldTipsHelper();
    }

    public Tips getSalaryStdItemTips(SalaryStdItemEntity salaryStdItemEntity,
                                     SalaryStandardBaseEntity stdBaseEntity) {
        String tipContent = "";
        // The base entity is given both through the constructor and the setter, so the event holds
        // it either way.
        OnGetItemTipsEventArgs evt = new OnGetItemTipsEventArgs(stdBaseEntity);
        evt.setStdBaseEntity(stdBaseEntity);
        evt.setItemEntity(salaryStdItemEntity);
        proxy.callReplaceIfPresent(extPlugin -> {
            IStdTablePageExtPlugin plugin = (IStdTablePageExtPlugin) extPlugin;
            plugin.onGetSalaryStdItemTips(evt);
            return null;
        });
        // A null result leaves tipContent empty, which makes createTips return null.
        if (evt.getTips() != null) {
            tipContent = evt.getTips();
        }
        return createTips(tipContent);
    }

    /**
     * Null or empty content gives null instead of an empty tip; otherwise the tip has type "text"
     * and the content as a LocaleString.
     */
    protected static Tips createTips(String content) {
        if (SWCStringUtils.isEmpty(content)) {
            return null;
        }
        Tips tips = new Tips();
        tips.setType("text");
        tips.setContent(new LocaleString(content));
        return tips;
    }
}
