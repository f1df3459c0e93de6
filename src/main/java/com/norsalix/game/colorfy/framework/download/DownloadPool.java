/*
 * Downloads a set of URLs to local paths, with at most ten running at once, and reports one
 * combined result. Each DownloadTask runs its FileDownloader on a new thread. Its outcome is
 * posted through a Handler, so onTaskFinished, the lists and the counters all change on the
 * handler's thread. setCallback has to come before start, because completion, including the empty
 * case, goes only to a callback that is set by then. The pool is single use, since release clears
 * every list.
 */
package com.norsalix.game.colorfy.framework.download;

import android.os.Handler;
import android.text.TextUtils;

import com.ihs.commons.log.ReportLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.vallara.common.utils.f;

public class DownloadPool
{
    private final String tag = "CGFilePool";
    private List<DownloadTask> runningTasks;
    private List<DownloadTask> waitingTasks;
    private List<DownloadTask> allTasks;
    private PoolCallback callback;
    private int finishedCount;
    private boolean allSucceeded = true;
    private static final Integer MAX_CONCURRENT = 10;
    /**
     * A no-argument Handler binds to the constructing thread's Looper, so the pool must be built
     * on a Looper thread, and task results arrive there.
     */
    private Handler handler = new Handler();

    private class DownloadTask implements Runnable
    {
        private String url;
        private String path;
        private FileDownloader downloader;

        DownloadTask(String url, String path)
        {
            this.url = url;
            this.path = path;
            downloader = new FileDownloader(url, path);
            downloader.setListener(new FileDownloader.DownloadListener()
            {
                @Override
                public void onFailure(f error)
                {
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            onTaskFinished(DownloadTask.this, false);
                        }
                    });
                }

                @Override
                public void onFinished(final boolean isUpdate)
                {
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            onTaskFinished(DownloadTask.this, true);
                        }
                    });
                }
            });
        }

        @Override
        public void run()
        {
            downloader.startSync();
        }
    }

    /**
     * Completion fires when every task has finished or at the first failure, whichever comes
     * first; when a callback is set, release then cancels the downloaders. Otherwise the finished
     * task leaves the running list and the first waiting task starts. Example: 25 tasks start 10
     * and queue 15, each success starts one more, and the 25th success reports true.
     */
    private void onTaskFinished(DownloadTask task, boolean success)
    {
        finishedCount++;
        allSucceeded = allSucceeded && success;
        if (finishedCount == allTasks.size() || !allSucceeded)
        {
            if (callback != null)
            {
                callback.onComplete(allSucceeded);
                release();
            }
            return;
        }

        runningTasks.remove(task);
        if ((waitingTasks.size() > 0) && (runningTasks.size() < MAX_CONCURRENT))
        {
            DownloadTask wt = waitingTasks.get(0);
            runningTasks.add(wt);
            waitingTasks.remove(wt);
            new Thread(wt).start();
        }
    }

    /**
     * URLs come from the map's keys, so each URL appears once and tasks follow the map's iteration
     * order. An empty path is replaced by one computed from the URL.
     */
    public DownloadPool(HashMap<String, String> tasks)
    {
        waitingTasks = new ArrayList<>();
        runningTasks = new ArrayList<>();
        allTasks = new ArrayList<>();
        for (String url : tasks.keySet())
        {
            String path = tasks.get(url);
            if (TextUtils.isEmpty(path))
            {
                path = com.ihs.b.a.a_2.a(url);
            }
            allTasks.add(new DownloadTask(url, path));
        }
    }


    /**
     * With no tasks, a set callback is called at once with true on the caller's thread. Otherwise
     * the first ten tasks start and the rest wait in list order.
     */
    public void start()
    {
        ReportLogger.log(tag, "start download");
        if ((allTasks == null) || allTasks.isEmpty())
        {
            if (callback != null)
            {
                ReportLogger.log(tag, "No download tasks.");
                callback.onComplete(true);
            }
            return;
        }

        for (int i = 0; i < allTasks.size(); i++)
        {
            if (i < MAX_CONCURRENT)
            {
                runningTasks.add(allTasks.get(i));
            }
            else
            {
                waitingTasks.add(allTasks.get(i));
            }
        }

        for (int j = 0; j < runningTasks.size(); j++)
        {
            DownloadTask t = runningTasks.get(j);
            new Thread(t).start();
        }
    }


    public void setCallback(PoolCallback callback)
    {
        this.callback = callback;
    }

    /**
     * Cancels every downloader, including finished ones, and clears all lists, so a later start
     * finds no tasks.
     */
    public void release()
    {
        for (DownloadTask task : allTasks)
        {
            task.downloader.cancel();
        }
        callback = null;
        allTasks.clear();
        runningTasks.clear();
        waitingTasks.clear();
    }


    /**
     * onComplete receives false as soon as any task fails, and true only after all tasks have
     * succeeded.
     */
    public interface PoolCallback
    {
        void onComplete(boolean allSucceeded);
    }
}
