/*
 * Runs one unit of work on a pooled background thread and delivers its start, progress and result
 * callbacks on the main thread. executeOnExecutor marks the task RUNNING and fires onPreExecute,
 * either directly or through sHandler. It then hands mFuture, which wraps mWorker, to an executor.
 * The worker calls doInBackground and posts the result as a message, and sHandler turns that
 * message into finish. SERIAL_EXECUTOR and FIFO_EXECUTOR each feed THREAD_POOL_EXECUTOR one
 * wrapped runnable at a time, and each instance may be executed only once.
 */
package com.netease.loginapi.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressWarnings("unused")
public abstract class BackgroundTask<Params, Progress, Result> {
    private static final String LOG_TAG = "AsyncTask";
    private static final int CORE_POOL_SIZE = 3;
    private static final int MAXIMUM_POOL_SIZE = 128;
    private static final int KEEP_ALIVE = 1;
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        // One counter for the whole pool, so thread names are numbered 1, 2, 3 and so on across
        // every thread the factory creates.
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "URS_AsyncTask #" + threadNumber.getAndIncrement());
        }
    };
    /**
     * Holds at most 10 waiting runnables. Once the 3 core threads are busy, submissions wait here,
     * and only when it is full does the pool grow toward 128 threads. Beyond that,
     * ThreadPoolExecutor's default policy rejects the submission with RejectedExecutionException.
     */
    private static final BlockingQueue<Runnable> sPoolWorkQueue =
            new LinkedBlockingQueue<Runnable>(10);
    public static final ExecutorService THREAD_POOL_EXECUTOR
            = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
                                     TimeUnit.SECONDS,
                                     sPoolWorkQueue, sThreadFactory);
    public static final FifoExecutor FIFO_EXECUTOR = new FifoExecutor();
    public static final Executor SERIAL_EXECUTOR = new SerialExecutor();

    private static final int MESSAGE_POST_RESULT = 0x1;
    private static final int MESSAGE_POST_PROGRESS = 0x2;
    private static final int MESSAGE_PRE_EXECUTE = 0x4;

    /**
     * Bound to the main looper, so finish, onProgressUpdate and onPreExecute run on the main
     * thread whichever thread sent the message. msg.obj must be a TaskMessage.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper(),new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            TaskMessage<?> result = (TaskMessage<?>) msg.obj;
            switch (msg.what) {
                case MESSAGE_POST_RESULT:
                    // There is only one result
                    result.task.finish(result.data[0]);
                    break;
                case MESSAGE_POST_PROGRESS:
                    // data is the Progress array passed to publishProgress.
                    result.task.onProgressUpdate(result.data);
                    break;
                case MESSAGE_PRE_EXECUTE:
                    // Only sent when executeOnExecutor is called off the main thread.
                    result.task.onPreExecute();
                    break;
            }
            return true;
        }
    });

    
    /**
     * Used by both execute(Params...) and the static execute(Runnable). It is volatile so a change
     * made by setDefaultExecutor on one thread is seen by later calls on other threads.
     */
    private static volatile Executor sDefaultExecutor = SERIAL_EXECUTOR;

    private volatile Status mStatus = Status.PENDING;

    /**
     * Set once the worker starts, so that mFuture.done() posts a null result only for a task that
     * never reached doInBackground.
     */
    private final AtomicBoolean mTaskInvoked = new AtomicBoolean();

    private final WorkerCallable<Params, Result> mWorker = new WorkerCallable<Params, Result>() {
       
        public Result call() throws Exception {
            mTaskInvoked.set(true);
            // Pool threads are reused, so the thread keeps this lowered priority for later
            // runnables it runs.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            // postResult returns its argument, so the future's value is the same object that was
            // posted to the main thread.
            return postResult(doInBackground(params));
        }
    };

    private final TaskFuture<Result> mFuture = new TaskFuture<Result>(mWorker) {

        // Called once the future completes, whether normally, by an exception or by cancel, so
        // get() here does not block.
        protected void done() {
            try {
                Result result = get();
                // After a normal run mTaskInvoked is already true, so this does nothing; the
                // worker has posted the result itself.
                postResultIfNotInvoked(result);
            } catch (InterruptedException e) {
                Log.w(LOG_TAG, e);
            } catch (ExecutionException e) {
                // A failure in doInBackground is rethrown unchecked on the thread that completed
                // the future, and no result message is posted.
                throw new RuntimeException("An error occured while executing doInBackground()",
                        e.getCause());
            } catch (CancellationException e) {
                // If the task was cancelled before it started, this posts null so
                // onCancelled(null) runs on the main thread. If it was cancelled mid-run, the flag
                // is set and the worker's own postResult, if reached, leads finish to
                // onCancelled(result).
                postResultIfNotInvoked(null);
            } catch (Throwable t) {
                throw new RuntimeException("An error occured while executing "
                        + "doInBackground()", t);
            }
        }

    };

    /**
     * Carries the task and its payload through Message.obj. data holds the single result for
     * MESSAGE_POST_RESULT, the progress values for MESSAGE_POST_PROGRESS, and a placeholder for
     * MESSAGE_PRE_EXECUTE.
     */
    static class TaskMessage<Data> {
        final BackgroundTask task;
        final Data[] data;

        TaskMessage(BackgroundTask task, Data... data) {
            this.task = task;
            this.data = data;
        }
    }

    public static void setDefaultExecutor(Executor exec) {
        sDefaultExecutor = exec;
    }

    /**
     * Drops tasks still waiting in the serial queue and in the pool queue. They never run and none
     * of their callbacks fire. An executor whose current task is dropped schedules its next one.
     */
    public static void clearQueue() {
        // The cast holds because SERIAL_EXECUTOR is constructed as a SerialExecutor.
        SerialExecutor serial = (SerialExecutor) SERIAL_EXECUTOR;
        synchronized (serial) {
            serial.queue.clear();
            // If current is still waiting in the pool queue, removing it means its finally block
            // never calls scheduleNext. The chain is therefore restarted here; with the deque just
            // cleared, scheduleNext resets current to null, so the next execute starts a fresh
            // chain.
            if (sPoolWorkQueue.remove(serial.current)) {
                serial.scheduleNext();
            }
        }
        synchronized (FIFO_EXECUTOR) {
            if (sPoolWorkQueue.remove(FIFO_EXECUTOR.current)) {
                FIFO_EXECUTOR.scheduleNext();
            }
        }
        // Drops every other waiting runnable, including ones submitted to THREAD_POOL_EXECUTOR
        // directly. Runnables already running are not touched.
        sPoolWorkQueue.clear();
    }

    /**
     * Runs a plain Runnable on the default executor, with none of the task callbacks.
     */
    public static void execute(Runnable task){
        sDefaultExecutor.execute(task);
    }

	/**
	 * Calling this static method forces class initialization, which creates sHandler and the
	 * executors.
	 */
	public static void init()
	{
		sHandler.getLooper();
	}
    public BackgroundTask() {
        // Links the future back to this task so FifoExecutor can cancel the owner when it drops a
        // queued future.
        mFuture.setOwner(this);
    }

 
    public enum Status {

        PENDING,

        RUNNING,

        FINISHED,
    }

    /**
     * Runs on a pool thread. Its return value reaches onPostExecute, or onCancelled(result) if the
     * task was cancelled meanwhile.
     */
    public abstract Result doInBackground(Params... params);

    public void onPreExecute() {
    }

    public void onPostExecute(Result result) {
    }

    protected void onProgressUpdate(Progress... values) {
    }


    public void onCancelled() {
    }

    @SuppressWarnings({"UnusedDeclaration"})
    protected void onCancelled(Result result) {
        onCancelled();
    }

    public final boolean isCancelled() {
        return mFuture.isCancelled();
    }


    /**
     * Once this returns true, finish calls onCancelled instead of onPostExecute. A future
     * cancelled before it runs still passes through the executor, but FutureTask.run then does
     * nothing, and the serial wrapper still schedules the next task.
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        return mFuture.cancel(mayInterruptIfRunning);
    }


    /**
     * Blocks the caller until doInBackground finishes, and throws CancellationException if the
     * task was cancelled.
     */
    public final Result get() throws InterruptedException, ExecutionException {
        return mFuture.get();
    }


    public final Result get(long timeout, TimeUnit unit) throws InterruptedException,
            ExecutionException, TimeoutException {
        return mFuture.get(timeout, unit);
    }

  
    public final BackgroundTask<Params, Progress, Result> execute(Params... params) {
        return executeOnExecutor(sDefaultExecutor, params);
    }

  
    public final BackgroundTask<Params, Progress, Result> executeOnExecutor(Executor exec,
            Params... params) {

        if (mStatus != Status.PENDING) {
            switch (mStatus) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task has already been executed "
                            + "(a task can be executed only once)");
                default:
                    break;
            }
        }

        // Setting RUNNING before any other step makes a second execute call on this instance
        // throw.
        mStatus = Status.RUNNING;
		// On the main thread onPreExecute runs synchronously before the work is submitted. From
		// any other thread it is posted, so it may run after doInBackground has begun, though
		// still before progress and result messages sent later to the same handler.
		if(Thread.currentThread().getId()
				== sHandler.getLooper().getThread().getId())
		{
			onPreExecute();
		}
		else
		{
			sHandler.obtainMessage(MESSAGE_PRE_EXECUTE,
					new TaskMessage<Integer>(this, 0)).sendToTarget();
		}
        // params must be set before the future is submitted, because the worker reads them when it
        // runs.
        mWorker.params = params;
        exec.execute(mFuture);

        return this;
    }

 
    protected final void publishProgress(Progress... values) {
        // Progress published after cancel is dropped; values that pass are delivered in order on
        // the main thread.
        if (!isCancelled()) {
            sHandler.obtainMessage(MESSAGE_POST_PROGRESS,
                    new TaskMessage<Progress>(this, values)).sendToTarget();
        }
    }

    /**
     * Runs on the main thread. The status becomes FINISHED only after the callback returns.
     */
    private void finish(Result result) {
        if (isCancelled()) {
            onCancelled(result);
        } else {
            onPostExecute(result);
        }
        mStatus = Status.FINISHED;
    }

    private Result postResult(Result result) {
        @SuppressWarnings("unchecked")
        Message message = sHandler.obtainMessage(MESSAGE_POST_RESULT,
                new TaskMessage<Result>(this, result));
        message.sendToTarget();
        return result;
    }

    private void postResultIfNotInvoked(Result result) {
        if (!mTaskInvoked.get()) {
            postResult(result);
        }
    }

    public final Status getStatus() {
        return mStatus;
    }

    /**
     * A FutureTask that can carry its BackgroundTask, so an executor holding only the runnable can
     * reach the task.
     */
    public static class TaskFuture<T> extends FutureTask<T> {
        private BackgroundTask owner;

        public TaskFuture(Callable<T> tCallable) {
            super(tCallable);
        }

        public TaskFuture(Runnable runnable, T result) {
            super(runnable, result);
        }

        public BackgroundTask getOwner() {
            return owner;
        }

        public void setOwner(BackgroundTask owner) {
            this.owner = owner;
        }
    }

    /**
     * Wraps each runnable so that its finally block schedules the next one, even when the runnable
     * throws. At most one wrapper is in the pool at a time, in arrival order, and current is
     * non-null while that wrapper is outstanding.
     */
    static class SerialExecutor implements Executor {
        final ArrayDeque<Runnable> queue = new ArrayDeque<Runnable>();
        Runnable current;

        private SerialExecutor() {
        }

        public synchronized void execute(final Runnable runnable) {
            queue.offer(new Runnable() {
                public void run() {
                    try {
                        runnable.run();
                    } finally {
                        scheduleNext();
                    }
                }
            });
            // Starts the chain only when nothing is outstanding; otherwise the running wrapper
            // picks this task up later.
            if (current == null) {
                scheduleNext();
            }
        }

        protected synchronized void scheduleNext() {
            // An empty deque leaves current null, which lets the next execute restart the chain.
            if ((current = queue.poll()) != null) {
                THREAD_POOL_EXECUTOR.execute(current);
            }
        }
    }

    /**
     * offer adds at the tail and pollLast takes from the tail, so the most recently queued task
     * runs next. For example, with A, B and C queued while X runs, the order after X is C, B, A.
     * At most MAX_ACTIVE wrappers are submitted per scheduleNext call.
     */
    public static class FifoExecutor implements Executor {
        private static final int MAX_ACTIVE = 1;
        private static final int MAX_QUEUED = 48;
        final ArrayDeque<Runnable> queue = new ArrayDeque<Runnable>();
        Runnable current;

        public synchronized void execute(final Runnable runnable) {
            // Once 49 tasks are waiting, the oldest is removed before the new one is added. If it
            // wraps a TaskFuture, its owner is cancelled, and its onCancelled() runs on the main
            // thread. Any other runnable goes back to the head.
            if (queue.size() > MAX_QUEUED) {
                // The cast holds because execute wraps every entry in a QueuedTask.
                QueuedTask t = (QueuedTask)queue.remove();
                Runnable r = t.getRunnable();
                if (r instanceof TaskFuture) {
                    ((TaskFuture)r).getOwner().cancel(false);
                } else {
                    queue.addFirst(t);
                }
            }
            queue.offer(new QueuedTask(runnable) {
                public void run() {
                    try {
                        runnable.run();
                    } finally {
                        scheduleNext();
                    }
                }
            });
            if (current == null) {
                scheduleNext();
            }
        }

        protected synchronized void scheduleNext() {
            int i = 0;
            // With MAX_ACTIVE at 1 this loop submits at most one wrapper.
            while (i++ < MAX_ACTIVE && (current = queue.pollLast()) != null) {
               THREAD_POOL_EXECUTOR.execute(current);
            }
        }

        public synchronized void clearTasks() {
            // Drops only waiting wrappers; current, if running, still schedules the next entry
            // when it ends.
            queue.clear();
        }

        /**
         * Exposes the wrapped runnable so the overflow check in execute can tell a TaskFuture from
         * other runnables.
         */
        abstract class QueuedTask implements Runnable {
            public Runnable runnable;

            public QueuedTask(Runnable r) {
                runnable = r;
            }

            public Runnable getRunnable() {
                return runnable;
            }
        }
    }

    abstract static class WorkerCallable<Params, Result> implements Callable<Result> {
        /**
         * Filled by executeOnExecutor just before the future is submitted.
         */
        Params[] params;

        private WorkerCallable() {
        }
    }

    /**
     * Handles only result and progress messages. Its no-argument Handler constructor binds it to
     * the looper of the thread that creates it.
     */
    static class ResultHandler extends Handler {

        private ResultHandler() {
        }

        @SuppressWarnings({"unchecked"})
        @Override
        public void handleMessage(Message msg) {
            TaskMessage<?> result = (TaskMessage<?>) msg.obj;
            switch (msg.what) {
                case MESSAGE_POST_RESULT:
                    // There is only one result
                    result.task.finish(result.data[0]);
                    break;
                case MESSAGE_POST_PROGRESS:
                    result.task.onProgressUpdate(result.data);
                    break;
            }
        }

    }
}
