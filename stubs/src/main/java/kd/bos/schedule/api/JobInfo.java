/* Stand-in for the host platform's scheduler: a job to dispatch, the task class to run and its parameters. */
package kd.bos.schedule.api;

import java.util.HashMap;
import java.util.Map;

import kd.bos.lang.Lang;

public class JobInfo {
    private String id;
    private String appId;
    private String scheduleId;
    private JobType jobType;
    private long runByUserId;
    private Lang runByLang;
    private String taskClassname;
    private Map<String, Object> params = new HashMap<>();

    public void setId(String id) {
        this.id = id;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setScheduleId(String scheduleId) {
        this.scheduleId = scheduleId;
    }

    public void setJobType(JobType jobType) {
        this.jobType = jobType;
    }

    public long getRunByUserId() {
        return runByUserId;
    }

    public void setRunByUserId(long runByUserId) {
        this.runByUserId = runByUserId;
    }

    public void setRunByLang(Lang runByLang) {
        this.runByLang = runByLang;
    }

    public String getTaskClassname() {
        return taskClassname;
    }

    public void setTaskClassname(String taskClassname) {
        this.taskClassname = taskClassname;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }
}
