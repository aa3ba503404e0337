/*
 * Runs one BackgroundTask whose worker blocks on a latch until the test releases it, and records
 * each callback in a list. This lets the test pin down the order and thread of delivery. The test
 * cancels before or after starting the worker as needed, then releases the latch and pumps the
 * main looper until the result arrives.
 */
package com.abc.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.abc.sdk.common.util.BackgroundTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTaskTest {
    /**
     * JUnit builds a new instance for each test, so the activity, list, latch and task are fresh
     * every time.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new ArrayList<>();
    /**
     * The test counts this down to let `doInBackground` return; until then the worker stays
     * blocked.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * The thread that ran `doInBackground`, compared against the main thread once the result has
     * arrived.
     */
    private Thread worker;

    private final BackgroundTask<String> task = new BackgroundTask<String>() {
        @Override
        protected String doInBackground() {
            worker = Thread.currentThread();
            try {
                release.await();
            } catch (InterruptedException e) {
                // A worker interrupted while waiting would report "interrupted" instead of
                // "result".
                return "interrupted";
            }
            return "result";
        }

        @Override
        public Activity getOwnerActivity() {
            // The task is bound to the test's activity.
            return activity;
        }

        @Override
        protected void onPostExecute(String result) {
            // Fails if the result is delivered anywhere but the main looper's thread.
            assertTrue(Looper.getMainLooper().isCurrentThread());
            events.add(result);
        }

        @Override
        protected void onCancelled() {
            events.add("cancelled");
        }
    };

    private void awaitDelivery() throws InterruptedException {
        // Polls for up to about 5 s. Each pass idles the main looper so that the posted delivery
        // can run. It asserts nothing itself; the caller's list check fails if the result never
        // came.
        for (int i = 0; i < 500 && !events.contains("result"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void deliversResultOnUiThread() throws Exception {
        task.execute();
        release.countDown();
        awaitDelivery();
        assertEquals(List.of("result"), events);
        // The work ran on a thread other than the main thread.
        assertNotSame(Looper.getMainLooper().getThread(), worker);
    }

    @Test
    public void stillDeliversResultAfterCancel() throws Exception {
        task.execute();
        // Cancels while the worker is still blocked on the latch; the call must report success.
        assertTrue(task.cancel(true));
        assertTrue(task.isCanceled());
        release.countDown();
        awaitDelivery();
        // `onCancelled` runs first, at cancel time. The worker still returns "result" after the
        // release, and that result is delivered as well.
        assertEquals(List.of("cancelled", "result"), events);
    }
}
