/*
 * Drives the adjustment-confirmation application service through DataStore rows. putRows stores an
 * employee bound to user 9001, an adjustment file, and a notice message template. It also stores a
 * confirmation template whose text uses job level and grade variables, plus the employee's current
 * job relation. A fetch configuration reads the level and grade names from that relation, filtered
 * by employee and current data. The tests then create confirmations, send notices, verify phones,
 * log in by account or payslip password, agree or refuse, and check link expiry, reading stored
 * rows and sent messages back.
 */
package kd.swc.hcdm.business.domain.adjapplication.service;

import static kd.swc.hcdm.business.domain.adjapplication.service.AdjConfirmRows.adjFile;
import static kd.swc.hcdm.business.domain.adjapplication.service.AdjConfirmRows.employee;
import static kd.swc.hcdm.business.domain.adjapplication.service.AdjConfirmRows.entryRow;
import static kd.swc.hcdm.business.domain.adjapplication.service.AdjConfirmRows.row;
import static kd.swc.hcdm.business.domain.adjapplication.service.AdjConfirmRows.variable;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.host.DataStore;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.util.PasswordEncryptUtil;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.common.util.DomainFactory;
import kd.swc.hcdm.business.domain.adjapplication.domain.adjapproval.enums.AdjConfirmPasswordType;
import kd.swc.hcdm.business.domain.adjapplication.interfaces.dto.VerifyCodeDto;
import kd.swc.hcdm.business.domain.salarystandard.validator.bean.ValidateResult;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

class AdjApprovalApplicationServiceTest {
    private AdjApprovalApplicationService service;
    /**
     * Ids of the rows stored by putRows, shared by the tests and replaced before each one.
     */
    private long employee;
    private long adjFile;
    private long msgTemplate;
    private long template;

    @BeforeEach
    void putRows() {
        DataStore.clear();
        // The service is obtained after the store is cleared, so each test gets a fresh instance.
        service = DomainFactory.getInstance(AdjApprovalApplicationService.class);
        // User 9001 is the one the employee below is bound to, and the SMS test expects its
        // message to go to that user.
        AdjConfirmRows.users(RequestContext.get().getCurrUserId(), 9001L);
        employee = employee("张三", "E001", 9001L, "138-0000-1111");
        adjFile = adjFile(employee);
        msgTemplate = row("msg_template", "number", "hcdm_adjconfirm_notice", "msgentity", "hcdm_decadjconfirm",
                "msgchannel", "email");
        // The content holds the two placeholders the fetch configuration fills, and buttonselect
        // lists options between commas.
        template = row("hcdm_adjconfirmtpl", "number", "TPL01", "name", "调薪确认函", "msgtemplate", msgTemplate,
                "buttonselect", ",1,2,", "content", "<p>您的职级为{joblevel}，职等为{jobgrade}。</p>");
        long level = row("hbjm_joblevelhr", "number", "P6", "name", "P6");
        long grade = row("hbjm_jobgradehr", "number", "G3", "name", "G3");
        row("hsbs_empjobrel", "employee", employee, "joblevel", level, "jobgrade", grade, "iscurrentdata", true);
        long levelVar = variable("joblevel", "职级", 1);
        long gradeVar = variable("jobgrade", "职等", 2);
        // Entity-object row for hsbs_empjobrel, the entity named as the fetch source below.
        AdjConfirmRows.save("bos_entityobject", "id", "hsbs_empjobrel", "number", "hsbs_empjobrel", "name", "员工职级职等");
        DynamicObject fetchCfg = new SWCDataServiceHelper("hcdm_decadjfetchcfg").generateEmptyDynamicObject();
        fetchCfg.set("number", "FETCH01");
        fetchCfg.set("fetchsource", "hsbs_empjobrel");
        fetchCfg.set("enable", "1");
        fetchCfg.set("status", "C");
        // Each fetch field maps a name path on the relation to one of the two variables.
        entryRow(fetchCfg, "fetchfieldentry", "fetchfield", "joblevel.name", "fetchfielddatatype", "string", "adjvarcfg", levelVar);
        entryRow(fetchCfg, "fetchfieldentry", "fetchfield", "jobgrade.name", "fetchfielddatatype", "string", "adjvarcfg", gradeVar);
        // The first filter takes its compare value from the field employee.id (valuetype 1), and
        // the second from the literal text 1 (valuetype 2).
        entryRow(fetchCfg, "filterentry", "filterfield", "employee.id", "condition", "=", "valuetype", "1",
                "comparevalue", "employee.id", "filterdatatype", "id");
        entryRow(fetchCfg, "filterentry", "filterfield", "iscurrentdata", "condition", "=", "valuetype", "2",
                "comparevalue", "1", "filterdatatype", "text");
        DataStore.save(fetchCfg);
    }

