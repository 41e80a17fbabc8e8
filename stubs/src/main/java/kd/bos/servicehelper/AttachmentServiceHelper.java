/*
 * Stand-in for the host platform's attachment panels: the attachments bound to a row are kept in
 * memory by form, row id and attachment panel key; their files live in the attachment file service.
 * A bound attachment reads back as a map with name, url (the download url of its path), type (the
 * file extension), size, description, creator and create time.
 */
package kd.bos.servicehelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.url.UrlService;
import kd.bos.util.FileNameUtils;

public class AttachmentServiceHelper {
    private static final Map<String, List<Map<String, Object>>> BOUND = new HashMap<>();

    private AttachmentServiceHelper() {
    }

    /** The bound attachments of each row that has some, keyed by the row id as text. */
    public static synchronized Map<String, List<Map<String, Object>>> getAttachments(String formId, Object[] pkIds,
            String attachKey, boolean includeTemp) {
        Map<String, List<Map<String, Object>>> result = new HashMap<>();
        for (Object pkId : pkIds) {
            List<Map<String, Object>> bound = BOUND.get(key(formId, String.valueOf(pkId), attachKey));
            if (bound != null) {
                List<Map<String, Object>> copies = new ArrayList<>(bound.size());
                bound.forEach(attachment -> copies.add(new HashMap<>(attachment)));
                result.put(String.valueOf(pkId), copies);
            }
        }
        return result;
    }

    /** Copies the temporary file to the attachment file service and returns its storage path. */
    public static String saveTempToFileService(String tempUrl, String appId, String formId, Object pkId, String name,
            boolean keepName) {
        RequestContext context = RequestContext.get();
        String path = FileNameUtils.getAttachmentFileName(context.getTenantId(), context.getAccountId(),
                appId + "/" + formId + "/" + pkId, name);
        InputStream in = CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(tempUrl);
        return FileServiceFactory.getAttachmentFileService().upload(new FileItem(name, path, in));
    }

    public static Map<String, Object> genBindingParam(String formId, String pkId, List<AttDto> attachments) {
        List<Map<String, Object>> list = new ArrayList<>(attachments.size());
        for (AttDto dto : attachments) {
            Map<String, Object> attachment = new HashMap<>(12);
            attachment.put("attKey", dto.getAttKey());
            attachment.put("entityNumber", dto.getEntityNumber());
            attachment.put("name", dto.getFileName());
            attachment.put("path", dto.getPath());
            attachment.put("size", dto.getSize());
            attachment.put("description", dto.getDescription() == null ? "" : dto.getDescription().getLocaleValue());
            attachment.put("creator", dto.getCreateUserId());
            list.add(attachment);
        }
        Map<String, Object> param = new HashMap<>(4);
        param.put("formId", formId);
        param.put("pkId", pkId);
        param.put("attachments", list);
        return param;
    }

    @SuppressWarnings("unchecked")
    public static synchronized void bindingAttachment(Map<String, Object> param) {
        String formId = (String) param.get("formId");
        String pkId = (String) param.get("pkId");
        for (Map<String, Object> attachment : (List<Map<String, Object>>) param.get("attachments")) {
            String name = (String) attachment.get("name");
            String path = (String) attachment.get("path");
            Map<String, Object> bound = new HashMap<>(12);
            bound.put("name", name);
            bound.put("url", UrlService.getAttachmentFullUrl(path));
            bound.put("type", name != null && name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "");
            bound.put("size", ((Long) attachment.get("size")).intValue());
            bound.put("description", attachment.get("description"));
            bound.put("creator", attachment.get("creator"));
            bound.put("createdate", new Date());
            BOUND.computeIfAbsent(key(formId, pkId, (String) attachment.get("attKey")), key -> new ArrayList<>()).add(bound);
        }
    }

    private static String key(String formId, String pkId, String attachKey) {
        return formId + "|" + pkId + "|" + attachKey;
    }
}
