/*
 * Reads and updates employee adjustment-confirmation records in entity hcdm_decadjconfirm through
 * one SWCDataServiceHelper bound to that entity. Lookup methods map record ids to related ids
 * (archive file, employee), feedback status or attachments, and one method tallies confirmation
 * and sending states for a whole bill. Write methods stamp send results, feedback results and a
 * single user's confirm or refuse back onto the records. queryPersonById is the shared id lookup;
 * it returns an empty array for an empty id collection instead of querying. Attachment updating
 * runs in a fixed order: copy temp files into the file service, bind them to the record, then
 * rewrite attachmentnum.
 */
package kd.swc.hcdm.business.domain.adjapplication.domain.adjapproval.entityservice;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.fileservice.extension.FileServiceExtFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttDto;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.hr.hbp.common.util.HrDomainEntity;
import kd.swc.hcdm.business.domain.adjapplication.domain.adjapproval.enums.AdjConfirmConfirmType;
import kd.swc.hcdm.business.domain.adjapplication.domain.adjapproval.enums.AdjConfirmFeedbackStatus;
import kd.swc.hcdm.business.domain.adjapplication.domain.adjapproval.enums.AdjConfirmSendStatus;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCEntityServiceHelper;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

@HrDomainEntity
public class AdjConfirmPersonService {

    public static final String ENTITY_NUMBER = "hcdm_decadjconfirm";
    /**
     * Bound to hcdm_decadjconfirm; every query and update in this class goes through this one
     * helper.
     */
    private SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(ENTITY_NUMBER);
    private static final Log logger = LogFactory.getLog(AdjConfirmPersonService.class);
    /**
     * 附件标识
     */
    private static final String ATTACHMENT_KEY = "attachmentpanel";
    public static final String DONOTHING_REPEATSEND = "donothing_repeatsend";
    public static final String DONOTHING_SENDCONFIRM = "donothing_sendconfirm";

    /**
     * 根据确认信息id，获取档案id
     *
     * @param adjConfirmPersonIds
     * @return
     */
    public Map<Long, Long> queryAdjFileId(List<Long> adjConfirmPersonIds) {
        // Only id and the adjfile reference are read, so the returned objects are not meant to be
        // saved back.
        DynamicObject[] dataObjs = serviceHelper.query("id,adjfile", new QFilter[]{new QFilter("id", QCP.in, adjConfirmPersonIds)});
        // Collectors.toMap throws on a duplicate key, but the filter is on id, so each record
        // appears at most once.
        Map<Long, Long> resultMap = Arrays
                .stream(dataObjs)
                .collect(Collectors.toMap(object -> object.getLong("id"), object -> object.getLong("adjfile.id")));

        return resultMap;
    }

    /**
     * 保存员工调薪调岗信息确认记录
     *
     * @param adjConfirmPersonObjs
     */
    public void insertAdjConfirmPerson(DynamicObject[] adjConfirmPersonObjs) {
        // 保存员工调薪调岗信息确认记录
        serviceHelper.save(adjConfirmPersonObjs);
    }

    /**
     * 查询员工信息确认状态
     *
     * @param billId 调薪或调岗单据ID
     * @return
     */
    public Map<String, Integer> getEmployeeConfirmStatusNumber(Long billId) {
        // Every confirmation record of the bill is read, whatever its state, so total counts all
        // of them.
        DynamicObject[] employeeConfirmStatusArray = getEmployeeConfirmStatus(billId);
        Map<String, Integer> map = new HashMap<String, Integer>(16);
        int total = 0;
        int unConfirmed = 0;
        int confirmed = 0;
        int refused = 0;
        int notSent = 0;
        int hasSent =  0;
        int offlineConfirmed =  0;
        // Each record raises total and at most one of unconfirmed, confirmed and refused; notsent,
        // hassent and offlineconfirmed are overlapping subsets. Example: record 1 (NOT_CONFIRM,
        // NOT_SENT, online) and record 2 (CONFIRMED, HAS_SENT, OFF_LINE) give total 2, unconfirmed
        // 1, confirmed 1, notsent 1, hassent 0, offlineconfirmed 1.
        for (DynamicObject employeeConfirmStatus : employeeConfirmStatusArray) {
            String confirmStatus = employeeConfirmStatus.getString("confirmstatus");
            String sendStatus = employeeConfirmStatus.getString("sendstatus");
            String confirmType = employeeConfirmStatus.getString("confirmtype");
            total++;
            if (StringUtils.equals(AdjConfirmFeedbackStatus.NOT_CONFIRM.getCode(), confirmStatus)) {
                unConfirmed++;
            }
            if (StringUtils.equals(AdjConfirmFeedbackStatus.CONFIRMED.getCode(), confirmStatus)) {
                confirmed++;
            }
            if (StringUtils.equals(AdjConfirmFeedbackStatus.REFUSED.getCode(), confirmStatus)) {
                refused++;
            }

            // A record counts as not sent only while it is still unconfirmed, so a record
            // confirmed without ever being sent is left out.
            if (StringUtils.equals(AdjConfirmFeedbackStatus.NOT_CONFIRM.getCode(), confirmStatus)
                     && StringUtils.equals(AdjConfirmSendStatus.NOT_SENT.getCode(), sendStatus)) {
                notSent++;
            }
            // Offline records are left out of hassent even when their send status is HAS_SENT.
            if ( !StringUtils.equals(AdjConfirmConfirmType.OFF_LINE.getCode(), confirmType)
                    && StringUtils.equals(AdjConfirmSendStatus.HAS_SENT.getCode(), sendStatus)) {
                hasSent++;
            }
            if ( StringUtils.equals(AdjConfirmFeedbackStatus.CONFIRMED.getCode(), confirmStatus)
                    && StringUtils.equals(AdjConfirmConfirmType.OFF_LINE.getCode(), confirmType)) {
                offlineConfirmed++;
            }
        }
        // Callers read the counts by these lowercase keys; every key is always present, with 0
        // when the bill has no records.
        map.put("total", total);
        map.put("unconfirmed", unConfirmed);
        map.put("confirmed", confirmed);
        map.put("refused", refused);
        map.put("notsent", notSent);
        map.put("hassent", hasSent);
        map.put("offlineconfirmed", offlineConfirmed);
        return map;
    }

