/* Stand-in for the host platform's file service: files kept in memory, by storage path. */
package kd.bos.fileservice;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;

public class FileService {
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    /** Keeps the item's bytes under its path (its name when it has none) and returns that path. */
    public String upload(FileItem item) {
        String path = item.getPath() != null ? item.getPath() : item.getName();
        try (InputStream in = item.getInputStream()) {
            files.put(path, in == null ? new byte[0] : in.readAllBytes());
        } catch (IOException e) {
            throw new KDBizException(e, new ErrorCode("fileservice", "Upload of " + path + " failed."));
        }
        return path;
    }

    public InputStream getInputStream(String path) {
        byte[] bytes = files.get(path);
        if (bytes == null) {
            throw new KDBizException(new ErrorCode("fileservice", "No file at " + path + "."));
        }
        return new ByteArrayInputStream(bytes);
    }

    /** The storage path of a stored file, or null when nothing is stored under it. */
    public String getRealPath(String path) {
        return path != null && files.containsKey(path) ? path : null;
    }
}
