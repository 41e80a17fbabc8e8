/*
 * Holds a salary-adjustment application domain service and two string keys for an initialization
 * flow. Its public steps are validate, save and changeSuccessStatus, and its rollback steps are
 * protected, so only subclasses or same-package code can call them.
 */
package kd.swc.hcdm.business.init;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.DomainFactory;
import kd.swc.hcdm.business.domain.adjapplication.service.AdjFileApplicationService;

/**
 * Each instance gets its own AdjFileApplicationService reference from DomainFactory when it is
 * built, because that field is an instance initializer and not static.
 */
public class HCDMInitDomainDataService {
    private static Log LOGGER = LogFactory.getLog(HCDMInitDomainDataService.class);

    /**
     * 调薪申请单领域服务
     */
    private AdjFileApplicationService adjFileApplicationService = (AdjFileApplicationService) DomainFactory.getInstance(AdjFileApplicationService.class);

    /**
     * ID映射key
     */
    private static final String ID_MAPPING = "idmapping";
    
    private static final String DATA = "data";

    /**
     * 校验
     */
    public void validate() {
    }

    /**
     * 保存
     */
    public void save() {
    }

    /**
     * 回滚全量数据
     */
    protected void rollbackAll() {
    }

    /**
     * 回滚选中数据
     */
    protected void rollbackSelectedData() {
    }

    /**
     * 修改为成功状态
     */
    public void changeSuccessStatus() {
    }
}
