/*
 * Scheduled job that initialises adjustment-file certificate data by delegating entirely to
 * AdjFileCertCommonHelper.initCertData, with one info log line before and after; the request
 * context and parameter map are not read.
 */
package kd.swc.hcdm.business.application.task;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.swc.hcdm.business.domain.salaryadjfile.AdjFileCertCommonHelper;

public class AdjFileCertInitTask extends AbstractTask {

    private static final Log LOGGER = LogFactory.getLog(AdjFileCertInitTask.class);

	@Override
	public void execute(RequestContext requestContext, Map<String, Object> paramMap) throws KDException {
        LOGGER.info("AdjFileCertInitTask start");
        AdjFileCertCommonHelper.initCertData();
        LOGGER.info("AdjFileCertInitTask end");
	}

}
