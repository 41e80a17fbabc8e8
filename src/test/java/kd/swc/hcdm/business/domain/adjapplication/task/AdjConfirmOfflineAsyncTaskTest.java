/*
 * Runs AdjConfirmOfflineAsyncTask on the test thread with the parameter map it reads, then reads
 * the progress it left in the "hcdm" app cache under the task uuid plus "_progress". Setup stores
 * the current user, a message template, a confirmation template, and two employees. Each employee
 * has an adjustment file and one unsent confirmation record on the same bill. Zips are built in
 * memory with entries named name_empnumber and placed in the temp file cache. The tests check
 * progress counters, messages, the last op log entry and the stored confirmation rows.
 */
package kd.swc.hcdm.business.domain.adjapplication.task;

import static kd.swc.hcdm.business.domain.adjapplication.service.AdjConfirmRows.adjFile;
import static kd.swc.hcdm.business.domain.adjapplication.service.AdjConfirmRows.confirm;
import static kd.swc.hcdm.business.domain.adjapplication.service.AdjConfirmRows.employee;
import static kd.swc.hcdm.business.domain.adjapplication.service.AdjConfirmRows.row;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.swc.hcdm.business.domain.adjapplication.domain.adjapproval.entity.AdjConfirmProgressInfo;
import kd.swc.hcdm.business.domain.adjapplication.service.AdjConfirmRows;
import kd.swc.hsbp.business.log.SWCOpLogServiceHelper;
import kd.swc.hsbp.common.cache.SWCAppCache;

class AdjConfirmOfflineAsyncTaskTest {
    /**
     * These hold confirmation record ids, not employee ids, and are what the task receives as
     * personIds.
     */
    private long zhang;
    private long li;

    @BeforeEach
    void putRows() {
        DataStore.clear();
        // The current user must exist as a bos_user row before the task runs, since it creates
        // records and sends.
        AdjConfirmRows.users(RequestContext.get().getCurrUserId());
        long msgTemplate = row("msg_template", "number", "hcdm_adjconfirm_notice", "msgchannel", "email");
        long template = row("hcdm_adjconfirmtpl", "number", "TPL01", "msgtemplate", msgTemplate, "content", "<p>确认函</p>");
        // User id 0L links no system user to either employee.
        long zhangEmployee = employee("张三", "E001", 0L, "13800000000");
        long liEmployee = employee("李四", "E002", 0L, "13900000000");
        // Both records use bill id 1, so they share bizbillno "TJ-1".
        zhang = confirm(zhangEmployee, adjFile(zhangEmployee), template, msgTemplate, 1L);
        li = confirm(liEmployee, adjFile(liEmployee), template, msgTemplate, 1L);
    }

    @Test
    void offlineConfirmFromAZipConfirmsThePersonsAndReportsThoseWithoutAFile() {
        // One entry matches the first person. The other names an employee number outside
        // personIds. The second person has no entry.
        Map<String, Object> zip = zipFile("确认书.zip", StandardCharsets.UTF_8, "张三_E001.pdf", "赵六_E009.pdf");

        AdjConfirmProgressInfo progress = run("confirm", List.of(zhang, li), List.of(zip));

        // Expected values are status 1, total 2, finish 2, success 1, fail 1, and overall not
        // successful. Total counts persons, so the stray zip entry adds no failure.
        assertEquals(List.of(1, 2, 2, 1, 1, false), List.of(progress.getStatus(), progress.getTotal(), progress.getFinish(),
                progress.getSuccess(), progress.getFail(), progress.isIssuccess()));
        assertEquals("未匹配到对应的人员“李四_E002”的附件。", progress.getMessage());
        // The log takes appNumber, billFormId and opKey from the params, and the progress message
        // becomes its description.
        Map<String, Object> log = SWCOpLogServiceHelper.getOpLogs().get(SWCOpLogServiceHelper.getOpLogs().size() - 1);
        assertEquals(List.of("hcdm", "hcdm_applybill", "donothing_offlineconfirm", "确定", progress.getMessage()),
                List.of(log.get("appnumber"), log.get("formid"), log.get("opkey"), log.get("opname"), log.get("opdesc")));
        // Both records end up confirmed, with confirmtype "1", even the one without an attachment.
        // Only attachmentnum (1 versus 0) tells them apart.
        for (long confirm : List.of(zhang, li)) {
            DynamicObject stored = DataStore.find("hcdm_decadjconfirm", confirm);
            assertEquals(List.of("1", "1"), List.of(stored.getString("confirmstatus"), stored.getString("confirmtype")));
        }
        assertEquals(List.of(1, 0), List.of(DataStore.find("hcdm_decadjconfirm", zhang).getInt("attachmentnum"),
                DataStore.find("hcdm_decadjconfirm", li).getInt("attachmentnum")));
    }

