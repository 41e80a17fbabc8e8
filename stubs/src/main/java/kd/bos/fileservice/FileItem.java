/* Stand-in for the host platform: a file to upload (name, storage path, content). */
package kd.bos.fileservice;

import java.io.InputStream;

public class FileItem {
    private final String name;
    private final String path;
    private final InputStream inputStream;

    public FileItem(String name, String path, InputStream inputStream) {
        this.name = name;
        this.path = path;
        this.inputStream = inputStream;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public InputStream getInputStream() {
        return inputStream;
    }
}
