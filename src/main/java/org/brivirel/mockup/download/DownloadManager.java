/*
 * Downloads files over HTTP on background worker threads, with one shared manager per process.
 * submit() gives a task the next id, records it in pendingTasks and offers it to a bounded queue;
 * workers wait on the queue's monitor, take tasks, and run each through an HttpTask that streams
 * the body to the local path, checks an optional md5 and reports to the task's listener. Cancels
 * are posted to a separate handler thread, which removes a task from the queue or stops the
 * running HttpTask found in runningTasks by id. init() must run before submit(), as it builds the
 * queue, worker set and both maps.
 */
package org.brivirel.mockup.download;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import org.brivirel.mockup.util.Logger;
import org.brivirel.mockup.util.Md5Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadManager {
    private static final String TAG = "SimpleDownloadManager";
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 10000;
    protected static final int BUFFER_SIZE = 8192;
    /**
     * When this many tasks are waiting, offer() fails and submit() returns -1.
     */
    protected static final int QUEUE_CAPACITY = 127;
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_FAILED = 1;
    /**
     * Mirrors workers.size(); removeDeadWorkers() and startWorkerIfNeeded() refresh it on each
     * submit.
     */
    private final AtomicInteger workerCount = new AtomicInteger(0);
    /**
     * Volatile so the double-checked locking in getInstance() sees a fully built manager.
     */
    private volatile static DownloadManager instance;
    private BlockingQueue<DownloadTask> workQueue;
    private HashSet<Worker> workers;
    private Handler handler;
    private static final int MSG_CANCEL = 1;
    private Hashtable<Integer, DownloadTask> pendingTasks;
    private Hashtable<Integer, Task> runningTasks;
    private int maxWorkers = 1;
    /**
     * Last id handed out; it starts at 0, so the first task gets id 1.
     */
    private int downloadId = 0;
    private Context context;

    /**
     * Each manager owns its own handler thread from construction on.
     */
    private DownloadManager() {
        startHandlerThread();
    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        pendingTasks = new Hashtable<>();
        workQueue = new ArrayBlockingQueue<>(QUEUE_CAPACITY);
        workers = new HashSet<>();
        runningTasks = new Hashtable<>();
    }

    /**
     * Builds no collections, so init() is still needed; init() leaves maxWorkers alone, so the two
     * can run in either order.
     */
    public void initWithWorkerCount(Context context, int workCount) {
        this.context = context.getApplicationContext();
        this.maxWorkers = workCount;
    }

    /**
     * The id is consumed even when the queue is full: if the first submit fails it returns -1, and
     * the next successful one returns 2. At most one worker is started per call, so workers grow
     * one per submit up to maxWorkers.
     */
    public int submit(DownloadTask task) {
        Logger.debug(TAG, "submit");
        incrementId();
        removeDeadWorkers();
        startWorkerIfNeeded();
        assignId(task);
        if (enqueue(task)) {
            return getCurrentId();
        }
        // The task never reached the queue, so its pending entry goes too.
        pendingTasks.remove(task.taskId);
        return -1;
    }

    /**
     * Asynchronous: it returns true whether or not a task with this id exists, and cancel()'s
     * result is not passed back.
     */
    public boolean postCancel(int downloadId) {
        Message msg = Message.obtain();
        msg.what = MSG_CANCEL;
        msg.arg1 = downloadId;
        handler.sendMessage(msg);
        return true;
    }

    /**
     * stop() sets the flag and interrupt() wakes a worker blocked in wait(); a worker inside a
     * download sees the flag only after that task returns.
     */
    public void destroy() {
        Logger.debug(TAG, "onDestroy");
        if (!workers.isEmpty()) {
            for (Worker worker : workers) {
                if (worker.thread.isAlive()) {
                    worker.stop();
                    worker.thread.interrupt();
                }
            }
            workers.clear();
        }
        workQueue.clear();
        runningTasks.clear();

        // With the collections gone, init() must run again before the next submit().
        workers = null;
        workers = null;
        runningTasks = null;
        // Ids restart, so the next submit returns 1 again.
        downloadId = 0;
    }

    /**
     * After this the next getInstance() builds a new manager, which starts its own handler thread;
     * the dropped manager's handler thread ends once its queued messages are handled.
     */
    public static void clearInstance() {
        if (instance != null) {
            instance.handler.getLooper().quitSafely();
        }
        instance = null;
    }

    /**
     * All cancels run in order on this one thread, apart from the workers.
     */
    private void startHandlerThread() {
        HandlerThread handlerThread = new HandlerThread("SimpleResDownloadManager");
        handlerThread.start();
        Looper workLooper = handlerThread.getLooper();
        handler = new Handler(workLooper) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_CANCEL:
                        cancel(msg.arg1);
                        break;
                }
            }
        };
    }

    private void incrementId() {
        downloadId++;
    }

    private int getCurrentId() {
        return downloadId;
    }

    /**
     * Drops workers whose thread has ended, so their slot counts as free for
     * startWorkerIfNeeded().
     */
    private void removeDeadWorkers() {
        for (Iterator<Worker> it = workers.iterator(); it.hasNext(); ) {
            Worker worker = it.next();
            if (!worker.thread.isAlive()) {
                Logger.debug(TAG, "checkWorker isAlive FALSE");
                it.remove();
            }
        }
        workerCount.set(workers.size());
    }

    private boolean startWorkerIfNeeded() {
        boolean newWorker = false;
        if (workerCount.get() < maxWorkers) {
            Worker worker = new Worker();
            workers.add(worker);
            workerCount.set(workers.size());
            worker.thread.start();
            newWorker = true;
        }
        return newWorker;
    }

    public static class DownloadTask {
        public String url;
        public String localPath;
        public DownloadListener listener;
        public int taskId;
        public String md5;

        /**
         * md5 is not compared; url, localPath and listener must be non-null here.
         * workQueue.remove() in cancel() finds the queued entry through this method.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof DownloadTask) {
                DownloadTask other = (DownloadTask) obj;
                return taskId == other.taskId && url.equals(other.url)
                        && localPath.equals(other.localPath)
                        && listener.equals(other.listener);
            }
            return false;
        }

        /**
         * Uses url only, which fits equals(), since equal tasks have equal urls.
         */
        @Override
        public int hashCode() {
            return url.hashCode();
        }
    }

    /**
     * The offer runs under the same monitor the workers wait on, so notifyAll() wakes them;
     * offer() returns false at once when the queue is full.
     */
    private boolean enqueue(DownloadTask task) {
        synchronized (workQueue) {
            boolean offer = workQueue.offer(task);
            workQueue.notifyAll();
            return offer;
        }
    }

    /**
     * Takes the counter as it stands, so incrementId() must come first.
     */
    private void assignId(DownloadTask task) {
        task.taskId = downloadId;
        pendingTasks.put(downloadId, task);
    }

    /**
     * Returns false for a task that was only queued, even though it was removed from the queue.
     */
    private boolean cancel(int downloadId) {
        Logger.debug(TAG, "cancel mWorkQueue " + workQueue.size());
        // A task still waiting in the queue is removed there, so a worker never picks it up; the
        // lookup takes the id out of pendingTasks, as the task ends here either way.
        DownloadTask originalTask = pendingTasks.remove(downloadId);
        if (originalTask != null) {
            workQueue.remove(originalTask);
        }

        if (!runningTasks.containsKey(downloadId)) {
            Logger.debug(TAG, "cancel no task ");
            return false;
        }
        Task runinngTask = runningTasks.get(downloadId);
        Logger.debug(TAG, "cancel task " + runinngTask);
        // A worker can remove the entry between containsKey() and get(), so null is checked again.
        if (runinngTask == null) {
            return false;
        }
        runinngTask.cancel();
        return true;
    }

    /**
     * run() reports true only on a finished, verified download; cancel() is called from the
     * handler thread while run() is on a worker.
     */
    interface Task {
        boolean run();
        void cancel();
    }

    /**
     * A new instance is built for each task a worker takes, so its state never carries over.
     */
    private static final class HttpTask implements Task {
        private DownloadTask task;
        /**
         * Atomic because the handler thread sets it while the worker reads it.
         */
        private AtomicBoolean cancelled;
        private boolean completed = false;
        private boolean closed = false;
        private HttpURLConnection connection;
        FileOutputStream fileOutputStream;
        BufferedOutputStream outputStream = null;
        BufferedInputStream inputStream = null;
        /**
         * Content length from the response, or -1 when unknown.
         */
        private int totalSize;
        private int downloadedBytes;
        /**
         * Bytes between progress reports; pendingBytes counts those since the last one.
         */
        private int notifyThreshold;
        private int pendingBytes;

        HttpTask(DownloadTask task) {
            this.task = task;
            cancelled = new AtomicBoolean(false);
        }

        @Override
        public void cancel() {
            cancelled.set(true);
            closeStreams();
        }

        @Override
        public boolean run() {
            Logger.debug(TAG, "TaskImpl work mDownloadUrl=" + task.url + " mLocalPath="
                    + task.localPath);
            if (cancelled.get()) {
                return false;
            }
            try {
                File localFile = new File(task.localPath);
                File parentFile = localFile.getParentFile();
                // A directory that can't be made ends the run with false and no listener call.
                if (parentFile != null && !parentFile.exists() && !parentFile.mkdirs()) {
                    return false;
                }
                /**
                 * 打开文件输出流
                 */
                fileOutputStream = new FileOutputStream(task.localPath);
                /**
                 * 建立连接
                 */
                URL urlObj = new URL(task.url);
                Logger.debug(TAG, "TaskImpl openConnection");
                connection = (HttpURLConnection) urlObj.openConnection();
                connection.setConnectTimeout(CONNECT_TIMEOUT);
                connection.setReadTimeout(READ_TIMEOUT);
                // Asks for an uncompressed body, so the content length counts the bytes that are
                // read.
                connection.setRequestProperty("Accept-Encoding", "identity");
                connection.connect();
                Logger.debug(TAG, "TaskImpl getInputStream");
                /**
                 * 获得输入流
                 */
                inputStream = new BufferedInputStream(connection.getInputStream(),
                        BUFFER_SIZE);
                outputStream = new BufferedOutputStream(fileOutputStream, BUFFER_SIZE);
                byte[] buffer = new byte[BUFFER_SIZE];
                int length;
                totalSize = connection.getContentLength();
                // report progress about every 10% of the content length
                notifyThreshold = (totalSize / 100) * 10;
                Logger.debug(TAG, "TaskImpl read");
                while ((length = inputStream.read(buffer, 0, BUFFER_SIZE)) != -1) {
                    // The cancel check runs after each read, so a cancel stops writing at the next
                    // buffer, and run() then returns false without reporting success.
                    if (cancelled.get()) {
                        break;
                    }
                    outputStream.write(buffer, 0, length);
                    reportProgress(length);
                }
                // Flushing before the hash makes the file on disk hold every byte read.
                outputStream.flush();
                if (cancelled.get()) {
                    return false;
                }

                // With no md5 given, any finished transfer counts as complete; with one, a
                // mismatch or a null hash is a failure: status 1 and the file removed.
                if (!TextUtils.isEmpty(task.md5)) {
                    File file = new File(task.localPath);
                    String fileMd5 = Md5Utils.fileMd5(file);
                    Logger.debug(TAG, "TaskImpl fileMd5=" + fileMd5);
                    // Compared with equals(), so task.md5 must be in the same form
                    // Md5Utils.fileMd5() returns.
                    if (fileMd5 != null && fileMd5.equals(task.md5)) {
                        completed = true;
                    } else {
                        reportFailure();
                        return false;
                    }
                } else {
                    completed = true;
                }
                // Success is reported in the finally block, after the streams are closed.
                return true;
            } catch (IOException e) {
                reportFailure();
                Logger.error(TAG, "Error in TaskImpl work - " + e);
            } catch (RuntimeException e) {
                reportFailure();
                Logger.error(TAG, "Error in TaskImpl work RuntimeException- " + e);
            } finally {
                // A cancel() may have come before the streams were opened, with nothing to close
                // then, so the flag is cleared and all that is open here is closed either way.
                closed = false;
                closeStreams();
                if (completed) {
                    reportSuccess();
                }
            }
            return false;
        }

        /**
         * Each close has its own try, so one failing close still lets the others run.
         */
        private void closeStreams() {
            // The closed flag keeps a cancel() on the handler thread that comes after run() has
            // closed everything from closing again.
            if (!closed) {
                closed = true;
            } else {
                return;
            }
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


        private void reportProgress(int length) {
            downloadedBytes += length;
            pendingBytes += length;
            // With no content length (-1) there is no percent to give, so nothing is reported.
            if (totalSize > 0 && pendingBytes >= notifyThreshold) {
                // In-progress reports carry STATUS_SUCCESS; only reportFailure() uses
                // STATUS_FAILED.
                DownloadProgress progress = new DownloadProgress();
                progress.downloadId = task.taskId;
                progress.path = task.localPath;
                // Percent is computed on the running total, not on the chunk: 2500 bytes of 5000
                // gives 2500 * 100 / 5000 = 50; the product is taken in long, as it passes the int
                // range for files above about 21 MB.
                progress.percent = (int) (downloadedBytes * 100L / totalSize);
                progress.status = STATUS_SUCCESS;
                // The count restarts, so the next report waits for another threshold's worth of
                // bytes.
                pendingBytes = 0;
                task.listener.onProgress(progress);
            }
        }

        /**
         * The listener gets only the path, not the id.
         */
        private void reportSuccess() {
            DownloadListener listener = task.listener;
            listener.onComplete(task.localPath);
        }

        /**
         * The failure report sets only status, leaving percent and downloadId at 0 and path null.
         */
        private void reportFailure() {
            DownloadProgress progress = new DownloadProgress();
            progress.status = STATUS_FAILED;
            task.listener.onProgress(progress);
            if (task.localPath != null) {
                File file = new File(task.localPath);
                if (file.exists()) {
                    file.delete();
                }
            }
        }


    }

    /**
     * An inner class, so it shares the manager's queue and maps.
     */
    private final class Worker implements Runnable {
        Thread thread;
        AtomicBoolean stopped;

        Worker() {
            thread = new Thread(this);
            stopped = new AtomicBoolean(false);
        }

        @Override
        public void run() {
            Logger.debug(TAG, "Worker run");
            while (!stopped.get()) {
                synchronized (workQueue) {
                    // Waits only on an empty queue; with several workers all woken, those whose
                    // poll() returns null loop back and wait again.
                    if (workQueue.isEmpty()) {
                        Logger.debug(TAG, "Worker isEmpty");
                        try {
                            // The interrupt from destroy() lands here; the stop flag is checked at
                            // the top of the loop.
                            workQueue.wait();
                        } catch (InterruptedException e) {
                            Logger.debug(TAG, "Worker InterruptedException");
                        }
                    }
                }
                // Polled outside the monitor; ArrayBlockingQueue is thread-safe on its own.
                DownloadTask task = workQueue.poll();
                if (task != null) {
                    Task runningTask = new HttpTask(task);
                    // The task is listed as running for the length of run(), which is the window
                    // in which cancel() can reach it by id.
                    runningTasks.put(task.taskId, runningTask);
                    runningTask.run();
                    runningTasks.remove(task.taskId);
                    // Once done the id leaves pendingTasks, as it also does on cancel or a failed
                    // enqueue.
                    pendingTasks.remove(task.taskId);
                }
            }
            Logger.debug(TAG, "Worker isInterrupted");
        }

        /**
         * Sets the flag only; a worker blocked in wait() also needs an interrupt or notify.
         */
        void stop() {
            stopped.set(true);
        }
    }

    /**
     * Both methods are called on the worker thread running the task.
     */
    public static interface DownloadListener {
        void onProgress(DownloadProgress progress);
        void onComplete(String path);
    }

    public static class DownloadProgress {
        public int percent;
        public int status;
        public int downloadId;
        public String path;
        public String url;

        @Override
        public String toString() {
            // path and url are not included.
            return "mDownloadId " + downloadId + " mPercent=" + percent + " mStatus=" + status;
        }
    }
}
