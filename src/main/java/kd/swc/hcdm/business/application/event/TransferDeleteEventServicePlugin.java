/*
 * Removes the hcdm_decadjtemp rows matching the event's business keys through the inherited
 * doHandleEvent for every incoming event, whatever its entity number. Start and end are logged
 * with that number, and the method always returns null.
 */
package kd.swc.hcdm.business.application.event;

import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 调动流程删除，同时删除当薪表数据
 */
public class TransferDeleteEventServicePlugin extends AbstractDeleteEventServicePlugin{
    private static final Log LOGGER = LogFactory.getLog(TransferDeleteEventServicePlugin.class);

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