    private DynamicObject[] getEmployeeConfirmStatus(Long billId) {
        // Returns the plain stored rows for the bill; only the status fields used by the counting
        // loop are selected.
        return serviceHelper.queryOriginalArray("id,bizbillid,employee,confirmstatus,confirmtype,sendstatus", new QFilter[]{new QFilter("bizbillid", "=", billId)});
    }

    /**
     * 获取信息确认附件
     *
     * @param adjConfirmPersonIds
     * @return
     */
    public Map<Long, List<Map<String, Object>>> queryAttachmentFile(List<Long> adjConfirmPersonIds) {
        Map<Long, List<Map<String, Object>>> resultMap = Maps.newHashMap();
        // The result is keyed by the string form of each record id, so lookups below convert the
        // Long id with String.valueOf.
        Map<String, List<Map<String, Object>>> attachments = AttachmentServiceHelper.getAttachments(ENTITY_NUMBER, adjConfirmPersonIds.toArray(), ATTACHMENT_KEY, false);
        for (Long confirmPersonId : adjConfirmPersonIds) {
            // A record with no attachments gets an empty list, so every requested id is a key in
            // the result.
            List<Map<String, Object>> attachmentList = attachments.getOrDefault(String.valueOf(confirmPersonId), new ArrayList<>(10));
            // A duplicated id reuses the same list, so its attachments are added once per
            // occurrence; id 5 passed twice with 2 files yields 4 entries.
            List<Map<String, Object>> allFiles = resultMap.computeIfAbsent(confirmPersonId, value -> Lists.newArrayList());
            allFiles.addAll(attachmentList);
        }
        return resultMap;
    }

    /**
     * 根据确认信息记录id，获取信息确认记录状态
     *
     * @param adjConfirmPersonIds
     * @return
     */
    public Map<Long, AdjConfirmFeedbackStatus> queryFeedbackStatus(List<Long> adjConfirmPersonIds) {
        DynamicObject[] objects = queryPersonById("id,confirmstatus", adjConfirmPersonIds);
        // Keyed by record id; the status enum is resolved from the stored confirmstatus code.
        return Arrays.stream(objects).collect(Collectors.toMap(object -> object.getLong("id"), object -> AdjConfirmFeedbackStatus.getByCode(object.getString("confirmstatus"))));
    }

    /**
     * 更新确认信息发送状态
     *
     * @param adjConfirms
     * @param sendStatus
     */
    public void updateSendStatus(DynamicObject[] adjConfirms, AdjConfirmSendStatus sendStatus, Map<Long, Date> personExpiryDateMap, boolean isFromRepeatSend) {
        // One timestamp is taken for the whole batch, so every record in the call gets the same
        // lastsendtime.
        Date now = TimeServiceHelper.now();
        for (DynamicObject adjConfirm : adjConfirms) {
            adjConfirm.set("sendstatus", sendStatus.getCode());
            adjConfirm.set("lastsendtime", now);
            if (isFromRepeatSend) {
                // sendnum grows only on a repeat send; a first send leaves the stored count
                // unchanged.
                adjConfirm.set("sendnum", adjConfirm.getInt("sendnum") + 1);
            }
            // A record whose id is missing from personExpiryDateMap gets null written as its
            // expirytime.
            adjConfirm.set("expirytime", personExpiryDateMap.get(adjConfirm.getLong("id")));
        }
        // All records are written in one batch update after the loop.
        serviceHelper.update(adjConfirms);
    }