    @Test
    void approvedBillGetsOneConfirmationPerFileWithItsTextFromTheTemplate() {
        // The scheme enables confirmation and sets passwordtype 1, which the created confirmation
        // is expected to carry.
        long scheme = row("hcdm_adjapprovescm", "number", "SCM01", "name", "调薪方案", "enableconfirm", true,
                "datasyncondition", "1", "passwordtype", "1");
        DynamicObject bill = new SWCDataServiceHelper("hcdm_applybill").generateEmptyDynamicObject();
        bill.set("billno", "TJ-001");
        bill.set("effectivedate", new Date());
        bill.set("salaryadjscm", scheme);
        bill.set("decadjconfirmtpl", template);
        bill.set("msgtpl", msgTemplate);
        bill.set("buttonselect", ",1,2,");
        // The bill has one entry for one file, so exactly one confirmation is expected.
        entryRow(bill, "applybillent", "adjfile", adjFile, "employee", employee, "entsalaryadjscm", scheme,
                "startdate", new Date());
        long billId = ((Number) DataStore.save(bill)).longValue();
        // Adds a third filter requiring a non-null jobgrade.id with an empty compare value; the
        // stored relation has a grade, so the text still resolves.
        DynamicObject fetchCfg = DataStore.rows("hcdm_decadjfetchcfg").get(0);
        entryRow(fetchCfg, "filterentry", "filterfield", "jobgrade.id", "condition", "is not null", "valuetype", "2",
                "comparevalue", "", "filterdatatype", "id");
        DataStore.save(fetchCfg);

        service.createAdjConfirmPerson(new DynamicObject[] {DataStore.find("hcdm_applybill", billId)});

        List<DynamicObject> confirms = DataStore.rows("hcdm_decadjconfirm");
        assertEquals(1, confirms.size());
        DynamicObject confirm = confirms.get(0);
        // The confirmation is expected to hold the bill id, employee and template, with
        // confirmstatus 0, sendstatus 0, passwordtype 1 and synstatus 3.
        assertEquals(List.of(billId, employee, template, "0", "0", "1", "3"),
                List.of(confirm.getLong("bizbillid"), confirm.getLong("employee.id"), confirm.getLong("confirmtpl.id"),
                        confirm.getString("confirmstatus"), confirm.getString("sendstatus"),
                        confirm.getString("passwordtype"), confirm.getString("synstatus")));
        Map<String, Object> notify = service.queryAdjConfirmNotify(confirm.getLong("id"));
        // The placeholders are replaced by the level and grade names read through the fetch
        // configuration.
        assertEquals("<p>您的职级为P6，职等为G3。</p>", notify.get("htmlText"));
    }

    /**
     * Stores a confirmation for the shared employee, file and templates against the given bill id;
     * several tests pass 1 without storing such a bill.
     */
    private long confirmOfBill(long billId) {
        return AdjConfirmRows.confirm(employee, adjFile, template, msgTemplate, billId);
    }

