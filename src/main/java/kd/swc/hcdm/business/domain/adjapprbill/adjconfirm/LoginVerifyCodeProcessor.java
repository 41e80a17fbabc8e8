/*
 * Creates, keeps and drops the verification codes of the salary adjustment confirmation login. An
 * image code is four letters or digits drawn into a PNG picture; an SMS code is six digits. The
 * latest code of each kind is kept per current user in the hcdm app cache until it expires (SMS: 60
 * seconds, as its message text says; image: 5 minutes, so it outlives the SMS sent after it), and
 * SMS codes are also saved as hcdm_adjcfmverify rows, whose id the SMS message refers to.
 */
package kd.swc.hcdm.business.domain.adjapprbill.adjconfirm;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Date;

import javax.imageio.ImageIO;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.swc.hcdm.business.domain.adjapplication.interfaces.dto.VerifyCodeDto;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.cache.ISWCAppCache;
import kd.swc.hsbp.common.cache.SWCAppCache;

public class LoginVerifyCodeProcessor {

    private static final String ENTITY_VERIFY = "hcdm_adjcfmverify";

    private static final String CACHE_REGION = "hcdm";

    private static final String CACHE_KEY_IMAGE = "adjcfmverify_image_";

    private static final String CACHE_KEY_SMS = "adjcfmverify_sms_";

    private static final int SMS_TIMEOUT_SECONDS = 60;

    private static final int IMAGE_TIMEOUT_SECONDS = 300;

    /** Characters of image codes; 0, O, 1, I and L are left out because they are easily confused. */
    private static final String IMAGE_CHARS = "23456789ABCDEFGHJKMNPQRSTUVWXYZ";

    private static final int IMAGE_CODE_LENGTH = 4;

    private static final int SMS_CODE_LENGTH = 6;

    private static final int IMAGE_WIDTH = 100;

    private static final int IMAGE_HEIGHT = 36;

    private static final SecureRandom RANDOM = new SecureRandom();

    private LoginVerifyCodeProcessor() {
    }

    /**
     * Creates a new code and keeps it as the current one of its kind.
     *
     * @param outputImage true for an image code (with its picture as a data url), false for an SMS code
     */
    public static VerifyCodeDto creatVerifyRandcode(boolean outputImage) throws IOException {
        VerifyCodeDto dto = new VerifyCodeDto();
        if (outputImage) {
            String code = randomCode(IMAGE_CHARS, IMAGE_CODE_LENGTH);
            dto.setCode(code);
            dto.setImageUrl("data:image/png;base64," + Base64.getEncoder().encodeToString(drawImage(code)));
        } else {
            dto.setCode(randomCode("0123456789", SMS_CODE_LENGTH));
        }
        cache().put(cacheKey(outputImage), dto, outputImage ? IMAGE_TIMEOUT_SECONDS : SMS_TIMEOUT_SECONDS);
        return dto;
    }

    /**
     * Saves the SMS code as an hcdm_adjcfmverify row and returns the row's id; the cached current SMS
     * code is replaced by the saved one, its expiry starting again.
     */
    public static long saveVerifyCode(VerifyCodeDto verifyCodeDto) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper(ENTITY_VERIFY);
        DynamicObject row = helper.generateEmptyDynamicObject();
        row.set("adjconfirm", verifyCodeDto.getPersonId());
        row.set("phone", verifyCodeDto.getPhone());
        row.set("verifycode", verifyCodeDto.getCode());
        row.set("message", verifyCodeDto.getMessage());
        row.set("creator", RequestContext.get().getCurrUserId());
        row.set("createtime", new Date());
        long id = ((Number) helper.saveOne(row)).longValue();
        verifyCodeDto.setId(id);
        cache().put(cacheKey(false), verifyCodeDto, SMS_TIMEOUT_SECONDS);
        return id;
    }

    public static void deleteVerifyCodeImage() {
        cache().remove(cacheKey(true));
    }

    public static void deleteVerifyCodeSms() {
        cache().remove(cacheKey(false));
    }

    /**
     * The current, unexpired code of the kind, or null.
     */
    public static VerifyCodeDto getCacheRandCode(boolean outputImage) {
        return cache().get(cacheKey(outputImage), VerifyCodeDto.class);
    }

    private static ISWCAppCache cache() {
        return SWCAppCache.get(CACHE_REGION);
    }

    private static String cacheKey(boolean outputImage) {
        return (outputImage ? CACHE_KEY_IMAGE : CACHE_KEY_SMS) + RequestContext.get().getCurrUserId();
    }

    private static String randomCode(String chars, int length) {
        StringBuilder code = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            code.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return code.toString();
    }

    /**
     * Draws the code on a light background with a few noise lines, each character in its own dark
     * colour and slightly rotated, and returns the PNG bytes.
     */
    private static byte[] drawImage(String code) throws IOException {
        BufferedImage image = new BufferedImage(IMAGE_WIDTH, IMAGE_HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        try {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setColor(new Color(240, 240, 240));
            g.fillRect(0, 0, IMAGE_WIDTH, IMAGE_HEIGHT);
            g.setStroke(new BasicStroke(1.2f));
            for (int i = 0; i < 6; i++) {
                g.setColor(randomColor(150, 210));
                g.drawLine(RANDOM.nextInt(IMAGE_WIDTH), RANDOM.nextInt(IMAGE_HEIGHT),
                        RANDOM.nextInt(IMAGE_WIDTH), RANDOM.nextInt(IMAGE_HEIGHT));
            }
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 24));
            int step = IMAGE_WIDTH / (code.length() + 1);
            for (int i = 0; i < code.length(); i++) {
                double angle = (RANDOM.nextInt(41) - 20) * Math.PI / 180;
                int x = step / 2 + i * step + 4;
                int y = IMAGE_HEIGHT - 9;
                g.setColor(randomColor(20, 120));
                g.rotate(angle, x, y);
                g.drawString(String.valueOf(code.charAt(i)), x, y);
                g.rotate(-angle, x, y);
            }
        } finally {
            g.dispose();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static Color randomColor(int from, int to) {
        return new Color(from + RANDOM.nextInt(to - from), from + RANDOM.nextInt(to - from),
                from + RANDOM.nextInt(to - from));
    }
}
