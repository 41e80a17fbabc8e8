/* Stand-in for the host platform's scheduler: the kinds of job. */
package kd.bos.schedule.api;

public enum JobType {
    REALTIME
}
