/*
 * On any deletion event, logs the entity number before and after removing the hcdm_decadjtemp rows
 * matching the event's business keys via the inherited doHandleEvent. The entity number is never
 * checked, and null is always returned.
 */
package kd.swc.hcdm.business.application.event;

import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 转正流程删除，同时删除当薪表数据
 */
public class RegularDeleteEventServicePlugin extends AbstractDeleteEventServicePlugin{
    private static final Log LOGGER = LogFactory.getLog(RegularDeleteEventServicePlugin.class);

    @Override
    public Object handleEvent(KDBizEvent kdBizEvent) {
        EntityEvent entityEvent = (EntityEvent) kdBizEvent;
        String entityNumber = entityEvent.getEntityNumber();
        LOGGER.info("{} handleEvent start...", entityNumber);
        super.doHandleEvent(kdBizEvent);
        LOGGER.info("{} handleEvent end...", entityNumber);
        return null;
    }
}
