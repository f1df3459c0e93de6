/*
 * Keeps a local folder in step with a source folder that lists its files in an index.json, taken
 * from either an HTTP(S) URL or the app's assets. A remote sync downloads the index into a cache
 * subfolder and compares it with the local index.json. It then downloads the changed files there,
 * copies or unzips them into the target, and writes the new index last. An asset sync runs the
 * same comparison synchronously against index_assets.json. A remote run reports through Callback
 * once, because notifyCallback calls cancel, which drops the callback.
 */
package com.norsalix.game.colorfy.framework.sync;

import android.os.Handler;
import android.text.TextUtils;

import com.ihs.commons.log.ReportLogger;
import com.norsalix.game.colorfy.framework.download.DownloadPool;
import com.norsalix.game.colorfy.framework.download.FileDownloader;
import com.norsalix.game.colorfy.framework.utils.FileUtils;
import com.norsalix.game.colorfy.framework.utils.JsonFlattener;
import com.norsalix.game.colorfy.framework.utils.SharedPrefs;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.vallara.common.utils.f;

import org.json.JSONException;
import org.json.JSONObject;

public class FolderSync {

    /**
     * Minimum seconds between remote syncs, read once when the class loads; with no config value
     * it is 0, so one elapsed second makes a sync due.
     */
    public static final int syncInterval;//同步间隔(秒)

    /**
     * Parent of the per-source download folders; each remote source gets its own subfolder from
     * getSubDirName.
     */
    private static final String tempDir = com.ihs.app.framework.AppFramework.getContext().getCacheDir() + "/temp/";

    private final String logTag = "CGFile";

    public interface Callback {

        /**
         * changedFiles is non-null only when copyFiles reports, and then holds the files it tried
         * to copy; every other path passes null.
         */
        void onSyncFinished(boolean success, List<String> changedFiles);

    }

    private enum SourceType {
        Remote,
        Assets,
        NULL
    }

    private Callback callback;

    private Handler handler;

    private FileDownloader indexDownloader;

    private DownloadPool downloadPool;

    /**
     * Set by cancel and reset by syncFromRemote; only copyFiles reads it.
     */
    private boolean cancelled = false;

    static {
        syncInterval = com.ihs.commons.config.ConfigManager.getInt(0, new String[]{"Application", "Description", "Folder_Sync_Interval"});
    }

    public FolderSync() {
        // The Handler binds to the calling thread's Looper, so an instance must be built on a
        // thread that has one; it carries the timeout message.
        handler = new Handler();
    }

    /**
     * 读取文件内容
     *
     * @param path 文件路径，网络路径或者本地路径
     * @param type 资源类型
     * @return 文件内容
     */
    private String readContent(String path, SourceType type) {
        // Remote and NULL both read a path on local disk, since a remote index is read only after
        // it has been downloaded; Assets reads through the asset manager.
        String content = null;

        switch (type) {
            case Remote:
            case NULL:
                content = FileUtils.readFileAsString(path);
                break;

            case Assets:
                content = FileUtils.readAssetAsString(com.ihs.app.framework.AppFramework.getContext(), path);
                break;

            default:
                break;
        }

        return content;
    }

