/*
 * Holds the shared settings and hand-off state for exporting change details of application bills.
 * These are the bill ids, the view whose page cache shows progress, the page size, a bounded queue
 * of row maps, and a flag marking that preparation is done. One task fills the queue page by page
 * and sets the flag, while another drains the queue into a workbook until the flag is set and the
 * queue is empty, so both must share the same instance. The header keys defined here are the keys
 * each row map must use.
 */
package kd.swc.hcdm.business.domain.canddecapprbill.export;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.swc.hcdm.business.domain.export.HeaderInfo;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

import org.apache.poi.ss.usermodel.HorizontalAlignment;

/**
 * @Description 信息变动详情导出配置项
 */
public class ChangeInfoExportConfig {

    /**
     * 申请单编号
     */
    public static final String HEADER_BILLNUM = "billNum";
    /**
     * 候选人编号
     */
    public static final String HEADER_CANDNUM = "candNum";
    /**
     * 姓名
     */
    public static final String HEADER_NAME = "name";
    /**
     * 是否有变动
     */
    public static final String HEADER_ISCHANGE = "isChange";
    /**
     * 变动详情
     */
    public static final String HEADER_CHANGEMSG = "changeMsg";

    /**
     * These are the bills to export; their count is the total used for progress.
     */
    private List<Long> ids;
    private IFormView progressView;
    /**
     * The preparing task sets this after its last page; the export loop stops only once it is true
     * and the queue is empty.
     */
    private boolean isPrepareComplete;
    /**
     * This is the number of ids per query page and the maximum number of rows drained per batch,
     * and it is also the workbook's row window.
     */
    private int pageSize = 500;
    private Map<String,Object> customParas;

    /**
     * The capacity is taken from pageSize when the object is built, 500 by default; calling
     * setPageSize later does not resize the queue.
     */
    private LinkedBlockingQueue<Map<String,Object>> dataQueue = new LinkedBlockingQueue<>(pageSize);

    public ChangeInfoExportConfig(List<Long> ids, IFormView progressView) {
        this.ids = ids;
        this.progressView = progressView;
    }

    public List<Long> getIds() {
        return ids;
    }

    public void setIds(List<Long> ids) {
        this.ids = ids;
    }

    public IFormView getProgressView() {
        return progressView;
    }

    public void setProgressView(IFormView progressView) {
        this.progressView = progressView;
    }

    public boolean isPrepareComplete() {
        return isPrepareComplete;
    }

    public void setPrepareComplete(boolean prepareComplete) {
        isPrepareComplete = prepareComplete;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public Map<String, Object> getCustomParas() {
        return customParas;
    }

    public void setCustomParas(Map<String, Object> customParas) {
        this.customParas = customParas;
    }

    public LinkedBlockingQueue<Map<String, Object>> getDataQueue() {
        return dataQueue;
    }

    public void setDataQueue(LinkedBlockingQueue<Map<String, Object>> dataQueue) {
        this.dataQueue = dataQueue;
    }

    /**
     * 获取文件名称
     */
    public String getFileName() {
        String fileName = ResManager.loadKDString("信息变动详情","ChangeInfoExportConfig_0","swc-hcdm-business",new Object[0]);
        Date date = new Date();
        // The current time is appended in yyyyMMdd-HHmmss form, so repeated exports get distinct
        // names down to the second.
        String dateStr = SWCDateTimeUtils.format(date, "yyyyMMdd-HHmmss");
        return fileName + dateStr;
    }

    /**
     * 获取表头
     */
    public List<HeaderInfo> getHeader() {
        // Columns appear in the order added, and each key must match a key the task puts in the
        // row maps; only the change flag column is typed boolean and centred.
        List<HeaderInfo> headList = Lists.newArrayListWithExpectedSize(10);
        HeaderInfo billNumHeader = new HeaderInfo(HEADER_BILLNUM,ResManager.loadKDString("申请单编号","ChangeInfoExportConfig_1","swc-hcdm-business",new Object[0]),"text",20);
        headList.add(billNumHeader);
        HeaderInfo candNumHeader = new HeaderInfo(HEADER_CANDNUM,ResManager.loadKDString("候选人编号","ChangeInfoExportConfig_2","swc-hcdm-business",new Object[0]),"text",20);
        headList.add(candNumHeader);
        HeaderInfo nameHeader = new HeaderInfo(HEADER_NAME,ResManager.loadKDString("候选人姓名","ChangeInfoExportConfig_3","swc-hcdm-business",new Object[0]),"text",20);
        headList.add(nameHeader);
        HeaderInfo isChangeHeader = new HeaderInfo(HEADER_ISCHANGE,ResManager.loadKDString("是否有变动","ChangeInfoExportConfig_4","swc-hcdm-business",new Object[0]),"boolean",HorizontalAlignment.CENTER,15);
        headList.add(isChangeHeader);
        // This reuses the file name's resource key, so the column title and the file base name
        // share one text.
        HeaderInfo changeMsgHeader = new HeaderInfo(HEADER_CHANGEMSG,ResManager.loadKDString("信息变动详情","ChangeInfoExportConfig_0","swc-hcdm-business",new Object[0]),"text",60);
        headList.add(changeMsgHeader);
        return headList;
    }
}
