/*
 * Downloads resources on a dedicated background thread and hands results back to whichever thread
 * calls execute. fetch queues a task and wakes the worker. The worker processes the queue head,
 * either reading network content into the task's buffer outside the lock or just recording a file
 * URL, then moves it to the ready queue. execute later delivers each ready task to its
 * TransportClient. Both queues and every task status are guarded by this object's monitor, and
 * progress callbacks run on the worker thread.
 */
package com.syrofen.cortonaj3d.core;

import com.syrofen.cortonaj3d.engine.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

public class Transport implements Runnable {
    /**
     * Task states; STATUS_UNKNOWN is what getStatus returns for an id found in neither queue.
     */
    public static final int STATUS_IN_WAITING = 0;
    public static final int STATUS_IN_PROGRESS = 1;
    public static final int STATUS_COMPLETED = 2;
    public static final int STATUS_CANCELLED = 3;
    public static final int STATUS_ERROR = 4;
    public static final int STATUS_FILENOTFOUND = 5;
    public static final int STATUS_UNKNOWN = 100;

    private int m_nextId = 0;

    private Thread thread;

    /**
     * Tasks waiting or being processed, head first; the head stays here while it downloads.
     */
    private final Queue<Task> m_tasks = new LinkedList<Task>();
    /**
     * Finished, failed or cancelled tasks awaiting delivery by execute.
     */
    private final Queue<Task> m_readyTasks = new LinkedList<Task>();
    private Proxy m_proxy;

    /**
     * Parses a URL; if that fails, treats the string as a local path and builds a file URL,
     * rethrowing the first parse error if the path cannot be converted either.
     */
    public static URL toUrl(String pathOrUrl) throws MalformedURLException {
        URL url;
        try {
            url = new URL(pathOrUrl);
        } catch (MalformedURLException ex) {
            File file = new File(pathOrUrl);
            try {
                url = file.toURI().toURL();
            } catch (MalformedURLException ex1) {
                throw ex;
            }
        }

        return url;
    }
    
    /**
     * Resolves relative against baseUrl. An absent base, a relative path starting with two
     * backslashes, or a failed resolution falls back to toUrl(relative) alone.
     */
    public static URL combineUrls(String baseUrl, String relative) throws MalformedURLException {
        if (baseUrl == null || baseUrl.isEmpty()) {
            return toUrl(relative);
        }
        
        if (relative.startsWith("\\\\")) {
            return toUrl(relative);
        }

        URL base = toUrl(baseUrl);
        try {
            return new URL(base, relative);
        } catch (MalformedURLException e) {
            return toUrl(relative);
        }
    }
    
    /**
     * Starts the worker thread at once, so fetch can be called right after construction.
     */
    Transport() {
        m_nextId = 0;

        thread = new Thread(this, "Transport");
        thread.start();
    }

    /**
     * Ids start at 1 and grow by one per call; the returned id identifies the task in cancel,
     * getStatus and the client callbacks.
     */
    public final int fetch(String url, TransportClient client) {
        Task dt = new Task(url, client, ++m_nextId);

        synchronized (this) {
            m_tasks.add(dt);
            notify();
        }
        return m_nextId;
    }