    /**
     * 更新调岗调薪信息确认附件
     *
     * @param personAttachments
     */
    public void updateAdjConfirmAttachment(Map<Long, List<Map<String, Object>>> personAttachments) {
        //从临时文件存到正式的文件服务器
        for (Map.Entry<Long, List<Map<String, Object>>> entry : personAttachments.entrySet()) {
            // First pass: give every file a "newurl" in the file service, so the binding pass
            // below can read it.
            List<Map<String, Object>> files = entry.getValue();
            for (Map<String, Object> file : files) {
                String url = (String) file.get("url");
                // Every file map needs a non-null "url"; a null url fails here.
                if (url.contains("tempfile/")) {
                    // "newurl" is stored on the caller's map, so calling again with the same maps
                    // does not upload the temp file a second time.
                    String cacheNewUrl = (String) file.get("newurl");
                    // 若已经存在则不用再次保存
                    if (cacheNewUrl == null) {
                        // The temp file is copied to the file service under the hcdm app and this
                        // entity, tied to the confirmation record id; the returned uuid is then
                        // turned into a real path.
                        String uuid = AttachmentServiceHelper.saveTempToFileService((String) file.get("url"), "hcdm", ENTITY_NUMBER, entry.getKey(), (String) file.get("name"), true);
                        String realPath = FileServiceExtFactory.getAttachFileServiceExt().getRealPath(uuid);
                        file.put("newurl", realPath);
                    }
                } else {
                    // Files already in the file service keep their url as newurl.
                    file.put("newurl", url);
                }
            }
        }
        // The current user is recorded as creator of every attachment bound in this call.
        long currUserId = RequestContext.get().getCurrUserId();
        //新增
        for (Map.Entry<Long, List<Map<String, Object>>> entry : personAttachments.entrySet()) {
            List<AttDto> dtos = Lists.newArrayList();
            Long adjConfirmPersonId = entry.getKey();
            List<Map<String, Object>> files = entry.getValue();
            for (Map<String, Object> file : files) {
                String url = (String) file.get("url");
                // Only files that came from temp storage are bound, so files already attached are
                // not bound again.
                if (url.contains("tempfile/")) {
                    AttDto attDto = new AttDto();
                    attDto.setAttKey(ATTACHMENT_KEY);
                    attDto.setCreateUserId(currUserId + "");
                    attDto.setEntityNumber(ENTITY_NUMBER);
                    attDto.setFileName((String) file.get("name"));
                    attDto.setPath((String) file.get("newurl"));
                    // "size" has to be an Integer in the map; a Long or other number type fails
                    // this cast.
                    attDto.setSize(((Integer) file.get("size")).longValue());
                    attDto.setEntryPkId(adjConfirmPersonId + "");
                    // A missing description becomes an empty LocaleString.
                    attDto.setDescription(new LocaleString((String) file.getOrDefault("description", "")));
                    dtos.add(attDto);
                }
            }
            // Records with no new files skip binding, but their count is still rewritten below.
            if (!dtos.isEmpty()) {
                try {
                    Map<String, Object> attachmentMap = AttachmentServiceHelper.genBindingParam(ENTITY_NUMBER, adjConfirmPersonId + "", dtos);
                    AttachmentServiceHelper.bindingAttachment(attachmentMap);
                } catch (Exception ignored) {
                    // Any binding failure is rethrown as a KDException with paramError, which
                    // stops the loop and skips the attachment count update.
                    throw new KDException(ignored, BosErrorCode.paramError, ignored.getMessage());
                }
            }
        }
        // 修改确认信息附件数量
        updateAttachmentNum(personAttachments);
    }

    private void updateAttachmentNum(Map<Long, List<Map<String, Object>>> personAttachments) {
        // attachmentnum becomes the full list size, old and new files together; 2 existing files
        // plus 1 uploaded gives 3.
        DynamicObject[] dbObjs = queryPersonById("id,attachmentnum",personAttachments.keySet());
        for (DynamicObject dbObj : dbObjs) {
            long id = dbObj.getLong("id");
            // The long id is autoboxed to a Long to match the map keys, so each queried record
            // finds its list.
            dbObj.set("attachmentnum", personAttachments.get(id).size());
        }
        serviceHelper.update(dbObjs);
    }

