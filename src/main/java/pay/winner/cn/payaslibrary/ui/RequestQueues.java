/*
 * Lazily creates one shared NoHttp request queue (sized 10) and one download queue, handed out by
 * synchronized static getters. release stops both and clears the fields so that the next call
 * creates new ones.
 */
package pay.winner.cn.payaslibrary.ui;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.rest.RequestQueue;

/**
 * Description: 请求队列
 */
public class RequestQueues {

    /**
     * volatile makes a queue assigned in one thread, or cleared in release, visible to other
     * threads.
     */
    private static volatile RequestQueue requestQueue; // 请求队列。
    private static volatile DownloadQueue downloadQueue; // 下载队列。
    /**
     * 获取请求队列。
     */
    public static synchronized RequestQueue getRequestQueue() {
        // 请求队列初始化一次就可以了。
        if (requestQueue == null) {
            requestQueue = NoHttp.newRequestQueue(10);
        }
        return requestQueue;
    }

    /**
     * 获取下载队列。
     */
    public static synchronized DownloadQueue getDownloadQueue() {
        if (downloadQueue == null) {
            downloadQueue = NoHttp.newDownloadQueue();
        }
        return downloadQueue;
    }

    /**
     * 释放资源。
     */
    public static void release() {
        // Stops the queues' threads; the next getter call creates new queues.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        if (downloadQueue != null) {
            downloadQueue.stop();
        }
        // Nulling after stop makes the next getter call create a fresh queue.
        requestQueue = null;
        downloadQueue = null;
    }
}