    /**
     * 比对新index和本地已同步的index，分析有变化的文件
     *
     * @param newIndexPath       新index路径
     * @param originIndexPath    本地已同步的index路径
     * @param newIndexSourceType 新index来源类型
     * @return 有变化的文件路径列表，读取不到新index时返回null
     */
    private ArrayList<String> findChangedFiles(String newIndexPath, String originIndexPath, SourceType newIndexSourceType) {
        // Returns null when the new index can't be read. With no local index every key of the new
        // one counts as changed; otherwise a key counts when its local value is missing, empty or
        // different. For example new {"a.png":"2","b.png":"1"} against local
        // {"a.png":"1","b.png":"1"} gives [a.png]. Keys found only locally are not reported, and a
        // JSON error gives an empty list.
        String newContent = readContent(newIndexPath, newIndexSourceType);
        if (!TextUtils.isEmpty(newContent)) {
            ArrayList<String> changedFiles = new ArrayList<>();

            String originIndex = readContent(originIndexPath, SourceType.NULL);
            boolean hasOrigin = !TextUtils.isEmpty(originIndex);

            try {
                if (hasOrigin) {
                    JSONObject newIndexJson = new JSONObject(newContent);
                    JSONObject originalIndexJson = new JSONObject(originIndex);
                    Map<String, String> newIndexMap = JsonFlattener.flatten(newIndexJson);//当前最新版本
                    Map<String, String> originalIndexMap = JsonFlattener.flatten(originalIndexJson);//上次更新的版本

                    for (String key : newIndexMap.keySet()) {
                        if (TextUtils.isEmpty(originalIndexMap.get(key)) || !originalIndexMap.get(key).equals(newIndexMap.get(key))) {
                            changedFiles.add(key);  //添加变化的文件到列表中
                        }
                    }
                } else {
                    JSONObject newIndexJson = new JSONObject(newContent);
                    Map<String, String> newIndexMap = JsonFlattener.flatten(newIndexJson);

                    changedFiles.addAll(newIndexMap.keySet());
                }
            } catch (JSONException e) {
                e.printStackTrace();
                changedFiles.clear();
            }

            return changedFiles;
        }

        return null;
    }

    private void copyFiles(final List<String> files, String sourcePath, String targetPath, SourceType sourceType) {
        if (cancelled || files == null || files.size() == 0) {
            return;
        }

        ReportLogger.log(logTag, "start copy files");

        boolean result = true;

        switch (sourceType) {
            case Remote:
                for (int i = 0; i < files.size(); i++) {
                    String srcFile = sourcePath + files.get(i);
                    String destFile = targetPath + files.get(i);

                    // The && short-circuits, so after the first failure the remaining files are
                    // not copied, though each is still logged with false.
                    result = result && copyFile(srcFile, destFile, sourceType);

                    ReportLogger.log(logTag, "copy file : " + srcFile + " to " + destFile + " ==> " + result);
                }

                // index.json is copied only after every file succeeded, so a failed run keeps the
                // old local index and the same files show as changed next time.
                if (result) {
                    result = copyFile(sourcePath + "index.json", targetPath + "index.json", sourceType);
                }

                // Only a complete remote copy stores the time isSyncDue reads and removes the temp
                // subfolder; after a failure the downloads stay, and syncRemote's exists check can
                // reuse them.
                if (result) {
                    //将同步时间写入文件缓存
                    SharedPrefs.putLongInFile("cg_folder_sync", "sync_time_remote", System.currentTimeMillis());
                    FileUtils.deletePath(sourcePath);
                }

                notifyCallback(result, files);
                break;

            case Assets:
                for (int i = 0; i < files.size(); i++) {
                    String srcFile = sourcePath + files.get(i);
                    String destFile = targetPath + files.get(i);

                    result = result && copyFile(srcFile, destFile, sourceType);

                    ReportLogger.log(logTag, "copy file : " + srcFile + " to " + destFile + " ==> " + result);
                }

                if (result) {
                    // The asset index is written both as index.json, which a remote sync compares
                    // against, and as index_assets.json, which the next asset sync compares
                    // against. This path sends no callback.
                    result = copyFile(sourcePath + "index.json", targetPath + "index.json", sourceType);
                    result = result && copyFile(sourcePath + "index.json", targetPath + "index_assets.json", sourceType);
                }
                break;

            default:
                break;
        }

        ReportLogger.log(logTag, "copyResult : " + result);
    }

    private void notifyCallback(boolean success, List<String> changedFiles) {
        // cancel runs only when a callback was set, and it clears the callback, so a run reports
        // once.
        if (callback != null) {
            callback.onSyncFinished(success, changedFiles);
            cancel();
        }
    }

    private boolean isZipFile(String path) {
        // Any path containing .zip anywhere counts, e.g. pack.zip or a.zip.png.
        return !TextUtils.isEmpty(path) && path.contains(".zip");
    }

