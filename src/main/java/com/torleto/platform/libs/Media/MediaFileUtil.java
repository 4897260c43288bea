package com.torleto.platform.libs.Media;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class MediaFileUtil {

    /** Reads the stream to its end as UTF-8 text. */
    public static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** True when the file exists, or, with create, when it and its folder could be made. */
    public static boolean ensureFile(File file, boolean create) {
        if (file.exists() || !create) {
            return file.exists();
        }
        File dir = file.getParentFile();
        try {
            return (dir == null || dir.isDirectory() || dir.mkdirs()) && file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }
}
