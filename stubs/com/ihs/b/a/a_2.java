// Stand-in for the framework's download-file helper com.ihs.b.a.a_2: a(url) gives a default local path for a URL,
// a(path, body) saves bytes to a file, creating its parent directories.
package com.ihs.b.a;

import com.ihs.app.framework.AppFramework;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class a_2 {

    /** <cacheDir>/download/<md5 of the url>. */
    public static String a(String url) {
        String name;
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            name = hex.toString();
        } catch (NoSuchAlgorithmException | IOException ex) {
            name = Integer.toHexString(url.hashCode());
        }
        return new File(new File(AppFramework.getContext().getCacheDir(), "download"), name).getPath();
    }

    /** Writes body to path; returns false when it could not be saved. */
    public static boolean a(String path, byte[] body) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(body == null ? new byte[0] : body);
            return true;
        } catch (IOException ex) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
