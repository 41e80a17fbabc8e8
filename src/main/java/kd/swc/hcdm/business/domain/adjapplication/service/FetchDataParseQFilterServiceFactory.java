/*
 * Picks the parser for a condition's value type, returning a new instance on every call. Each
 * constructor refreshes the shared operator map.
 */
package kd.swc.hcdm.business.domain.adjapplication.service;

import kd.swc.hcdm.common.applybill.enums.DecAdjConditionValueTypeEnum;

/**
 * 拉取方式工厂
 */
public class FetchDataParseQFilterServiceFactory {
    public static FetchDataParseQFilterService getFetchDataParseQFilterService(String valueType) {
        //调整/确认
        if (DecAdjConditionValueTypeEnum.TYPE_DECADJCONFIRM.getCode().equals(valueType)) {
            return new FetchDataDecAdjConfirmParseQFilterImpl();
        }
        //固定值
        if (DecAdjConditionValueTypeEnum.TYPE_FIXED.getCode().equals(valueType)) {
            return new FetchDataFixedParseQFilterImpl();
        }
        // Any other value type, including null, falls back to the fixed-value parser.
        return new FetchDataFixedParseQFilterImpl();
    }
}
