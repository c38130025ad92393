/*
 * Names the app's private folders and moves file contents to and from base64 text. The folder
 * getters create their folder on each call. The encoder and decoder use readAll and writeFile, and
 * they report failure as null or false instead of throwing.
 */
package com.pelmetor.util;

import android.util.Base64;

import com.pelmetor.base.WApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's folders, and files to and from base64 for the server.
 */
public class PelmeTorFileUtil {

    private static File dir(String name) {
        // Placed under the internal files directory; mkdirs runs on every call, so callers can
        // write straight into the result.
        File dir = new File(WApplication.getContext().getFilesDir(), name);
        dir.mkdirs();
        return dir;
    }

    public static File getDBFile() { return dir("db"); }
    public static File getImgMsgFile() { return dir("imgmsg"); }
    public static File getVoiceFile() { return dir("voice"); }
    public static File getContactImgFile() { return dir("contact"); }
    public static File getAnswerFile() { return dir("answer"); }
    public static File getQuestionFile() { return dir("question"); }

    public static File getCacheFile() {
        // Placed in the cache directory, which CleanCacheReceiver empties, so this folder is made
        // again on the next call.
        File dir = new File(WApplication.getContext().getCacheDir(), "pelmetor");
        dir.mkdirs();
        return dir;
    }

    /** The folder for temporary files, as a path. */
    public static String getFileTempPath() {
        return dir("temp").getAbsolutePath();
    }

    public static boolean isFileExist(String path) {
        // Returns false for a folder or an empty path, not only for a missing file.
        return path != null && path.length() > 0 && new File(path).isFile();
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    /** The file's bytes as base64, or null when it cannot be read. */
    public static String encodeFileByBase64(String path) {
        if (!isFileExist(path)) {
            return null;
        }
        try {
            // NO_WRAP gives one line of base64 with no line breaks.
            return Base64.encodeToString(readAll(new FileInputStream(path)), Base64.NO_WRAP);
        } catch (IOException e) {
            return null;
        }
    }

    /** All the bytes of in, which is closed. */
    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        // Reads until the stream reports no more bytes.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** Writes the base64 content to path; false when it is not base64 or cannot be written. */
    public static boolean decodeFileByBase64(String base64, String path) {
        try {
            // DEFAULT decoding accepts text with or without line breaks; null input ends in the
            // caught NullPointerException and gives false.
            return writeFile(Base64.decode(base64, Base64.DEFAULT), path);
        } catch (IllegalArgumentException | NullPointerException e) {
            return false;
        }
    }

    /** Writes bytes to path, making its folder; false when it cannot be written. */
    public static boolean writeFile(byte[] bytes, String path) {
        try {
            new File(path).getParentFile().mkdirs();
            // FileOutputStream replaces any existing file at path.
            OutputStream out = new FileOutputStream(path);
            out.write(bytes);
            out.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
