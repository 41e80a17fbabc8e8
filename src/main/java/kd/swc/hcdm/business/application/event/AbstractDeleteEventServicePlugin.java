/*
 * Deletes the hcdm_decadjtemp rows tied to the business keys of an incoming entity event.
 * Subclasses implement handleEvent and call doHandleEvent when the event should clear those rows.
 */
package kd.swc.hcdm.business.application.event;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 流程删除，同时删除当薪表临时表数据
 */
public abstract class AbstractDeleteEventServicePlugin implements IEventServicePlugin{
    private static final Log LOGGER = LogFactory.getLog(OfferDeleteEventServicePlugin.class);

    /**
     * Casts the event to EntityEvent, so callers must pass one. Each business key becomes a Long,
     * and rows whose bussinessid matches any of them are removed in one filtered delete.
     */
    protected void doHandleEvent(KDBizEvent kdBizEvent){
        LOGGER.info("doHandleEvent start...");
        EntityEvent entityEvent = (EntityEvent) kdBizEvent;
        List<Long> businessKeys = entityEvent.getBusinesskeys().stream().map(Long::new).collect(Collectors.toList());
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_decadjtemp");
        QFilter filter = new QFilter("bussinessid", "in", businessKeys);
        helper.deleteByFilter(filter.toArray());

        LOGGER.info("doHandleEvent end...");
    }
}
