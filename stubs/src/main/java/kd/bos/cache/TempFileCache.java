/*
 * Stand-in for the host platform's temporary file cache: files are kept in memory under the url
 * "tempfile/<id>/<name>" that saveAsUrl returns; getInputStream finds them by that url, also when a
 * domain prefix stands before it.
 */
package kd.bos.cache;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.exception.KDBizException;
import kd.bos.host.DataStore;

public class TempFileCache {
    private static final String PREFIX = "tempfile/";
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    TempFileCache() {
    }

    public String saveAsUrl(String name, byte[] content, int timeout) {
        String url = PREFIX + DataStore.genId() + "/" + name;
        files.put(url, content.clone());
        return url;
    }

    public String saveAsUrl(String name, InputStream in, int timeout) {
        try {
            return saveAsUrl(name, in.readAllBytes(), timeout);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public InputStream getInputStream(String url) {
        int at = url == null ? -1 : url.indexOf(PREFIX);
        byte[] content = at < 0 ? null : files.get(url.substring(at));
        if (content == null) {
            throw new KDBizException("No temporary file at " + url + ".");
        }
        return new ByteArrayInputStream(content);
    }
}
