/*
 * Stand-in for the salary platform: makes a url safe to hand out by adding the app, the form and a
 * signature (SHA-256 hex of app, form and url) as query parameters.
 */
package kd.swc.hsbp.business.url;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SWCURLHelper {
    private SWCURLHelper() {
    }

    public static String getSafeUrl(String appId, String formId, String url) {
        String separator = url.contains("?") ? "&" : "?";
        return url + separator + "appId=" + appId + "&formId=" + formId + "&sign=" + sign(appId + "|" + formId + "|" + url);
    }

    private static String sign(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