    @Test
    void uploadEchoesTheOriginalZipOnceAndConfirmWithoutAnyMatchFails() {
        // The GBK entry names check that the task reads non-UTF-8 zip names. Both entries match
        // the first person, the second with a suffix. stray is a zip under a .pdf name whose entry
        // names a person not in personIds.
        Map<String, Object> gbkZip = zipFile("附件.zip", Charset.forName("GBK"), "张三_E001.pdf", "张三_E001_说明.pdf");
        Map<String, Object> stray = new HashMap<>(zipFile("x.zip", StandardCharsets.UTF_8, "李四_E002.pdf"));
        stray.put("name", "其他.pdf");

        AdjConfirmProgressInfo upload = run("upload", List.of(zhang), List.of(gbkZip, stray));

        // The success list holds the uploaded zip's url exactly once, although two entries
        // matched, and stray's url does not appear.
        assertEquals(List.of(1, 1, 0), List.of(upload.getStatus(), upload.getSuccess(), upload.getFail()));
        assertEquals(List.of(gbkZip.get("url")), upload.getAttachmentSuccessList().stream().map(file -> file.get("url")).toList());
        DynamicObject uploaded = DataStore.find("hcdm_decadjconfirm", zhang);
        // Upload attaches the file, with attachmentnum 1, but leaves confirmstatus at "0".
        // Confirming is a separate operate type.
        assertEquals(List.of("0", 1), List.of(uploaded.getString("confirmstatus"), uploaded.getInt("attachmentnum")));

        // When no entry matches any selected person, the one person fails and the message states
        // the naming rule instead of naming a person.
        AdjConfirmProgressInfo noMatch = run("confirm", List.of(li), List.of(zipFile("b.zip", StandardCharsets.UTF_8, "王五_E003.pdf")));

        assertEquals(List.of(0, 1, false), List.of(noMatch.getSuccess(), noMatch.getFail(), noMatch.isIssuccess()));
        assertEquals("附件匹配人员失败，文件需按“姓名_工号或姓名_工号_生效日期”进行命名。", noMatch.getMessage());
    }

    private static AdjConfirmProgressInfo run(String operateType, List<Long> personIds, List<Map<String, Object>> files) {
        // A fresh uuid per run keeps the progress cache keys of separate runs in one test apart.
        String taskUuId = UUID.randomUUID().toString();
        Map<String, Object> params = new HashMap<>();
        params.put("taskUuId", taskUuId);
        params.put("operateType", operateType);
        params.put("personIds", personIds);
        params.put("attachmentData", files);
        params.put("appNumber", "hcdm");
        params.put("billFormId", "hcdm_applybill");
        params.put("opKey", "donothing_offlineconfirm");
        // Calling run() directly executes the task synchronously, so progress is complete when the
        // cache is read.
        new AdjConfirmOfflineAsyncTask(RequestContext.get(), params).run();
        return SWCAppCache.get("hcdm").get(taskUuId + "_progress", AdjConfirmProgressInfo.class);
    }

    /** An uploaded zip in the temp file cache, its entries named as given (in the charset given). */
    private static Map<String, Object> zipFile(String name, Charset charset, String... entryNames) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes, charset)) {
            for (String entryName : entryNames) {
                // Entries sit under a "scans/" folder, so matching must work on the file name
                // without its directory.
                zip.putNextEntry(new ZipEntry("scans/" + entryName));
                // Entry contents are always UTF-8 bytes of the name; the charset parameter only
                // affects how entry names are encoded.
                zip.write(entryName.getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Map<String, Object> file = new HashMap<>();
        file.put("name", name);
        // The returned url is what the task later uses to fetch the bytes. It is also the value
        // the upload test compares.
        file.put("url", CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(name, bytes.toByteArray(), 5000));
        file.put("size", bytes.size());
        return file;
    }
}
