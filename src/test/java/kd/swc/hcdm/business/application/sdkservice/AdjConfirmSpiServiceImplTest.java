/*
 * Exercises the adjustment-confirmation SPI against rows kept in DataStore. It covers printing,
 * preview and download of confirmation PDFs, and zipping of bound attachments. It also covers
 * offline submission by file name, adding and updating persons, sending notices, and preview
 * parameters. Each test starts from a cleared store with an email-channel message template and a
 * confirmation template that points at it.
 */
package kd.swc.hcdm.business.application.sdkservice;

import static kd.swc.hcdm.business.domain.adjapplication.service.AdjConfirmRows.adjFile;
import static kd.swc.hcdm.business.domain.adjapplication.service.AdjConfirmRows.confirm;
import static kd.swc.hcdm.business.domain.adjapplication.service.AdjConfirmRows.employee;
import static kd.swc.hcdm.business.domain.adjapplication.service.AdjConfirmRows.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.host.DataStore;
import kd.bos.mservice.print.PrintServiceImp;
import kd.bos.print.core.service.PrtAttach;
import kd.bos.servicehelper.AttDto;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.sdk.swc.hcdm.business.internal.spi.IAdjConfirmSpiService;
import kd.swc.hcdm.business.domain.adjapplication.service.AdjConfirmRows;
import kd.swc.hsbp.common.util.SWCInteDateTimeUtil;

class AdjConfirmSpiServiceImplTest {
    private AdjConfirmSpiServiceImpl spi;
    private long msgTemplate;
    private long template;

    @BeforeEach
    void putRows() {
        DataStore.clear();
        // The SPI instance from the interface's factory, cast to the implementation.
        spi = (AdjConfirmSpiServiceImpl) IAdjConfirmSpiService.get();
        AdjConfirmRows.users(RequestContext.get().getCurrUserId());
        msgTemplate = row("msg_template", "number", "hcdm_adjconfirm_notice", "msgentity", "hcdm_decadjconfirm",
                "msgchannel", "email");
        // Its content "<p>确认函</p>" is what the preview test expects as the generated text of a
        // record without stored content.
        template = row("hcdm_adjconfirmtpl", "number", "TPL01", "name", "调薪确认函", "msgtemplate", msgTemplate,
                "content", "<p>确认函</p>");
    }

    /**
     * Each call creates an employee with phone 13800000000 and an adjustment file for it. It then
     * adds a confirmation record that uses the shared templates.
     */
    private long confirmOf(String name, String empNumber) {
        long employee = employee(name, empNumber, 0L, "13800000000");
        return confirm(employee, adjFile(employee), template, msgTemplate, 1L);
    }

    @Test
    void confirmationsArePrintedOnTheDefaultPrinterAndGivenAsPreviewAndDownloadLinks() {
        // Registers print template 7001 for the confirmation form and an enabled default cloud
        // printer with service id 42.
        row("bos_manageprinttpl", "billformid", "hcdm_decadjconfirm", "printtplid", 7001L, "enable", "1");
        long printer = row("bos_cloudprinter", "number", "P01", "name", "前台打印机", "serviceid", 42L,
                "isdefault", true, "enable", "1");
        List<Long> ids = List.of(confirmOf("张三", "E001"), confirmOf("李四", "E002"));

        // Both records go to the default printer as one job, with one PDF per record named by form
        // and record id, in input order. Service id 42 is marked "true" in the print cache.
        assertTrue(spi.printAdjConfirmPDF(ids));
        List<PrtAttach> printed = PrintServiceImp.getPrintedJobs(String.valueOf(printer));
        assertEquals(1, printed.size());
        assertEquals(List.of("hcdm_decadjconfirm_" + ids.get(0) + ".pdf", "hcdm_decadjconfirm_" + ids.get(1) + ".pdf"),
                printed.get(0).getAttachDetail().stream().map(PrtAttach.AttachDetail::getFileName).collect(Collectors.toList()));
        assertEquals("true", CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("print").get("PrintServiceId:42"));

        List<String> previews = spi.previewAdjConfirmPDF(ids);
        assertEquals(2, previews.size());
        // Each preview link points at the print download endpoint with a task id and an attach id.
        assertTrue(previews.get(0).matches(UrlService.getDomainContextUrl() + "/api/print/download\\.do\\?taskId=\\d+&attachId=\\d+"));

        List<String> downloads = spi.downloadAdjConfirmPDF(ids);
        assertEquals(2, downloads.size());
        // The stored file path sits between "path=" and "&appId=hcdm". Its content shows the PDF
        // was built from print template 7001.
        String path = downloads.get(0).substring(downloads.get(0).indexOf("path=") + 5, downloads.get(0).indexOf("&appId=hcdm"));
        assertTrue(downloads.get(0).contains("&formId=hcdm_decadjconfirm&sign="));
        assertTrue(read(FileServiceFactory.getAttachmentFileService().getInputStream(path)).contains("template: 7001"));
    }

