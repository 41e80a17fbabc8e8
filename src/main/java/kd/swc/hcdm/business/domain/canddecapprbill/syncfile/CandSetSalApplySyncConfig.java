/*
 * Holds the settings and shared state for syncing candidate salary approval bills to files. It
 * carries the bill ids, the operation to apply to existing synced data, a query-complete flag,
 * optional custom parameters and sync data, and a bounded queue of CandDecApprBillSyncFileParam
 * items. The queue is only created on the first getDataQueue call, with capacity pageSize, so
 * setPageSize must run before that first call to take effect.
 */
package kd.swc.hcdm.business.domain.canddecapprbill.syncfile;

import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import kd.swc.hcdm.common.entity.canddecapprbill.CandDecApprBillSyncFileParam;

public class CandSetSalApplySyncConfig {

    private boolean isQueryComplete;
    /** 数据队列容量   */
    private int pageSize = 500;
    /** 操作已存在的同步档案数据   */
    private String syncOperation;

    // 薪酬定薪审批单ids
    private List<Long> applyIds;

    private String uuid;

    // 同步档案数据
    private List<Map<String, Object>> syncDatas;

    private Map<String, Object> customParas;

    private LinkedBlockingQueue<CandDecApprBillSyncFileParam> dataQueue;

    /**
     * Sets only applyIds and syncOperation; uuid, syncDatas, customParas and dataQueue stay null,
     * isQueryComplete stays false and pageSize stays 500.
     */
    public CandSetSalApplySyncConfig(List<Long> applyIds, String syncOperation) {
        this.applyIds = applyIds;
        this.syncOperation = syncOperation;
    }

    public boolean isQueryComplete() {
        return isQueryComplete;
    }

    public void setQueryComplete(boolean queryComplete) {
        isQueryComplete = queryComplete;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String getSyncOperation() {
        return syncOperation;
    }

    public void setSyncOperation(String syncOperation) {
        this.syncOperation = syncOperation;
    }

    public List<Long> getApplyIds() {
        return applyIds;
    }

    public void setApplyIds(List<Long> applyIds) {
        this.applyIds = applyIds;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public List<Map<String, Object>> getSyncDatas() {
        return syncDatas;
    }

    public void setSyncDatas(List<Map<String, Object>> syncDatas) {
        this.syncDatas = syncDatas;
    }

    public Map<String, Object> getCustomParas() {
        return customParas;
    }

    public void setCustomParas(Map<String, Object> customParas) {
        this.customParas = customParas;
    }

    public LinkedBlockingQueue<CandDecApprBillSyncFileParam> getDataQueue() {
        // Built once, on first access, bounded at pageSize (500 by default), so once it holds that
        // many items put blocks and offer returns false until items are taken.
        if (null == this.dataQueue) {
            this.dataQueue =  new LinkedBlockingQueue<>(pageSize);
        }
        return dataQueue;
    }

    /**
     * Replaces any queue already built; setting null makes the next getDataQueue build a fresh one
     * sized by the current pageSize.
     */
    public void setDataQueue(LinkedBlockingQueue<CandDecApprBillSyncFileParam> dataQueue) {
        this.dataQueue = dataQueue;
    }
}
