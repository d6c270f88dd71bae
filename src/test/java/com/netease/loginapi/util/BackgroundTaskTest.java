/*
 * Exercises the shared executors of BackgroundTask with latches. The FIFO executor's bounded queue
 * must evict the oldest entry on overflow, cancelling it if it is a task, and still run the rest.
 * The serial executor must keep working after clearQueue drops its pending item from the thread
 * pool. await blocks a worker until released, and count marks that a runnable ran.
 */
package com.netease.loginapi.util;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTaskTest {

    /**
     * started counts down before blocking, so the test knows a worker is occupied. An interrupt
     * just ends the wait.
     */
    private static Runnable await(final CountDownLatch started, final CountDownLatch release) {
        return new Runnable() {
            @Override
            public void run() {
                started.countDown();
                try {
                    release.await();
                } catch (InterruptedException ignored) {
                }
            }
        };
    }

    private static Runnable count(final CountDownLatch ran) {
        return new Runnable() {
            @Override
            public void run() {
                ran.countDown();
            }
        };
    }

    @Test
    public void fifoOverflowCancelsTheOldestTaskAndKeepsRunningTheRest() throws Exception {
        CountDownLatch started = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        BackgroundTask.FIFO_EXECUTOR.execute(await(started, release));
        // With the worker blocked, everything submitted next has to queue behind it.
        assertTrue(started.await(2, TimeUnit.SECONDS));
        final boolean[] cancelled = {false};
        BackgroundTask<Void, Void, String> oldest = new BackgroundTask<Void, Void, String>() {
            @Override
            public String doInBackground(Void... params) {
                return "ran";
            }

            @Override
            public void onCancelled() {
                cancelled[0] = true;
            }
        };
        oldest.executeOnExecutor(BackgroundTask.FIFO_EXECUTOR);
        // ran reaching zero means every counting runnable still executed despite the overflow.
        CountDownLatch ran = new CountDownLatch(51);
        // 49 wait; each further one evicts the oldest: the task, then a plain runnable twice
        for (int i = 0; i < 51; i++) {
            BackgroundTask.FIFO_EXECUTOR.execute(count(ran));
        }
        try {
            // The evicted task never ran, so get fails with CancellationException instead of
            // returning "ran".
            oldest.get(1, TimeUnit.SECONDS);
            fail();
        } catch (CancellationException expected) {
        }
        // onCancelled is delivered through the main looper, so it has to be idled before the flag
        // and the FINISHED status are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cancelled[0]);
        assertEquals(BackgroundTask.Status.FINISHED, oldest.getStatus());
        // Releasing the blocker lets the queued runnables drain.
        release.countDown();
        assertTrue(ran.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void clearQueueWhileTheSerialTaskWaitsForAThreadDoesNotStallTheExecutor() throws Exception {
        // The cast gives access to the pool's size and its queue.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) BackgroundTask.THREAD_POOL_EXECUTOR;
        // At least three blockers, or one per thread the pool already has, keep every worker busy
        // so a new item has to queue.
        int threads = Math.max(3, pool.getPoolSize());
        CountDownLatch started = new CountDownLatch(threads);
        CountDownLatch release = new CountDownLatch(1);
        for (int i = 0; i < threads; i++) {
            pool.execute(await(started, release));
        }
        assertTrue(started.await(2, TimeUnit.SECONDS));
        CountDownLatch dropped = new CountDownLatch(1);
        BackgroundTask.SERIAL_EXECUTOR.execute(count(dropped));
        // The serial executor hands its item to the pool, where it waits as the only queued entry.
        assertEquals(1, pool.getQueue().size());
        BackgroundTask.clearQueue();
        release.countDown();
        CountDownLatch next = new CountDownLatch(1);
        // Had the dropped item stalled the serial executor, this later submission would never run.
        // dropped staying at 1 shows the cleared item never ran.
        BackgroundTask.SERIAL_EXECUTOR.execute(count(next));
        assertTrue(next.await(2, TimeUnit.SECONDS));
        assertEquals(1, dropped.getCount());
    }
}
