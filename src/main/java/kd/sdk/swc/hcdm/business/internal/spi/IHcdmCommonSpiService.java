/*
 * Common service of the salary decision module: standard-scheme item matching and coefficient
 * version matching.
 * The host finds the implementation registered for this interface in META-INF/services.
 */
package kd.sdk.swc.hcdm.business.internal.spi;

import java.util.List;
import java.util.Map;

import kd.sdk.swc.hcdm.common.dto.scm.StdCoefficientMatchParam;
import kd.sdk.swc.hcdm.common.dto.scm.StdCoefficientMatchResult;
import kd.sdk.swc.hcdm.common.dto.stdscm.StdScmItemEntity;
import kd.sdk.swc.hcdm.common.dto.stdscm.StdScmItemEntityParam;

public interface IHcdmCommonSpiService {
    Map<String, StdScmItemEntity> matchStdScmItemEntity(List<StdScmItemEntityParam> dataList, String appScope);

    List<List<StdCoefficientMatchResult>> matchCoefficientVersion(List<StdCoefficientMatchParam> params, String applyEntity);
}
