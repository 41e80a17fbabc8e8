/*
 * Stand-in for the host platform: the server's address, taken from the system property kd.url.domain
 * (http://localhost:8080/ierp when unset), and attachment download urls built on it.
 */
package kd.bos.url;

public class UrlService {
    private UrlService() {
    }

    public static String getDomainContextUrl() {
        return System.getProperty("kd.url.domain", "http://localhost:8080/ierp");
    }

    public static String getMobileDomainContextUrl() {
        return getDomainContextUrl();
    }

    public static String getAttachmentFullUrl(String path) {
        return getDomainContextUrl() + "/attachment/download.do?path=" + path;
    }
}
