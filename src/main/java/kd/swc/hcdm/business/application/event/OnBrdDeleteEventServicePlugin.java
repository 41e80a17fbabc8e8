/*
 * Handles a deletion event by logging the entity number and clearing the hcdm_decadjtemp rows for
 * the event's business keys through the inherited doHandleEvent. No entity number is filtered out,
 * and the result is always null.
 */
package kd.swc.hcdm.business.application.event;

import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 入职流程删除，同时删除当薪表数据。
 */
public class OnBrdDeleteEventServicePlugin extends AbstractDeleteEventServicePlugin {
    private static final Log LOGGER = LogFactory.getLog(OnBrdDeleteEventServicePlugin.class);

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
