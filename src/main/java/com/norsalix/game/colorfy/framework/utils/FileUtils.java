/*
 * Static file helpers for bitmaps, CSV tables, assets, moving, copying, deleting, unzipping and
 * MD5 hashing. The CSV readers open a file or stream and hand it to parseCsvMaps, which turns rows
 * into maps keyed by the header. Unzipping from a file and from an asset both go through
 * unzipStream, which checks each entry with isInsideTarget and writes through ensureFile; the copy
 * helpers also use ensureFile to create missing parents. Several helpers signal failure with a
 * false or null return, while the move and CSV helpers throw.
 */
package com.norsalix.game.colorfy.framework.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ihs.app.framework.AppFramework;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {

    /**
     * Passed to String.split, so it is read as a regular expression; it is shared and mutable, and
     * a change affects every later parse.
     */
    public static String csvDelimiter = ",";
    public static String lineSeparator = "\n";

    /**
     * Returns null when the file can't be opened or BitmapFactory can't decode its bytes.
     */
    public static Bitmap decodeBitmapFile(String path) {
        FileInputStream inputStream = null;
        Bitmap bitmap = null;
        try {
            inputStream = new FileInputStream(path);
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 直接读取csv文件。
     */
    public static List<Map<String, String>> parseCsvFile(String filePath) throws IOException {
        InputStream inputStream = new FileInputStream(filePath);
        List<Map<String, String>> tables = parseCsvMaps(inputStream);
        inputStream.close();
        return tables;
    }

    public static List<Map<String, String>> parseCsvPath(String path) throws IOException {
        File file = new File(path);
        InputStream inputStream = new FileInputStream(file);
        List<Map<String, String>> tables = parseCsvMaps(inputStream);
        inputStream.close();
        return tables;
    }

    /**
     * Line breaks are dropped because each readLine result is appended with no separator, so an
     * asset holding "a" and "b" on two lines returns "ab". Open and read errors are only printed,
     * and whatever was read so far is returned.
     */
    public static String readAssetAsString(Context context, String assetPath) {
        Resources res = context.getResources();
        AssetManager am = res.getAssets();
        StringBuilder sb = new StringBuilder();
        try {
            InputStream is = am.open(assetPath);
            if (is != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * 返回一个对应列名信息的List.
     * 读取csv表头生成一个字符串数组,遍历读取每一行生成一个map.
     */
    public static List<Map<String, String>> parseCsvMaps(InputStream inputStream) throws IOException {
        // Decodes the stream as UTF-8; an empty stream returns the empty list without reading any
        // rows.
        List<Map<String, String>> dataList = new ArrayList<>();
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
        String tmpLine;
        String[] dataArray;
        Map<String, String> map;
        int i;
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        //read csv head
        tmpLine = bufferedReader.readLine();
        if (tmpLine == null) {
            return dataList;
        }
        // Header fields become the keys, so a repeated header name keeps the value of its last
        // column.
        String[] keyArray = tmpLine.split(csvDelimiter);
        while ((tmpLine = bufferedReader.readLine()) != null) {
            i = 0;
            map = new HashMap<>();
            // String.split drops trailing empty fields, so with header id,name,url the row "7,,"
            // splits to just ["7"], and name and url are filled with "" below.
            dataArray = tmpLine.split(csvDelimiter);
            while (i < dataArray.length) {
                // A row with more fields than the header throws ArrayIndexOutOfBoundsException
                // here.
                map.put(keyArray[i], dataArray[i]);
                ++i;
            }
            // Pads missing trailing columns: header id,name,url with row 7,cat gives {id=7,
            // name=cat, url=""}.
            for (int j = dataArray.length; j < keyArray.length; ++j) {
                map.put(keyArray[j], "");
            }
            dataList.add(map);
        }
        return dataList;
    }


    /**
     * Moves by File.renameTo only, so a move the platform can't do as a rename, such as one across
     * file systems, ends in the IOException below.
     */
    public static void moveFile(File srcFile, File destFile)
            throws IOException {
        if (srcFile == null) {
            throw new NullPointerException("Source must not be null");
        }
        if (destFile == null) {
            throw new NullPointerException("Destination must not be null");
        }
        if (!srcFile.exists()) {
            throw new FileNotFoundException("Source '" + srcFile + "' does not exist");
        }
        if (srcFile.isDirectory()) {
            throw new IOException("Source '" + srcFile + "' is a directory");
        }
        if (destFile.exists()) {
            throw new IOException("Destination '" + destFile + "' already exists");
        }
        if (destFile.isDirectory()) {
            throw new IOException("Destination '" + destFile + "' is a directory");
        }
        boolean rename = srcFile.renameTo(destFile);
        if (!rename) {
            throw new IOException("Failed to move original file '" + srcFile + "' to destination file '" + destFile + "'");
        }
    }

    /**
     * The moved file keeps its own name inside destDir; when createDestDir is false, a missing
     * directory gives FileNotFoundException.
     */
    public static void moveFileToDirectory(File srcFile, File destDir, boolean createDestDir) throws IOException {
        if (srcFile == null) {
            throw new NullPointerException("Source must not be null");
        }
        if (destDir == null) {
            throw new NullPointerException("Destination directory must not be null");
        }
        if (!destDir.exists() && createDestDir) {
            destDir.mkdirs();
        }
        if (!destDir.exists()) {
            throw new FileNotFoundException("Destination directory '" + destDir +
                    "' does not exist [createDestDir=" + createDestDir + "]");
        }
        if (!destDir.isDirectory()) {
            throw new IOException("Destination '" + destDir + "' is not a directory");
        }
        File destFile = new File(destDir, srcFile.getName());
        moveFile(srcFile, destFile);
    }

    /**
     * Depth-first, because File.delete fails on a non-empty directory. Only the node's own delete
     * result is returned, so a child that can't be removed shows up as the parent's failure.
     */
    public static boolean deleteRecursively(File node) {
        if (node.isDirectory()) {
            File[] subFiles = node.listFiles();
            if (subFiles != null) {
                for (File f : subFiles) {
                    deleteRecursively(f);
                }
            }
        }
        return node.delete();
    }


    /**
     * The filter selects direct children only, and each selected child is removed whole. Returns
     * false if parent is not a directory or can't be listed, or if any selected child survives;
     * returns true when nothing matches.
     */
    public static boolean deleteChildren(File parent, FilenameFilter filenameFilter) {
        if (!parent.isDirectory()) {
            return false;
        }
        File[] subFiles = parent.listFiles(filenameFilter);
        if (subFiles == null) {
            return false;
        }
        boolean deleteAll = true;
        for (File f : subFiles) {
            if (!deleteRecursively(f)) {
                deleteAll = false;
            }
        }
        return deleteAll;
    }

    /**
     * Creates targetPath and then extracts each entry under it; any exception returns false and
     * leaves files already written in place.
     */
    private static boolean unzipStream(InputStream inputStream, String targetPath) {
        new File(targetPath).mkdirs();
        try {
            ZipInputStream inZip = new ZipInputStream(inputStream);
            ZipEntry zipEntry;
            String szName;
            while ((zipEntry = inZip.getNextEntry()) != null) {
                szName = zipEntry.getName();

                // entries that would end up outside the target directory are skipped
                if (!isInsideTarget(targetPath, szName)) {
                    continue;
                }

                if (zipEntry.isDirectory()) {

                    //获取部件的文件夹名
                    szName = szName.substring(0, szName.length() - 1);
                    // Directory entry names end in a slash, and the line above strips it before
                    // the folder is made.
                    File folder = new File(targetPath + File.separator + szName);
                    folder.mkdirs();
                } else {
                    // ensureFile also creates parent folders, so files still extract when the
                    // archive has no directory entries.
                    File file = ensureFile(targetPath + File.separator + szName);
                    FileOutputStream out = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = inZip.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        out.flush();
                    }
                    out.close();
                }
            }
            inZip.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * getCanonicalPath resolves .. and symbolic links, so an entry such as ../x lands outside. The
     * appended separator blocks sibling prefixes: with target /data/out, an entry resolving to
     * /data/out2/a fails because it doesn't start with /data/out/. An entry resolving to the
     * target itself also fails.
     */
    private static boolean isInsideTarget(String targetPath, String entryName) throws IOException {
        String targetDir = new File(targetPath).getCanonicalPath() + File.separator;
        String entryPath = new File(targetPath + File.separator + entryName).getCanonicalPath();
        return entryPath.startsWith(targetDir);
    }

    public static boolean deletePath(String path) {
        File file = new File(path);
        return deleteRecursively(file);
    }

    /**
     * Creates dst and its parents first, then overwrites its content. On any exception dst is
     * deleted, even if it existed before the call, so a missing src leaves no empty dst behind.
     */
    public static boolean copyFile(String src, String dst) {
        try {
            File dstFile = ensureFile(dst);
            InputStream in = new FileInputStream(src);
            OutputStream out = new FileOutputStream(dstFile);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            out.close();
            return true;
        } catch (Exception e) {
            new File(dst).delete();
            return false;
        }

    }

    /**
     * Creation errors are only printed, so the returned File may not exist; a path that already
     * exists is returned untouched.
     */
    public static File ensureFile(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            try {
                file.getParentFile().mkdirs();
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * Reads the asset through the app-wide context; on failure the partly written target is
     * deleted and false is returned.
     */
    public static boolean copyAssetToFile(String assetPath, String targetFilePath) {
        try {
            InputStream inputStream = AppFramework.getContext().getAssets().open(assetPath);
            if (inputStream != null) {
                File file = ensureFile(targetFilePath);

                OutputStream os = new FileOutputStream(file);
                int len;
                byte[] buffer = new byte[1024];
                while ((len = inputStream.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }
                os.close();
                inputStream.close();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            new File(targetFilePath).delete();
        }
        return false;
    }


    /**
     * Returns null when the path is missing, is not a regular file, or can't be read; the bytes
     * are decoded as UTF-8.
     */
    public static String readFileAsString(String path) {
        File file = new File(path);
        try {
            if (file.exists() && file.isFile()) {
                FileInputStream inputStream = new FileInputStream(file);
                byte[] b = new byte[inputStream.available()];
                inputStream.read(b);
                inputStream.close();
                return new String(b, "UTF-8");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 解压汇集文件
     */
    public static boolean unzipFile(String zipPath, String targetPath)
            throws Exception {
        // A missing zip file throws here, while a corrupt one makes unzipStream return false.
        InputStream in = new FileInputStream(zipPath);
        return unzipStream(in, targetPath);
    }

    /**
     * Hashes the string's bytes in the platform default charset into 32 lowercase hex digits; a
     * null string falls into the catch and returns null.
     */
    public static String md5(String string) {
        byte[] hash;
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            instance.update(string.getBytes());
            hash = instance.digest();
            StringBuilder hex = new StringBuilder();
            for (byte aHash : hash) {
                // Shifting a byte sign-extends it, so the high nibble is masked: byte 0xA5 (-91)
                // >> 4 is -6, and -6 & 0x0F is 10, which prints "a"; 0x5 then prints "5". Writing
                // two digits per byte keeps leading zeros, so 0x0F prints as "0f".
                hex.append(Integer.toHexString((aHash >> 4) & 0x0F));
                hex.append(Integer.toHexString(aHash & 0x0F));
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Works like unzipFile but reads the archive from the app's assets; a missing asset throws.
     */
    public static boolean unzipAsset(String assetPath, String targetPath) throws Exception {
        InputStream in = AppFramework.getContext().getAssets().open(assetPath);
        return unzipStream(in, targetPath);
    }
}