    /**
     * Both paths are resolved canonically so .. segments can't escape. With base /cache/temp/res/,
     * the name ../x.png resolves to /cache/temp/x.png and is rejected. The base itself is rejected
     * too, and an IOException counts as outside.
     */
    private boolean isInsideDir(String baseDir, String relativePath) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(baseDir + relativePath).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 临时目录下的子目录，根据给出的路径获取
     * @param urlOrPath 文件所在url
     * @return 子目录名
     */
    private String getSubDirName(String urlOrPath) {
        String subDirName;
        try {
            File file = new File(urlOrPath);

            if (file.getName().contains(".")) {
                subDirName = file.getParentFile().getName() + File.separator;
            } else {
                subDirName = file.getName() + File.separator;
            }
        } catch (Exception e) {
            e.printStackTrace();

            subDirName = FileUtils.md5(urlOrPath) + File.separator;
        }

        return subDirName;
    }

    private void syncRemote(final String srcRemoteUrl, final String destLocalPath) {
        if (indexDownloader != null) {
            indexDownloader.cancel();
        }

        final String tempSubDir = tempDir + getSubDirName(srcRemoteUrl);

        indexDownloader = new FileDownloader(srcRemoteUrl + "index.json", tempSubDir + "index.json");
        indexDownloader.restoreHeaders();

        indexDownloader.setListener(new FileDownloader.DownloadListener() {
            @Override
            public void onFailure(f error) {
                notifyCallback(false, null);
            }

            @Override
            public void onFinished(final boolean hasModified) {
                ReportLogger.log(logTag, "Is index has modified : " + hasModified);

                // A changed index makes earlier leftovers stale, so all but the new index is
                // removed; an unchanged one keeps them for the exists check below.
                if (hasModified) {
                    FileUtils.deleteChildren(new File(tempSubDir), new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String filename) {
                            return !filename.equals("index.json");
                        }
                    });
                }

                final ArrayList<String> changedFiles = findChangedFiles(indexDownloader.getPath(), destLocalPath + "index.json", SourceType.Remote);
                if (changedFiles != null) {
                    Iterator<String> iterator = changedFiles.iterator();
                    while (iterator.hasNext()) {
                        String name = iterator.next();
                        // Names resolving outside the temp subfolder or the target are dropped, so
                        // they are neither downloaded nor copied.
                        if (!isInsideDir(tempSubDir, name) || !isInsideDir(destLocalPath, name)) {
                            ReportLogger.log(logTag, "skip file : " + name);
                            iterator.remove();
                        }
                    }
                }
                if (changedFiles != null && changedFiles.size() > 0) { //有变化的文件
                    HashMap<String, String> downloadMap = new HashMap<>();

                    for (String changedFile : changedFiles) {
                        String remoteFile = srcRemoteUrl + changedFile;
                        File file = new File(tempSubDir + changedFile);

                        if (!file.exists()) { //临时目录中不存在，才需要下载
                            downloadMap.put(remoteFile, tempSubDir + changedFile);
                        }
                    }

                    if (downloadPool != null) {
                        downloadPool.release();
                    }

                    downloadPool = new DownloadPool(downloadMap);
                    downloadPool.setCallback(new DownloadPool.PoolCallback() {
                        @Override
                        public void onComplete(boolean allSucceed) {
                            ReportLogger.log(logTag, "all download result : " + String.valueOf(allSucceed));

                            if (allSucceed) {
                                // copyFiles gets the full changed list, including files already in
                                // temp, since every one must reach the target.
                                copyFiles(changedFiles, tempSubDir, destLocalPath, SourceType.Remote);
                            } else {
                                notifyCallback(false, null);
                            }
                        }
                    });
                    downloadPool.start();
                } else {
                    ReportLogger.log(logTag, "No files need to update.");

                    // No sync time is stored on this path, so the next call checks the index
                    // again.
                    FileUtils.deletePath(tempSubDir);

                    notifyCallback(true, null);
                }
            }
        });

        indexDownloader.startAsync();
    }

    /**
     * 检查是否到了同步的时间
     * @return true，时间到，可以同步，false，时间未到，不能同步
     */
    private boolean isSyncDue() {
        // With no stored time the default 0 makes the elapsed time huge, so a first sync is due.
        // The test is strict: with an interval of 3600, a sync 1800 s ago gives 1800 > 3600,
        // false.
        long lastSyncTime = SharedPrefs.getLongFromFile("cg_folder_sync", "sync_time_remote", 0L);
        long durationInSeconds = (System.currentTimeMillis() - lastSyncTime) / 1000;

        return durationInSeconds> syncInterval;
    }

    /**
     * Zip sources are unzipped into the folder that would hold destFile; other files are copied to
     * destFile.
     */
    private boolean copyFile(String srcFile, String destFile, SourceType sourceType) {
        switch (sourceType) {
            case Remote:
                if (isZipFile(srcFile)) {
                    try {
                        return FileUtils.unzipFile(srcFile, new File(destFile).getParent());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    return FileUtils.copyFile(srcFile, destFile);
                }

            case Assets:
                if (isZipFile(srcFile)) {
                    try {
                        return FileUtils.unzipAsset(srcFile, new File(destFile).getParent());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    return FileUtils.copyAssetToFile(srcFile, destFile);
                }

            default:
                break;
        }

        return false;
    }

    private void syncAssetFiles(String srcAssetsPath, String destLocalPath) {
        ArrayList<String> changedFiles = findChangedFiles(srcAssetsPath + "index.json", destLocalPath + "index_assets.json", SourceType.Assets);
        if (changedFiles == null || changedFiles.size() == 0) {
            ReportLogger.log(logTag, "No files need to update.");
        } else {
            copyFiles(changedFiles, srcAssetsPath, destLocalPath, SourceType.Assets);
        }
    }

    /**
     * 取消网络同步
     */
    public void cancel() {
        // Later notifyCallback calls do nothing, the pending timeout is removed and both download
        // stages are stopped; syncFromRemote resets only the flag and callback.
        cancelled = true;

        callback = null;

        handler.removeCallbacksAndMessages(null);

        if (indexDownloader != null) {
            indexDownloader.cancel();
        }

        if (downloadPool != null) {
            downloadPool.release();
        }
    }

    /**
     * 从assets里的文件列表复制资源到本地
     *
     * @param srcAssetsPath assets文件夹下的路径
     * @param destLocalPath 本地缓存路径
     */
    public void syncFromAssets(String srcAssetsPath, String destLocalPath) {
        // Runs synchronously on the calling thread; an empty destination falls back to filesDir
        // plus getSubDirName of the asset path.
        if (TextUtils.isEmpty(srcAssetsPath)) {
            ReportLogger.log(logTag, "Error assets path.");

            return;
        }

        if (TextUtils.isEmpty(destLocalPath)) {
            destLocalPath = com.ihs.app.framework.AppFramework.getContext().getFilesDir() + File.separator + getSubDirName(srcAssetsPath);
        }

        syncAssetFiles(srcAssetsPath, destLocalPath);
    }

    /**
     * 从远程资源列表复制资源到本地
     *
     * @param srcRemoteUrl  如 http://host.example/
     * @param destLocalPath 本地缓存路径
     */
    public void syncFromRemote(String srcRemoteUrl, String destLocalPath, int timeout, Callback callback) {
        // srcRemoteUrl must be non-null, and it and destLocalPath are joined to file names by
        // plain concatenation, so both need a trailing separator.
        this.cancelled = false;
        this.callback = callback;

        if (!srcRemoteUrl.startsWith("http://") && !srcRemoteUrl.startsWith("https://")) {
            ReportLogger.log(logTag, "Error remote url address.");

            notifyCallback(false, null);

            return;
        }

        if (isSyncDue()) {
            if (TextUtils.isEmpty(destLocalPath)) {
                destLocalPath = com.ihs.app.framework.AppFramework.getContext().getFilesDir() + File.separator + getSubDirName(srcRemoteUrl);
            }

            syncRemote(srcRemoteUrl, destLocalPath);

            //如果超时了，直接回调
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // timeout is in milliseconds; a run that reported earlier has already removed
                    // this message through cancel.
                    notifyCallback(false, null);
                }
            }, timeout);
        } else {
            notifyCallback(true, null);
        }
    }
}
