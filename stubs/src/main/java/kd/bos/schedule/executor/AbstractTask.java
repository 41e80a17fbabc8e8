/* Stand-in for the host platform's scheduler: the base of a task class, run with the job's context and parameters. */
package kd.bos.schedule.executor;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;

public abstract class AbstractTask {
    public abstract void execute(RequestContext requestContext, Map<String, Object> params) throws KDException;
}
