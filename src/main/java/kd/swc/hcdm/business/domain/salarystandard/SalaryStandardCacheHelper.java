/*
 * Reads the salary standard's entry data (SalaryStandardEntryData) that a salary-standard page keeps
 * in its page cache, so that the pages it opens (contrast grid, preview) can work on the same data by
 * the page id of their parent.
 */
package kd.swc.hcdm.business.domain.salarystandard;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStandardEntryData;
import kd.swc.hsbp.common.cache.SWCPageCache;

public class SalaryStandardCacheHelper {

    /** Page cache key under which a salary-standard page keeps its entry data. */
    public static final String KEY_ENTRY_DATA = "salaryStandardEntryData";

    private SalaryStandardCacheHelper() {
    }

    /**
     * The entry data kept by the page with the given id.
     *
     * @param throwIfAbsent true to raise an error when the page keeps none (the page has expired),
     *            false to return null then
     */
    public static SalaryStandardEntryData getEntryData(String pageId, boolean throwIfAbsent) {
        SalaryStandardEntryData entryData = StringUtils.isEmpty(pageId) ? null
                : new SWCPageCache(pageId).get(KEY_ENTRY_DATA, SalaryStandardEntryData.class);
        if (entryData == null && throwIfAbsent) {
            throw new KDBizException(ResManager.loadKDString("薪酬标准数据已失效，请重新打开页面。",
                    "SalaryStandardCacheHelper_0", "swc-hcdm-business"));
        }
        return entryData;
    }
}
