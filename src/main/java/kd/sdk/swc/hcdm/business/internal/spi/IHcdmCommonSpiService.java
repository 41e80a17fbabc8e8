/*
 * Common service of the salary decision module: standard-scheme item matching and coefficient
 * version matching.
 * The host finds the implementation registered for this interface in META-INF/services.
 */
package kd.sdk.swc.hcdm.business.internal.spi;

import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import kd.sdk.swc.hcdm.common.dto.scm.StdCoefficientMatchParam;
import kd.sdk.swc.hcdm.common.dto.scm.StdCoefficientMatchResult;
import kd.sdk.swc.hcdm.common.dto.stdscm.StdScmItemEntity;
import kd.sdk.swc.hcdm.common.dto.stdscm.StdScmItemEntityParam;

public interface IHcdmCommonSpiService {
    /** The implementation registered for this interface (META-INF/services). */
    static IHcdmCommonSpiService get() {
        return ServiceLoader.load(IHcdmCommonSpiService.class).findFirst()
            .orElseThrow(() -> new IllegalStateException("No implementation registered for " + IHcdmCommonSpiService.class.getName()));
    }

    Map<String, StdScmItemEntity> matchStdScmItemEntity(List<StdScmItemEntityParam> dataList, String appScope);

    List<List<StdCoefficientMatchResult>> matchCoefficientVersion(List<StdCoefficientMatchParam> params, String applyEntity);
}