    @Test
    void sendingNoticesEachPersonWithShortLinkAndMarksRecordSent() {
        // URL configuration 1060_S with 72 valid hours; the stored expiry is later expected 72
        // hours ahead.
        row("hbss_safeurlconfig", "number", "1060_S", "validhours", 72);
        long confirm = confirmOfBill(1L);
        // Counts the messages sent so far, so the new notice is the last one in the list.
        int sentBefore = MessageCenterServiceHelper.getSentMessages().size();

        Map<Long, Date> expiry = service.sendAdjConfirmMsg(
                new DynamicObject[] {DataStore.find("hcdm_decadjconfirm", confirm)}, false);

        List<MessageInfo> sent = MessageCenterServiceHelper.getSentMessages();
        assertEquals(sentBefore + 1, sent.size());
        MessageInfo message = sent.get(sent.size() - 1);
        String domain = UrlService.getDomainContextUrl();
        // The notice is expected to use the template number, the email and message-center
        // channels, a PC login URL carrying the confirmation id, and the employee's email as its
        // single recipient.
        assertEquals(List.of("hcdm_adjconfirm_notice", "email,mc", domain + "/index.html?formId=hcdm_pcadjlogin&pkId=" + confirm,
                        List.of("E001@corp.test")),
                List.of(message.getTemplateNumber(), message.getNotifyType(), message.getContentUrl(),
                        message.getParams().get("email")));
        // The mobile URL is a short link under /s/ rather than the full login URL.
        assertTrue(message.getMobContentUrl().startsWith(domain + "/s/"));
        DynamicObject stored = DataStore.find("hcdm_decadjconfirm", confirm);
        assertEquals("1", stored.getString("sendstatus"));
        // The expiry returned for this record equals the one written to it.
        assertEquals(expiry.get(confirm), stored.getDate("expirytime"));
        long minutesLeft = (stored.getDate("expirytime").getTime() - System.currentTimeMillis()) / 60_000L;
        // Minutes left must be 4320 (72 × 60) or 4319, since time passes between sending and this
        // check and integer division truncates.
        assertTrue(minutesLeft >= 72 * 60 - 1 && minutesLeft <= 72 * 60, String.valueOf(minutesLeft));
    }

    @Test
    void employeeVerifiesPhoneWithImageAndSmsCodesThenLogsInWithOwnPassword() {
        // SMS template in the verify scene; without it the SMS test has no template to send with.
        row("msg_template", "number", "hcdm_adjcfmverify_sms", "msgentity", "hcdm_adjcfmverify", "msgscene", "verify",
                "msgchannel", "sms");
        long confirm = confirmOfBill(1L);
        int sentBefore = MessageCenterServiceHelper.getSentMessages().size();

        // The image code is generated first; it is later passed lowercased and still accepted.
        VerifyCodeDto image = service.generateRandomImageCode();
        assertTrue(service.sendSMSVerifyCodeByTpl("13800001111", confirm));
        VerifyCodeDto sms = service.queryLastSMS();
        MessageInfo smsMessage = MessageCenterServiceHelper.getSentMessages().get(sentBefore);
        // The SMS is expected to go to user 9001 with the verify record's id as business data id,
        // and its content contains the code.
        assertEquals(List.of("sms", List.of(9001L), sms.getId()),
                List.of(smsMessage.getNotifyType(), smsMessage.getUserIds(), smsMessage.getBizDataId()));
        assertTrue(smsMessage.getContent().contains(sms.getCode()));
        assertEquals(sms.getCode(), DataStore.find("hcdm_adjcfmverify", sms.getId()).getString("verifycode"));

        // The phone number is given with its dashes in other places than the stored one and still
        // matches.
        ValidateResult phoneCheck = service.validateUserPhone("1380000-1111", image.getCode().toLowerCase(), sms.getCode(), confirm);
        assertTrue(phoneCheck.isSuccess(), String.valueOf(phoneCheck.getErrorList()));
        // No account exists until saveAdjConfirmAccount runs; afterwards the saved password logs
        // in.
        assertFalse(service.isAdjConfirmAccount(confirm));
        service.saveAdjConfirmAccount("Pwd#2024", employee, confirm);
        assertTrue(service.isAdjConfirmAccount(confirm));
        assertTrue(service.adjConfirmQueryCountLogin("Pwd#2024", confirm));
        assertEquals(AdjConfirmPasswordType.ADJCONFIRM, service.getPasswordType(confirm));
    }

    @Test
    void employeeConfirmsOnlineAndBillCountsTheConfirmation() {
        // The bill starts with confirmperson 0, so one agreement must raise it to 1.
        long billId = row("hcdm_applybill", "billno", "TJ-002", "billname", "调薪", "confirmperson", 0);
        long confirm = confirmOfBill(billId);

        service.onLineConfirmAgree(confirm);

        DynamicObject stored = DataStore.find("hcdm_decadjconfirm", confirm);
        // Agreeing sets confirmstatus 1, keeps synstatus 3 and records a confirm time.
        assertEquals(List.of("1", "3"), List.of(stored.getString("confirmstatus"), stored.getString("synstatus")));
        assertNotNull(stored.getDate("confirmtime"));
        assertEquals(1, DataStore.find("hcdm_applybill", billId).getInt("confirmperson"));
    }