    /**
     * 信息确认反馈
     *
     * @param adjConfirmPersonIds
     * @param feedbackStatus
     * @param sendStatus
     */
    public void updateFeedbackStatus(List<Long> adjConfirmPersonIds, AdjConfirmFeedbackStatus feedbackStatus, AdjConfirmConfirmType confirmType, AdjConfirmSendStatus sendStatus) {
        // Every listed record gets the same feedback status, send status and confirm type,
        // whatever its current values.
        DynamicObject[] personObjs = queryPersonById("id,confirmstatus,confirmtype,sendstatus,confirmtime", adjConfirmPersonIds);
        for (DynamicObject personObj : personObjs) {
            personObj.set("confirmstatus", feedbackStatus.getCode());
            personObj.set("sendstatus", sendStatus.getCode());
            personObj.set("confirmtype", confirmType.getCode());
            // All records in the batch get a confirmtime from new Date(), not from
            // TimeServiceHelper as in updateSendStatus.
            personObj.set("confirmtime", new Date());
        }
        serviceHelper.update(personObjs);
    }

    /**
     * 确认,确认信息状态
     * @param adjConfirmPersonId
     */
    public void userConfirm(long adjConfirmPersonId) {
        // Loads the full confirmation record by its primary key.
        DynamicObject personObj = serviceHelper.queryOne(adjConfirmPersonId);
        // 检查确认信息发送状态是否为已撤销
        if (AdjConfirmSendStatus.SENT_REVOKE.getCode().equals(personObj.getString("sendstatus"))) {
            logger.error("该链接已过期，不能进行确认操作。");
            return;
        }
        // Only confirmstatus and confirmtime change; the send status is left as stored.
        personObj.set("confirmstatus", AdjConfirmFeedbackStatus.CONFIRMED.getCode());
        personObj.set("confirmtime", new Date());
        serviceHelper.update(new DynamicObject[]{personObj});
    }

    /**
     * 确认,拒绝确认信息状态
     * @param adjConfirmPersonId
     */
    public void userConfirmRefuse(long adjConfirmPersonId) {
        // Same flow as userConfirm, except that the stored status becomes REFUSED.
        DynamicObject personObj = serviceHelper.queryOne(adjConfirmPersonId);
        // 检查确认信息发送状态是否为已撤销
        if (AdjConfirmSendStatus.SENT_REVOKE.getCode().equals(personObj.getString("sendstatus"))) {
            logger.error("该链接已过期，不能进行确认操作。");
            return;
        }
        // Only confirmstatus and confirmtime change; the send status is left as stored.
        personObj.set("confirmstatus", AdjConfirmFeedbackStatus.REFUSED.getCode());
        personObj.set("confirmtime", new Date());
        serviceHelper.update(new DynamicObject[]{personObj});
    }

    /**
     * 根据确认信息Id集合查询员工id集合
     * @param adjConfirmPersonIds
     * @return
     */
    public Map<Long, Long> queryHrPersonId(List<Long> adjConfirmPersonIds) {
        // Reads the employee reference of each record and maps record id to employee id.
        DynamicObject[] dataObjs = queryPersonById("id,employee.id", adjConfirmPersonIds);
        Map<Long, Long> resultMap = Arrays
                .stream(dataObjs)
                .collect(Collectors.toMap(object -> object.getLong("id"), object -> object.getLong("employee.id")));
        return resultMap;
    }

    /**
     * 根据员工调薪调岗信息确认记录Id 获取员工调薪调岗信息确认记录
     * @param selectProperties 选属性
     * @param adjConfirmPersonIds，Id集合
     * @return，员工调薪调岗信息确认记录数组
     */
    public DynamicObject[] queryPersonById(String selectProperties, Collection<Long> adjConfirmPersonIds) {
        // CollectionUtils.isEmpty is true for null as well, so null or empty ids return an empty
        // array without a query.
        if (CollectionUtils.isEmpty(adjConfirmPersonIds)) {
            return new DynamicObject[0];
        } else if (StringUtils.isEmpty(selectProperties)) {
            // An empty property string selects every property the entity defines.
            return serviceHelper.query(getSelectProperties(), new QFilter[]{new QFilter("id", QCP.in, adjConfirmPersonIds)});
        }
        return serviceHelper.query(selectProperties, new QFilter[]{new QFilter("id", QCP.in, adjConfirmPersonIds)});
    }

    public DynamicObject[] queryConfirmPerson(String selectProperties, QFilter[] filters, String orderBys) {
        // Passes filters and sort order straight to the helper, with no empty-input check.
        return serviceHelper.query(selectProperties, filters, orderBys);
    }

    public String getSelectProperties() {
        // The property list comes from the entity's metadata, so it follows changes to
        // hcdm_decadjconfirm fields.
        return SWCEntityServiceHelper.getSelectProperties(ENTITY_NUMBER);
    }
}
