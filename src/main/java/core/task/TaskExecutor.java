/*
 * Provides a process-wide singleton that extends the androidx task executor. It forwards disk IO
 * work, main-thread posting and main-thread checks to a replaceable delegate, which starts as
 * androidx's DefaultTaskExecutor. The static helpers and both static Executor objects look up the
 * singleton on every call, so they use whichever delegate is set at that moment. getInstance
 * creates the instance lazily with double-checked locking.
 */
package core.task;

import java.util.concurrent.Executor;

import androidx.arch.core.executor.DefaultTaskExecutor;

public class TaskExecutor extends androidx.arch.core.executor.TaskExecutor {
    /**
     * volatile lets the unlocked read in getInstance see a fully constructed object.
     */
    public static volatile TaskExecutor instance;
    /**
     * These Executor wrappers give the same routing to APIs that take an Executor instead of
     * calling the static helpers.
     */
    public static final Executor mainThreadExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            // 将任务发到主线程
            runOnMainThread(command);
        }
    };
    public static final Executor diskIoExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            // 将任务添加到磁盘IO线程里
            executeOnDiskIo(command);
        }
    };

    public static Executor getIoExecutor() {
        return diskIoExecutor;
    }
    // 将任务添加到磁盘IO线程里
    public static void executeOnDiskIo(Runnable runnable) {
        TaskExecutor.getInstance().executeOnDiskIO(runnable);
    }

    // 将任务发到主线程
    public static void runOnMainThread(Runnable runnable) {
        TaskExecutor.getInstance().postToMainThread(runnable);
    }

    // 默认执行者
    public final androidx.arch.core.executor.TaskExecutor defaultExecutor = new DefaultTaskExecutor();
    // 当前使用的执行者，初始为默认执行者
    public androidx.arch.core.executor.TaskExecutor delegate = defaultExecutor;

    /**
     * 交给当前执行者在IO线程中执行任务
     */
    @Override
    public void executeOnDiskIO(Runnable runnable) {
        delegate.executeOnDiskIO(runnable);
    }

    @Override
    public boolean isMainThread() {
        return delegate.isMainThread();
    }

    /**
     * 在主线程中执行任务
     */
    @Override
    public void postToMainThread(Runnable runnable) {
        delegate.postToMainThread(runnable);
    }

    /**
     * TaskExecutor在设计模式上是一个单例对象，所以提供了一个静态方法用来获取其对象
     */
    public static TaskExecutor getInstance() {
        if (instance != null) {// 防止过多同步，性能下降
            return instance;
        }
        synchronized (TaskExecutor.class) {
            if (instance == null) {// 为null，可能有多个线程刚刚走到这
                instance = new TaskExecutor();
            }
        }
        return instance;
    }
}
