/* Stand-in for the HR platform: reads a stream fully into bytes. */
package kd.hr.hbp.common.util;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class HRStreamUtils {
    private HRStreamUtils() {
    }

    public static byte[] readInputStream(InputStream inputStream) throws IOException {
        return IOUtils.toByteArray(inputStream);
    }
}
