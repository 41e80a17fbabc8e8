/*
 * Stand-in for the host platform's message: what is sent, to whom, through which channels, and the
 * business data it is about. A plain bean that keeps what is set on it.
 */
package kd.bos.workflow.engine.msg.info;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

/**
 * Type, tag, senderId, nestBillno and messageTag have setters but no getters, so nothing can read
 * them back from this bean. The plain-text title and content are kept apart from messageTitle and
 * messageContent, which are the ones the template filling rewrites.
 */
public class MessageInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String type;
    private String title;
    private String content;
    private String tag;
    private String entityNumber;
    private Long bizDataId;
    private String tplScene;
    private String notifyType;
    private Long senderId;
    private List<Long> userIds;
    private String templateNumber;
    private String nestBillno;
    private String contentUrl;
    private String mobContentUrl;
    private LocaleString messageTitle;
    private LocaleString messageContent;
    private LocaleString messageTag;
    private Map<String, Object> params;

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public Long getBizDataId() {
        return bizDataId;
    }

    public void setBizDataId(Long bizDataId) {
        this.bizDataId = bizDataId;
    }

    public String getTplScene() {
        return tplScene;
    }

    public void setTplScene(String tplScene) {
        this.tplScene = tplScene;
    }

    public String getNotifyType() {
        return notifyType;
    }

    public void setNotifyType(String notifyType) {
        this.notifyType = notifyType;
    }

    public void setSenderId(Long senderId) {
        this.senderId = senderId;
    }

    public List<Long> getUserIds() {
        return userIds;
    }

    public void setUserIds(List<Long> userIds) {
        this.userIds = userIds;
    }

    public String getTemplateNumber() {
        return templateNumber;
    }

    public void setTemplateNumber(String templateNumber) {
        this.templateNumber = templateNumber;
    }

    public void setNestBillno(String nestBillno) {
        this.nestBillno = nestBillno;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getMobContentUrl() {
        return mobContentUrl;
    }

    public void setMobContentUrl(String mobContentUrl) {
        this.mobContentUrl = mobContentUrl;
    }

    public LocaleString getMessageTitle() {
        return messageTitle;
    }

    public void setMessageTitle(LocaleString messageTitle) {
        this.messageTitle = messageTitle;
    }

    public LocaleString getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(LocaleString messageContent) {
        this.messageContent = messageContent;
    }

    public void setMessageTag(LocaleString messageTag) {
        this.messageTag = messageTag;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }
}
