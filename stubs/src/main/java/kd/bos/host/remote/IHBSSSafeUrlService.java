/*
 * Stand-in for the HR base service's safe-url service (hrmp/hbss): shortens each long url to
 * "<domain>/s/<first 12 hex of its SHA-256>"; the link expires after the validhours of the
 * hbss_safeurlconfig row whose number is the config given, and never when there is no such row.
 */
package kd.bos.host.remote;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.hr.web.dto.SafeUrlDTO;
import kd.bos.host.Queries;
import kd.bos.orm.query.QFilter;
import kd.bos.url.UrlService;

public final class IHBSSSafeUrlService {
    private IHBSSSafeUrlService() {
    }

    public static Map<String, SafeUrlDTO> batchLongToShortByConfig(Set<String> longUrls, String configNumber,
            String entityNumber) {
        List<DynamicObject> configs = Queries.find("hbss_safeurlconfig",
                new QFilter[] {new QFilter("number", "=", configNumber)}, null);
        Date expiry = configs.isEmpty() ? null
                : new Date(System.currentTimeMillis() + configs.get(0).getLong("validhours") * 3_600_000L);
        Map<String, SafeUrlDTO> result = new HashMap<>(longUrls.size());
        for (String longUrl : longUrls) {
            SafeUrlDTO dto = new SafeUrlDTO();
            dto.setSafeUrl(UrlService.getMobileDomainContextUrl() + "/s/" + shortCode(longUrl));
            dto.setExpiryTime(expiry);
            result.put(longUrl, dto);
        }
        return result;
    }

    private static String shortCode(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(url.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                hex.append(String.format("%02x", digest[i]));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
