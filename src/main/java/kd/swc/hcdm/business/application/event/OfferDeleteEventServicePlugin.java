/*
 * Handles a deletion event by clearing the matching hcdm_decadjtemp rows through the inherited
 * doHandleEvent, but only when the event's entity number is tsrsc_offer. Events for other entities
 * are only logged, and null is always returned.
 */
package kd.swc.hcdm.business.application.event;

import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * tsrsc_offer 删除事件，同时删除当薪表数据。
 */
public class OfferDeleteEventServicePlugin extends AbstractDeleteEventServicePlugin {
    private static final Log LOGGER = LogFactory.getLog(OfferDeleteEventServicePlugin.class);

    @Override
    public Object handleEvent(KDBizEvent kdBizEvent) {
        EntityEvent entityEvent = (EntityEvent) kdBizEvent;
        String entityNumber = entityEvent.getEntityNumber();
        LOGGER.info("{} handleEvent start...", entityNumber);
        if ("tsrsc_offer".equals(entityNumber)){
            super.doHandleEvent(kdBizEvent);
        }
        LOGGER.info("{} handleEvent end...", entityNumber);
        return null;
    }
}
