/*
 * Downloads one URL to a local file with conditional-request headers and reports the outcome to a
 * single DownloadListener. The constructor passes this object to request.a, and the two overridden
 * a methods turn a finished or failed request into listener calls. After a saved download, the
 * response Date and ETag are stored as JSON in the cg_folder_sync file under request.c().
 * restoreHeaders turns them back into If-Modified-Since and If-None-Match, and it has to run
 * before a start call to affect that request. cancel detaches the listener, after which outcomes
 * no longer reach it.
 */
package com.norsalix.game.colorfy.framework.download;

import android.text.TextUtils;

import com.ihs.commons.log.ReportLogger;
import com.norsalix.game.colorfy.framework.utils.SharedPrefs;

import net.vallara.common.utils.f;

import org.json.JSONObject;

public class FileDownloader implements net.vallara.common.b.a_2.b
{
    private final String tag = "CGFile";
    private net.vallara.common.b.a_2 request;
    private String localPath;
    private final String modifiedSinceHeader = "If-Modified-Since";
    private final String etagHeader = "If-None-Match";

    private DownloadListener listener;
    public interface DownloadListener {
        void onFinished(boolean isUpdate);
        void onFailure(f error);
    }
    public void setListener(DownloadListener listener)
    {
        this.listener = listener;
    }

    public FileDownloader(String url, String path)
    {
        request = new net.vallara.common.b.a_2(url);
        localPath = path;
        if (TextUtils.isEmpty(path))
        {
            localPath = com.ihs.b.a.a_2.a(url);
        }
        request.a(this);
    }

    public void restoreHeaders()
    {
        // With no stored entry, no header is added and the request goes out unconditional. A parse
        // error, including a missing key, is printed and keeps any header already set.
        String jsonStr = SharedPrefs.getStringFromFile("cg_folder_sync", request.c(), "");
        if (!TextUtils.isEmpty(jsonStr))
        {
            try
            {
                JSONObject jsonObject = new JSONObject(jsonStr);
                request.a(modifiedSinceHeader, jsonObject.getString(modifiedSinceHeader));
                request.a(etagHeader, jsonObject.getString(etagHeader));
            }
            catch (Throwable k)
            {
                k.printStackTrace();
            }
        }
    }

    /**
     * A 304 leaves the existing file in place and reports onFinished(false). Any other response
     * for which httpConn.e() holds is written to getPath(), and reports onFinished(true) only when
     * the write succeeds; otherwise it takes the failure path with code 999. When e() does not
     * hold, the failure path gets respCode.
     */
    @Override
    public void a(net.vallara.common.b.a_2 httpConn)
    {
        int respCode = httpConn.f();
        if (httpConn.e())
        {
            if (respCode != 304) // 304 means "not modified"
            {
                ReportLogger.log(tag, "onConnectionFinished -> " + respCode + " $$ " + httpConn.c());
                if (com.ihs.b.a.a_2.a(getPath(), httpConn.i()))
                {
                    // Save success
                    ReportLogger.log(tag, "Success to save file");

                    // Headers are saved only after the write succeeds, so a failed write never
                    // leaves headers that could make the next request return 304 for a file that
                    // was not saved.
                    CacheHeaders headers = new CacheHeaders();
                    // The response Date value is what restoreHeaders later sends as
                    // If-Modified-Since.
                    headers.date = (String) httpConn.j().get("Date");
                    headers.etag = (String) httpConn.j().get("ETag");
                    SharedPrefs.putStringInFile("cg_folder_sync", httpConn.c(), headers.toString());

                    if (listener == null)
                    {
                        return;
                    }

                    listener.onFinished(true);
                }
                else
                {
                    a(httpConn, new f(999, "Failed to save file."));
                    return;
                }
            }
            else
            {
                // File not modified.
                if (listener == null)
                {
                    return;
                }

                listener.onFinished(false);
            }
        }
        else
        {
            // Unsuccessful response from the server.
            a(httpConn, new f(respCode, httpConn.g()));
        }
    }

    /**
     * Logs, then forwards the error only when a listener is attached; startSync and startAsync
     * also call it directly for an empty URL.
     */
    @Override
    public void a(net.vallara.common.b.a_2 httpConn, f error)
    {
        ReportLogger.log(tag, "onConnectionFailed -> " + error.toString() + " $$ " + httpConn.c());
        if (listener == null)
        {
            return;
        }

        listener.onFailure(error);
    }

    /**
     * An empty URL never reaches the request. With a listener it reports code 404 and "Url
     * Empty.", and without one nothing happens, not even the failure log.
     */
    public void startSync()
    {
        ReportLogger.log(tag, "start sync " + request.c() + " ** " + Thread.currentThread().getName());
        if (TextUtils.isEmpty(request.c()))
        {
            if (listener == null)
            {
                return;
            }

            a(request, new f(404, "Url Empty."));
        }
        else
        {
            request.a();
        }
    }

    /**
     * Differs from startSync only in starting the request with request.b() instead of request.a().
     */
    public void startAsync()
    {
        ReportLogger.log(tag, "start async " + request.c() + " ** " + Thread.currentThread().getName());
        if (TextUtils.isEmpty(request.c()))
        {
            if (listener == null)
            {
                return;
            }

            a(request, new f(404, "Url Empty."));
        }
        else
        {
            request.b();
        }
    }

    /**
     * Clearing the listener after cancelling makes every later call of the a methods stop before
     * notifying anyone.
     */
    public void cancel()
    {
        request.l();
        listener = null;
    }

    public String getPath()
    {
        return localPath;
    }

    private class CacheHeaders
    {
        String date;
        String etag;

        @Override
        public String toString()
        {
            // An HTTP ETag value carries its own double quotes (e.g. "abc"); JSONObject.quote keeps
            // them in the stored string, so the If-None-Match sent later matches the tag.
            return "{\"" + modifiedSinceHeader + "\":\"" + date + "\",\"" + etagHeader + "\":" + JSONObject.quote(etag) + '}';
        }
    }
}
