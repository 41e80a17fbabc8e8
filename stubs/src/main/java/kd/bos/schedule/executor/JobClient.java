/*
 * Stand-in for the host platform's scheduler: dispatch runs the job's task class at once, in the
 * calling thread, under the job's user, and returns the id of that run.
 */
package kd.bos.schedule.executor;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

import kd.bos.context.RequestContext;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.host.DataStore;
import kd.bos.schedule.api.JobInfo;

public final class JobClient {
    private JobClient() {
    }

    public static String dispatch(JobInfo job) {
        AbstractTask task;
        try {
            task = (AbstractTask) Class.forName(job.getTaskClassname()).getDeclaredConstructor().newInstance();
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
                    : new KDBizException(e.getCause(), new ErrorCode("schedule", "Cannot create task " + job.getTaskClassname()));
        } catch (ReflectiveOperationException e) {
            throw new KDBizException(e, new ErrorCode("schedule", "Cannot create task " + job.getTaskClassname()));
        }
        String taskId = String.valueOf(DataStore.genId());
        RequestContext caller = RequestContext.get();
        RequestContext context = RequestContext.copyAndSet(caller);
        if (job.getRunByUserId() != 0L) {
            context.setCurrUserId(job.getRunByUserId());
        }
        try {
            task.execute(context, job.getParams() == null ? new HashMap<>() : job.getParams());
        } finally {
            RequestContext.set(caller);
        }
        return taskId;
    }
}
