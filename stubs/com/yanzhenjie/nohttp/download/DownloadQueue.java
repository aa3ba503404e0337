// Stand-in for NoHttp's download queue (com.yanzhenjie.nohttp.download.DownloadQueue): the pay
// library only creates it and downloads nothing.
package com.yanzhenjie.nohttp.download;

public class DownloadQueue {
    /** Nothing runs here to stop. */
    public void stop() {
    }
}