    @Test
    void linkIsValidOnlyForAnExistingUnrevokedRecordBeforeItsExpiry() {
        long noExpiry = confirmOfBill(1L);
        long future = confirmOfBill(1L);
        long past = confirmOfBill(1L);
        // The four records have no expiry, expiry one minute ahead, expiry one minute past, and
        // sendstatus 3 with a future expiry. Id -1 has no record, and only the first two are
        // valid.
        long revoked = confirmOfBill(1L);
        set(future, "sendstatus", "1", "expirytime", new Date(System.currentTimeMillis() + 60_000L));
        set(past, "sendstatus", "1", "expirytime", new Date(System.currentTimeMillis() - 60_000L));
        set(revoked, "sendstatus", "3", "expirytime", new Date(System.currentTimeMillis() + 60_000L));

        assertEquals(List.of(true, true, false, false, false),
                List.of(service.checkExpiryTime(noExpiry), service.checkExpiryTime(future), service.checkExpiryTime(past),
                        service.checkExpiryTime(revoked), service.checkExpiryTime(-1L)));
    }

    @Test
    void passwordsAreCheckedAgainstTheSaltedAccountOrThePayslipService() {
        long confirm = confirmOfBill(1L);
        service.saveAdjConfirmAccount("old-pass", employee, confirm);
        // A wrong password fails against the stored account.
        assertFalse(service.adjConfirmQueryCountLogin("wrong", confirm));

        // Resetting to the current password is rejected with a single error; a different password
        // succeeds and replaces the old one for login.
        ValidateResult same = service.resetPassword("old-pass", confirm);
        assertEquals(List.of(false, List.of("新密码不能与旧密码相同。")), List.of(same.isSuccess(), same.getErrorList()));
        assertTrue(service.resetPassword("new-pass", confirm).isSuccess());
        assertEquals(List.of(false, true),
                List.of(service.adjConfirmQueryCountLogin("old-pass", confirm), service.adjConfirmQueryCountLogin("new-pass", confirm)));
        assertTrue(accountOf(employee).getString("password").contains("$"));

        set(confirm, "passwordtype", "2");
        // Passwordtype 2 gives PAYSLIP, and an id with no record gives null.
        assertEquals(AdjConfirmPasswordType.PAYSLIP, service.getPasswordType(confirm));
        assertNull(service.getPasswordType(-1L));
        // With no payslip password stored for the employee, login throws instead of returning
        // false.
        KDBizException notInitialised = assertThrows(KDBizException.class, () -> service.payslipLogin("pay-pass", confirm));
        assertEquals("工资条密码未初始化，请先初始化工资条密码再登录。", notInitialised.getMessage());
        // The payslip password is stored with the salted encryption helper, and only the matching
        // plain password logs in.
        row("hspp_payslippwd", "employee", employee, "password", PasswordEncryptUtil.getEncryptePasswordWithSalt("pay-pass"));
        assertEquals(List.of(true, false),
                List.of(service.payslipLogin("pay-pass", confirm), service.payslipLogin("old-pass", confirm)));
    }

