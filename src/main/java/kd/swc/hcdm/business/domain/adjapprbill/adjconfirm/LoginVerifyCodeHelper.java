/*
 * Wraps LoginVerifyCodeProcessor for the salary adjustment confirmation login. It creates image or
 * SMS verification codes, turns the processor's IOException into a business exception with a
 * localized message, and forwards deletion and cache lookup calls. For SMS it also fills in the
 * person, phone and message text, then saves the code and stores the returned id on the DTO.
 */
package kd.swc.hcdm.business.domain.adjapprbill.adjconfirm;

import java.io.IOException;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.swc.hcdm.business.domain.adjapplication.interfaces.dto.VerifyCodeDto;

/**
 * @Description 生成验证码
 */
public class LoginVerifyCodeHelper {

    /**
     * 生成验证码图片路径
     *
     */
    public static VerifyCodeDto getVerifyCodeImageUrl() {
        try {
            // true asks for an image code, while the SMS path passes false.
            return LoginVerifyCodeProcessor.creatVerifyRandcode(true);
        } catch (IOException ex) {
            throw new KDBizException(ex, new ErrorCode("",
                    ResManager.loadKDString("定调薪确认登录获取验证码失败。", "LoginVerifyCodeHelper_1", "swc-hcdm-business")));
        }
    }

    /**
     * 生成短信验证码
     *
     */
    public static VerifyCodeDto getVerifyCodeSms(Long adjConfirmPersonId, String phone) {
        VerifyCodeDto verifyCodeDto=null;
        try {
            verifyCodeDto = LoginVerifyCodeProcessor.creatVerifyRandcode(false);
        } catch (IOException ex) {
            throw new KDBizException(ex, new ErrorCode("",
                    ResManager.loadKDString("定调薪确认登录获取验证码失败。", "LoginVerifyCodeHelper_1", "swc-hcdm-business")));
        }
        // The person id is set before saving, so the stored record carries it.
        verifyCodeDto.setPersonId(adjConfirmPersonId);
        if (StringUtils.isNotEmpty(phone)) {
            // A phone longer than 30 characters is cut to its first 30; an empty or null phone
            // leaves the phone unset.
            phone = phone.length() > 30 ? phone.substring(0, 30) : phone;
            verifyCodeDto.setPhone(phone);
        }
        String code = verifyCodeDto.getCode();
        // The generated code is put into {0} of the localized text that becomes the SMS message.
        String content = ResManager.loadKDString("验证码：{0}(60秒内有效)，仅用于定调薪确认登录。为保障信息安全，请勿告诉他人。","LoginVerifyCodeHelper_0","swc-hcdm-business",code);
        verifyCodeDto.setMessage(content);
        // Saving happens only after all fields are set, and the returned id is written onto the
        // DTO handed back.
        long verifyCodeDtoId = LoginVerifyCodeProcessor.saveVerifyCode(verifyCodeDto);
        verifyCodeDto.setId(verifyCodeDtoId);
        return verifyCodeDto;
    }

    public static void deleteVerifyCodeImage() {
        LoginVerifyCodeProcessor.deleteVerifyCodeImage();
    }

    public static void deleteVerifyCodeSms() {
        LoginVerifyCodeProcessor.deleteVerifyCodeSms();
    }

    /**
     * outputImage is passed through unchanged, matching the flag given to creatVerifyRandcode.
     */
    public static VerifyCodeDto getCacheRandCode(boolean outputImage) {
        return LoginVerifyCodeProcessor.getCacheRandCode(outputImage);
    }

}
