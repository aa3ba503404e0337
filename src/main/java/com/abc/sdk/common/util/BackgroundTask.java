package com.abc.sdk.common.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs doInBackground on a worker thread and hands its result to onPostExecute on the UI thread.
 * cancel() marks the task and runs onCancelled on the UI thread, but the worker is not stopped:
 * its result is still delivered afterwards, so subclasses check isCanceled() themselves.
 */
public abstract class BackgroundTask<T> {

    private volatile boolean canceled = false;

    protected abstract T doInBackground();

    /**
     * The activity whose UI thread receives the results; null posts them to the main looper.
     */
    public abstract Activity getOwnerActivity();

    protected void onPostExecute(T result) {
    }

    protected void onCancelled() {
    }

    public void execute() {
        new Thread(() -> {
            final T result = doInBackground();
            runOnUiThread(() -> onPostExecute(result));
        }).start();
    }

    /**
     * Returns false when the task was already cancelled.
     */
    public boolean cancel(boolean mayInterruptIfRunning) {
        if (canceled) {
            return false;
        }
        canceled = true;
        runOnUiThread(this::onCancelled);
        return true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    private void runOnUiThread(Runnable r) {
        Activity owner = getOwnerActivity();
        if (owner != null) {
            owner.runOnUiThread(r);
        } else if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