    @Test
    void wrongPhoneAndCodesAreReportedTogetherAndSmsNeedsASystemUser() {
        long confirm = confirmOfBill(1L);
        service.generateRandomImageCode();
        row("msg_template", "number", "hcdm_adjcfmverify_sms", "msgentity", "hcdm_adjcfmverify", "msgscene", "verify",
                "msgchannel", "sms");
        service.sendSMSVerifyCodeByTpl("13800001111", confirm);

        // All three checks fail here, and their failures are joined into one message rather than
        // reported one at a time.
        ValidateResult result = service.validateUserPhone("13900001111", "----", "000000x", confirm);
        assertFalse(result.isSuccess());
        assertEquals(List.of("当前用户手机号不匹配、随机验证码错误、手机验证码错误，请重新输入"), result.getErrorList());

        // This employee has no system user, so the SMS call returns false and sends nothing.
        long noUser = row("hsbs_employee", "name", "李四", "empnumber", "E002");
        long otherConfirm = AdjConfirmRows.confirm(noUser, adjFile, template, msgTemplate, 1L);
        int sentBefore = MessageCenterServiceHelper.getSentMessages().size();
        assertFalse(service.sendSMSVerifyCodeByTpl("13900002222", otherConfirm));
        assertEquals(sentBefore, MessageCenterServiceHelper.getSentMessages().size());

        // The limit is 10 by default, follows a numeric custom parameter such as 3, and falls back
        // to 10 when the value is not a number.
        assertEquals(10, service.getSmsSendNumLimit());
        SystemParamServiceHelper.putCustomParameter("SWC_HCDM_DECADJCONFIRM_MESSAGE_SEND_TIMES", "3");
        assertEquals(3, service.getSmsSendNumLimit());
        SystemParamServiceHelper.putCustomParameter("SWC_HCDM_DECADJCONFIRM_MESSAGE_SEND_TIMES", "x");
        assertEquals(10, service.getSmsSendNumLimit());
    }

    @Test
    void repeatSendCountsResendsAndAFailedBatchLeavesRecordsUnsent() {
        long confirm = confirmOfBill(1L);
        // After a first send and one resend, sendnum is expected to be 1.
        service.sendAdjConfirmMsg(new DynamicObject[] {DataStore.find("hcdm_decadjconfirm", confirm)}, false);
        service.sendAdjConfirmMsg(new DynamicObject[] {DataStore.find("hcdm_decadjconfirm", confirm)}, true);
        assertEquals(1, DataStore.find("hcdm_decadjconfirm", confirm).getInt("sendnum"));

        // This employee has a user but no contact details; its send throws the repeat-click
        // message and leaves sendstatus at 0.
        long noContact = row("hsbs_employee", "name", "李四", "empnumber", "E002", "user", 9001L);
        long unreachable = AdjConfirmRows.confirm(noContact, adjFile, template, msgTemplate, 1L);
        KDBizException failed = assertThrows(KDBizException.class, () -> service.sendAdjConfirmMsg(
                new DynamicObject[] {DataStore.find("hcdm_decadjconfirm", unreachable)}, false));
        assertEquals("请勿重复点击发送定调薪确认。", failed.getMessage());
        assertEquals("0", DataStore.find("hcdm_decadjconfirm", unreachable).getString("sendstatus"));

        set(unreachable, "msgtpl", null);
        // With the message template removed, even a resend fails, with the empty-template message.
        KDBizException noTemplate = assertThrows(KDBizException.class, () -> service.sendAdjConfirmMsg(
                new DynamicObject[] {DataStore.find("hcdm_decadjconfirm", unreachable)}, true));
        assertEquals("定调薪确认模板为空，发送失败。", noTemplate.getMessage());
    }

    @Test
    void revokedLinkCannotBeAnsweredAndRefusalIsRecorded() {
        long revoked = confirmOfBill(1L);
        long open = confirmOfBill(1L);
        set(revoked, "sendstatus", "3");

        // Agreeing to the revoked record leaves its confirmstatus at 0, while refusing the open
        // record sets 2.
        service.onLineConfirmAgree(revoked);
        service.onLineConfirmRefuse(open);

        assertEquals(List.of("0", "2"), List.of(DataStore.find("hcdm_decadjconfirm", revoked).getString("confirmstatus"),
                DataStore.find("hcdm_decadjconfirm", open).getString("confirmstatus")));
    }

    /**
     * Returns the first account row whose personid is the employee, or null if there is none.
     */
    private static DynamicObject accountOf(long employee) {
        return DataStore.rows("hcdm_adjconfirmaccount").stream().filter(row -> row.getLong("personid") == employee)
                .findFirst().orElse(null);
    }

    /**
     * Takes field names and values in pairs, writes them onto the stored confirmation and saves
     * it.
     */
    private static void set(long confirm, Object... fieldsAndValues) {
        DynamicObject row = DataStore.find("hcdm_decadjconfirm", confirm);
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            row.set((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        DataStore.save(row);
    }
}