    @Test
    void attachmentsOfAllPersonsAreZippedWithRepeatedNamesNumbered() throws IOException {
        // All three persons bind "确认书.pdf", and the first also binds "签字页.pdf". Each file's
        // content is "person/file name", so an entry's content tells whose file it is.
        long first = confirmOfBoundFiles("张三", "E001", "确认书.pdf", "签字页.pdf");
        long second = confirmOfBoundFiles("李四", "E002", "确认书.pdf");
        long third = confirmOfBoundFiles("王五", "E003", "确认书.pdf");
        // A person without attachments yields an empty string instead of a URL.
        assertEquals("", spi.getConfirmPersonAttachmentToZip(List.of(confirmOf("赵六", "E004"))));

        String url = spi.getConfirmPersonAttachmentToZip(List.of(first, second, third));

        assertTrue(url.startsWith(UrlService.getDomainContextUrl() + "/tempfile/"));
        Map<String, String> zipped = unzip(url);
        // Repeated names get "(1)" and "(2)" before the extension. Sets are compared, so which
        // person gets which number is not fixed.
        assertEquals(Set.of("确认书.pdf", "确认书(1).pdf", "确认书(2).pdf", "签字页.pdf"), zipped.keySet());
        assertEquals(Set.of("张三/确认书.pdf", "李四/确认书.pdf", "王五/确认书.pdf"),
                Set.of(zipped.get("确认书.pdf"), zipped.get("确认书(1).pdf"), zipped.get("确认书(2).pdf")));

        // Two names without an extension must still become two entries, because the value set has
        // two elements.
        Map<String, String> withoutType = unzip(spi.getConfirmPersonAttachmentToZip(List.of(
                confirmOfBoundFiles("孙七", "E005", "确认书"), confirmOfBoundFiles("周八", "E006", "确认书"))));
        assertEquals(Set.of("孙七/确认书", "周八/确认书"), Set.copyOf(withoutType.values()));
    }