    /**
     * Searches only pending tasks. A queued task that is not the head is removed and sent straight
     * to the ready queue. The head is only marked, so the worker stops reading it and
     * moveTaskToReady keeps the cancelled status.
     */
    public final synchronized boolean cancel(int taskId) {
        ArrayList<Task> v;

        v = new ArrayList<Task>(m_tasks);
        for (int i=0; i < v.size(); i++) {
            Task task = v.get(i);

            if (taskId == task.getId()) {
                task.m_status = STATUS_CANCELLED;
                Log.info("File loading was cancelled.");

                if (i != 0) {
                    ArrayList<Task> temp = new ArrayList<Task>(m_tasks);
                    temp.remove(i);
                    m_tasks.clear();
                    m_tasks.addAll(temp);

                    m_readyTasks.add(task);
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Looks in the pending queue, then the ready queue; an already delivered or unknown id gives
     * STATUS_UNKNOWN.
     */
    public final synchronized int getStatus(int taskId) {
        int status = STATUS_UNKNOWN;
        ArrayList<Task> v;

        v = new ArrayList<Task>(m_tasks);
        for (int i=0; i < v.size(); i++) {
            Task task = v.get(i);

            if (taskId == task.getId()) {
                status = task.m_status;
                break;
            }
        }

        if (status != STATUS_UNKNOWN) {
            return status;
        }

        v = new ArrayList<Task>(m_readyTasks);
        for (int i=0; i < v.size(); i++) {
            Task task = v.get(i);

            if (taskId == task.getId()) {
                status = task.m_status;
                break;
            }
        }

        return status;
    }

    /**
     * Delivers finished tasks in completion order, calling the client callbacks while holding the
     * monitor.
     */
    public final synchronized void execute() {
        while (! m_readyTasks.isEmpty()) {
            Task task = m_readyTasks.poll();
            task.complete();
        }
    }

    public final void setProxy(Proxy proxy) {
        m_proxy = proxy;
    }

    
    //////////////////////////////////////////////////////
    // Runnable implementation.
    //////////////////////////////////////////////////////
    
    public void run() {
        // An interrupt ends the loop at the next wait; shutdown relies on this to stop the thread.
        while (true) {
            Task task;
            synchronized (this) {
                while (m_tasks.isEmpty()) {
                    try {
                        wait();
                    }
                    catch (InterruptedException ex) {
                        return;
                    }
                }

                // peek rather than poll keeps the task visible to cancel and getStatus during the
                // download; moveTaskToReady removes it later.
                task = m_tasks.peek();

                // A task cancelled before its turn is delivered without being fetched.
                if (task.m_status == STATUS_CANCELLED) {
                    m_readyTasks.add(task);
                    m_tasks.poll();
                    task = null;
                }
                else {
                    task.m_status = STATUS_IN_PROGRESS;
                }
            }
            
            if (task != null) {
                InputStream in = null;
                int status = STATUS_COMPLETED;

                try {
                    URL url = toUrl(task.getURL());
                    // Only non-file URLs are read here; file URLs are opened at delivery time in
                    // Task.complete.
                    if (! "file".equals(url.getProtocol())) {
                        URLConnection conn;
                        Proxy proxy = m_proxy;
                        if (proxy != null) {
                            conn = url.openConnection(proxy);
                        } else {
                            conn = url.openConnection();
                        }
                        
                        // Content length is -1 when unknown, and progress then stays 0 until
                        // completion.
                        task.setSizeToLoad(conn.getContentLength());
                        in = conn.getInputStream();

                        byte[] buffer = new byte[1024];
                        int bytesRead;

                        if (task.m_status != STATUS_CANCELLED)
                            Log.info("File loading begins.");

                        // Cancellation is checked after each read of up to 1024 bytes, so a
                        // cancelled download stops at the next chunk.
                        while ((bytesRead = in.read(buffer)) != -1) {
                            if (task.m_status == STATUS_CANCELLED) break;

                            task.appendData(buffer, bytesRead);
                        }

                        if (task.m_status != STATUS_CANCELLED)
                            Log.info("File loading ends.");
                    }
                    else {
                        task.setLocalFileUrl(url);
                    }
                }
                catch (Exception e) {
                    // FileNotFoundException gets its own status; every other failure, including a
                    // malformed URL, becomes STATUS_ERROR.
                    status = STATUS_ERROR;

                    if (FileNotFoundException.class.isInstance(e)) {
                        status = STATUS_FILENOTFOUND;
                    }

                    Log.debug("An error occured during the resource downloading", e);
                }
                finally {
                    closeInputStream(in);
                }
                
                moveTaskToReady(status);
            }
        }
    }

    /**
     * Removes the queue head, which is the task the worker just processed, since only the worker
     * removes the head. A cancelled task keeps its cancelled status.
     */
    private synchronized void moveTaskToReady(int status) {
        if (m_tasks.isEmpty()) return;
        Task task = m_tasks.poll();

        if (task.m_status != STATUS_CANCELLED) {
            task.m_status = status;
            
            switch (status) {
            case STATUS_ERROR:
                Log.warn("File loading failed.");
                break;
                
            case STATUS_FILENOTFOUND:
                Log.warn("File was not found.");
                break;
            }
        }
        
        m_readyTasks.add(task);
    }

    /**
     * Marks every pending task cancelled so a running download stops, then interrupts the worker
     * so its wait ends.
     */
    public void shutdown() {
        synchronized (this) {
            for (Task t : m_tasks)
                t.m_status = STATUS_CANCELLED;
        }
        
        thread.interrupt();
    }

    
    /**
     * One request with its buffer, status and progress; data is written by the worker and read in
     * complete on the execute thread.
     */
    private static final class Task {
        private String m_url;
        private TransportClient m_client;
        private long m_id;
        private byte[] m_data;
        private int m_dataSize;
        private int m_status;
        private URL m_localFileUrl;
        /**
         * -1 until the content length is known; a value of 0 or less disables percentage progress.
         */
        private int m_bytesToLoad = -1;

        Task(String url, TransportClient client, long id) {
            m_client = client;
            m_url = url;
            m_id = id;

            m_status = STATUS_IN_WAITING;
        }

        void setSizeToLoad(int bytesToLoad) {
            m_bytesToLoad = bytesToLoad;
        }
        
        long getId() {
            return m_id;
        }

        String getURL() {
            return m_url;
        }

        /**
         * Integer percentage; 512 of 2048 bytes gives 25.
         */
        int getProgress() {
            if (m_bytesToLoad > 0)
                return 100 * m_dataSize / m_bytesToLoad;
            else if (m_status == STATUS_COMPLETED)
                return 100;
            else
                return 0;
        }

        /**
         * Grows the buffer by at least half: a first 1024-byte chunk allocates 1024 and then grows
         * to 1536, and the next chunk grows it to 2304. The client is notified only when the
         * integer percentage rises.
         */
        void appendData(byte[] chunk, int chunkSize) {
            final int oldProgress = getProgress();
            
            if (m_data == null) {
                m_data = new byte[chunkSize];
            }
            if (m_dataSize + chunkSize >= m_data.length) {
                int newSize = Math.max(3 * m_data.length / 2, m_dataSize + chunkSize);
                byte[] data = new byte[newSize];

                System.arraycopy(m_data, 0, data, 0, m_dataSize);
                m_data = data;
            }
            
            System.arraycopy(chunk, 0, m_data, m_dataSize, chunkSize);
            m_dataSize += chunkSize;
            
            int newProgress = getProgress();
            if (newProgress > oldProgress) {
                m_client.onLoadingStatusChanged(m_id, m_status, newProgress);
            }
        }

        /**
         * Opens a file URL now, or wraps the downloaded bytes. With no bytes read the stream is
         * null; a file that fails to open also gives null and sets the status. The stream is
         * closed once the callback returns, so the client must read it inside onLoadCompleted.
         */
        void complete() {
            InputStream stream = null;
            
            if (m_localFileUrl != null) {
                try {
                    stream = m_localFileUrl.openStream();
                } catch (FileNotFoundException e404) {
                    m_status = STATUS_FILENOTFOUND;
                } catch (Exception e405) {
                    m_status = STATUS_ERROR;
                }
            }
            else {
                stream = m_dataSize > 0 ? new ByteArrayInputStream(m_data, 0, m_dataSize) : null;
            }
            
            try {
                m_client.onLoadCompleted(m_id, m_status, m_url, stream);
            }
            finally {
                closeInputStream(stream);
            }
        }

        private void setLocalFileUrl(URL url) {
            m_localFileUrl = url;
        }
    }
    
    /**
     * Ignores null and logs close failures rather than throwing.
     */
    private static void closeInputStream(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                Log.debug("Transport has failed to close input stream", e);
            }
        }
    }
}