    /**
     * Reads the zip from the temp-file cache by its URL and maps each entry name to its UTF-8
     * content.
     */
    private static Map<String, String> unzip(String url) throws IOException {
        Map<String, String> zipped = new HashMap<>();
        try (ZipInputStream zip = new ZipInputStream(CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(url))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                zipped.put(entry.getName(), new String(zip.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        return zipped;
    }

    @Test
    void offlineSubmitConfirmsEveryOpenRecordAndReturnsThoseWithAMatchingFile() {
        long plainName = confirmOf("张三", "E001");
        long datedName = confirmOf("李四", "E002");
        long noFile = confirmOf("王五", "E003");
        long answered = confirmOf("赵六", "E004");
        // This record is marked answered (status "2") before the submit.
        DynamicObject done = DataStore.find("hcdm_decadjconfirm", answered);
        done.set("confirmstatus", "2");
        DataStore.save(done);
        String bsed = SWCInteDateTimeUtil.formateDate(DataStore.find("hcdm_decadjconfirm", datedName).getDate("bsed"));

        // The files are a plain "name_number.pdf" and one suffixed with the record's bsed date.
        // There is also a file for the answered person and one with a wrong date. Only the first
        // two match a record: the answered one is skipped and the 1999 date matches nobody.
        List<Long> matched = spi.submitOfflineConfirm(List.of(plainName, datedName, noFile, answered),
                List.of(tempFile("张三_E001.pdf"), tempFile("李四_E002_" + bsed + ".pdf"), tempFile("赵六_E004.pdf"),
                        tempFile("李四_E002_1999-01-01.pdf")));

        assertEquals(Set.of(plainName, datedName), Set.copyOf(matched));
        // Every unanswered record, even one without a file, is set to confirm status "1", confirm
        // type "1" and send status "2".
        for (long id : List.of(plainName, datedName, noFile)) {
            DynamicObject stored = DataStore.find("hcdm_decadjconfirm", id);
            assertEquals(List.of("1", "1", "2"), List.of(stored.getString("confirmstatus"), stored.getString("confirmtype"),
                    stored.getString("sendstatus")));
        }
        assertEquals("2", DataStore.find("hcdm_decadjconfirm", answered).getString("confirmstatus"));
        // Only matched records get an attachment; the wrong-date file is not bound to datedName.
        assertEquals(List.of(1, 1, 0), List.of(attachmentNum(plainName), attachmentNum(datedName), attachmentNum(noFile)));
        Map<Long, List<Map<String, Object>>> bound = spi.getConfirmPersonAttachment(List.of(datedName, answered));
        assertEquals(List.of("李四_E002_" + bsed + ".pdf"), bound.get(datedName).stream().map(file -> file.get("name")).collect(Collectors.toList()));
        // An answered record still gets an entry, as an empty list.
        assertEquals(List.of(), bound.get(answered));
    }

    @Test
    void addingPersonsSavesTheRowsWhoseBaseDataExistAndReportsTheOthers() {
        long employee = employee("张三", "E001", 0L, "13800000000");
        long file = adjFile(employee);
        // "_uniquecode" identifies each row in the result rows. The second row differs only in an
        // employee id that does not exist.
        Map<String, Object> good = new HashMap<>(Map.of("_uniquecode", "a", "employee", employee, "adjfile", file,
                "confirmtpl", template, "msgtpl", msgTemplate, "bizbillid", 77L, "confirmstatus", "0", "creator",
                RequestContext.get().getCurrUserId()));
        Map<String, Object> unknownEmployee = new HashMap<>(good);
        unknownEmployee.put("_uniquecode", "b");
        unknownEmployee.put("employee", 424242L);

        Map<String, Object> result = IAdjConfirmSpiService.get().addNewAdjConfirmPerson(
                new HashMap<>(Map.of("data", List.of(good, unknownEmployee), "swcSkipSaveCheck", "true")));

        assertEquals(true, result.get("success"));
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> rows = (List<Map<String, Object>>) result.get("data");
        // The result keeps success true while reporting per-row success. The failed row's message
        // names the missing employee id.
        assertEquals(List.of(true, false), List.of(rows.get(0).get("success"), rows.get(1).get("success")));
        assertEquals("员工“424242”不存在或不可用。", rows.get(1).get("message"));
        List<DynamicObject> saved = DataStore.rows("hcdm_decadjconfirm");
        // Only the valid row is stored, with its bizbillid kept.
        assertEquals(List.of(employee), saved.stream().map(row -> row.getLong("employee.id")).collect(Collectors.toList()));
        assertEquals(77L, saved.get(0).getLong("bizbillid"));
        // An empty data list fails as a whole with "data is null".
        Map<String, Object> empty = IAdjConfirmSpiService.get().addNewAdjConfirmPerson(Map.of("data", List.of()));
        assertEquals(List.of(false, "data is null"), List.of(empty.get("success"), empty.get("message")));
    }

    @Test
    void sendingNoticesEachPersonByItsChannelAndARefusedPersonStaysUnsent() {
        // Valid hours 72 set the link lifetime that is checked against expirytime below.
        row("hbss_safeurlconfig", "number", "1060_S", "validhours", 72);
        long byMail = confirmOf("张三", "E001");
        long bySms = confirmOf("李四", "E002");
        set(bySms, "msgtpl", row("msg_template", "number", "hcdm_adjconfirm_sms", "msgentity", "hcdm_decadjconfirm",
                "msgchannel", "sms"));
        // Counted first, so only the messages of this send are checked.
        int sentBefore = MessageCenterServiceHelper.getSentMessages().size();

        // An empty map means no record failed.
        assertEquals(Map.of(), spi.sendConfirm(List.of(byMail, bySms)));

        List<MessageInfo> sent = MessageCenterServiceHelper.getSentMessages();
        assertEquals(sentBefore + 2, sent.size());
        MessageInfo mail = sent.get(sentBefore);
        MessageInfo sms = sent.get(sentBefore + 1);
        // The mail goes to the address built from employee number E001, the SMS to the employee's
        // phone.
        assertEquals(List.of(List.of("E001@corp.test"), List.of("13800000000")),
                List.of(mail.getParams().get("email"), sms.getParams().get("phone")));
        assertNotEquals(mail.getMobContentUrl(), sms.getMobContentUrl());
        for (long id : List.of(byMail, bySms)) {
            DynamicObject stored = DataStore.find("hcdm_decadjconfirm", id);
            assertEquals("1", stored.getString("sendstatus"));
            // Adding a minute before the integer division absorbs the time since sending. An
            // expiry of 72h minus a few ms gives (259,200,000 − d + 60,000) / 3,600,000 = 72.
            assertEquals(72L, (stored.getDate("expirytime").getTime() - System.currentTimeMillis() + 60_000L) / 3_600_000L);
        }
        // Resending byMail raises its sendnum to 1, while bySms stays 0.
        assertEquals(Map.of(), spi.repeatSendConfirm(List.of(byMail)));
        assertEquals(List.of(1, 0), List.of(DataStore.find("hcdm_decadjconfirm", byMail).getInt("sendnum"),
                DataStore.find("hcdm_decadjconfirm", bySms).getInt("sendnum")));

        long noTemplate = confirmOf("王五", "E003");
        set(noTemplate, "msgtpl", null);
        // A record with no message template is reported by id with this text and keeps send status
        // "0".
        assertEquals(Map.of(noTemplate, "定调薪确认模板为空，发送失败。"), spi.sendConfirm(List.of(noTemplate)));
        assertEquals("0", DataStore.find("hcdm_decadjconfirm", noTemplate).getString("sendstatus"));
    }

    @Test
    void updatingPersonsChangesTheStoredRowsByIdAndReportsAnUnknownId() {
        long first = confirmOf("张三", "E001");
        long second = confirmOf("李四", "E002");
        long otherTemplate = row("hcdm_adjconfirmtpl", "number", "TPL02", "name", "调岗确认函", "msgtemplate", msgTemplate);

        // Rows are matched by id; the third id does not exist.
        Map<String, Object> result = spi.updateAdjConfirmPerson(new HashMap<>(Map.of("data", List.of(
                Map.of("_uniquecode", "a", "id", first, "description", "已改一"),
                Map.of("_uniquecode", "b", "id", second, "description", "已改二", "confirmtpl", otherTemplate),
                Map.of("_uniquecode", "c", "id", 424242L, "description", "无此人")))));

        @SuppressWarnings("unchecked")
        List<Map<String, Object>> rows = (List<Map<String, Object>>) result.get("data");
        assertEquals(List.of(true, true, false), rows.stream().map(row -> row.get("success")).collect(Collectors.toList()));
        assertEquals("定调薪确认人员“424242”不存在或不可用。", rows.get(2).get("message"));
        // The unknown id adds no row, and only the given fields change, so the first record keeps
        // its template.
        List<DynamicObject> stored = DataStore.rows("hcdm_decadjconfirm");
        assertEquals(List.of(first, second), stored.stream().map(row -> row.getLong("id")).collect(Collectors.toList()));
        assertEquals(List.of("已改一", "已改二", template, otherTemplate), List.of(stored.get(0).getString("description"),
                stored.get(1).getString("description"), stored.get(0).getLong("confirmtpl.id"), stored.get(1).getLong("confirmtpl.id")));
    }

    private static void set(long confirm, String field, Object value) {
        DynamicObject row = DataStore.find("hcdm_decadjconfirm", confirm);
        row.set(field, value);
        DataStore.save(row);
    }

    @Test
    void previewJoinsStoredOrGeneratedTextWithFileContactAndJobData() {
        // Builds the file's company through an emp-pos-org relation, and a job level through the
        // current job relation of the primary assignment.
        long employee = employee("张三", "E001", 0L, "138-0000-1111");
        long company = row("haos_adminorghrf7", "number", "C01", "name", "华南公司");
        long relation = row("hsbs_empposorgrel", "employee", employee, "company", company);
        long file = row("hcdm_adjfileinfo", "employee", employee, "empposorgrel", relation);
        long level = row("hbjm_joblevelhr", "number", "P6", "name", "P6");
        long assignment = row("hsbs_assignment", "employee", employee, "isprimary", true);
        row("hsbs_empjobrel", "employee", employee, "assignment", assignment, "joblevel", level, "iscurrentdata", true);
        long generated = confirm(employee, file, template, msgTemplate, 1L);
        long stored = confirm(employee, file, template, msgTemplate, 1L);
        // This record already has content and confirm status "1"; the other has neither.
        DynamicObject withContent = DataStore.find("hcdm_decadjconfirm", stored);
        withContent.set("content", "<p>已生成</p>");
        withContent.set("confirmstatus", "1");
        DataStore.save(withContent);

        Map<Long, Map<String, Object>> preview = spi.queryAdjConfirmPreviewParam(List.of(generated, stored), Map.of());

        // Without stored content the template text is used, and feedback status is "0".
        assertEquals(List.of("<p>确认函</p>", "张三", "E001", "华南公司", "138-0000-1111", "P6", "0"),
                List.of("confirmtext", "employeename", "employeenumber", "company", "phone", "joblevel", "feedbackstatus")
                        .stream().map(preview.get(generated)::get).collect(Collectors.toList()));
        // Stored content is returned unchanged, and feedback status follows confirm status "1".
        assertEquals(List.of("<p>已生成</p>", "1"), List.of(preview.get(stored).get("confirmtext"), preview.get(stored).get("feedbackstatus")));
    }

    private static int attachmentNum(long confirm) {
        return DataStore.find("hcdm_decadjconfirm", confirm).getInt("attachmentnum");
    }

    /**
     * A temp file whose content is its own name, shaped as a map with name, url, size and uid.
     */
    private static Map<String, Object> tempFile(String name) {
        byte[] content = name.getBytes(StandardCharsets.UTF_8);
        Map<String, Object> file = new HashMap<>();
        file.put("name", name);
        file.put("url", CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(name, content, 5000));
        file.put("size", content.length);
        file.put("uid", "uid-" + name);
        return file;
    }

    /**
     * Uploads each file under "att/<record id>/<name>" with content "person/file name". It then
     * binds all of them to the record's attachment panel.
     */
    private long confirmOfBoundFiles(String name, String empNumber, String... fileNames) {
        long confirm = confirmOf(name, empNumber);
        List<AttDto> files = new ArrayList<>();
        for (String fileName : fileNames) {
            String path = FileServiceFactory.getAttachmentFileService().upload(new FileItem(fileName,
                    "att/" + confirm + "/" + fileName,
                    new ByteArrayInputStream((name + "/" + fileName).getBytes(StandardCharsets.UTF_8))));
            AttDto dto = new AttDto();
            dto.setAttKey("attachmentpanel");
            dto.setEntityNumber("hcdm_decadjconfirm");
            dto.setFileName(fileName);
            dto.setPath(path);
            dto.setSize((long) fileName.length());
            files.add(dto);
        }
        AttachmentServiceHelper.bindingAttachment(
                AttachmentServiceHelper.genBindingParam("hcdm_decadjconfirm", String.valueOf(confirm), files));
        return confirm;
    }

    /**
     * Reads the whole stream as UTF-8 and rethrows an IOException unchecked.
     */
    private static String read(InputStream in) {
        try (InputStream stream = in) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
