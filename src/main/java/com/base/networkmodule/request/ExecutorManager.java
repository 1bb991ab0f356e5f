package com.base.networkmodule.request;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ExecutorManager {
    private final static LazyValue<ExecutorManager> instanceHolder = new LazyValue<ExecutorManager>() {
        @Override
        protected ExecutorManager create() {
            return new ExecutorManager();
        }
    };

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAX_POOL_SIZE = 2 * CPU_COUNT + 1;
    private static final int KEEP_ALIVE = 1;
    private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingDeque<>(128);
    private static final ThreadFactory serialThreadFactory = new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "Serial thread #" + this.threadNumber.getAndIncrement());
        }
    };
    private static final ThreadPoolExecutor serialExecutor = new ThreadPoolExecutor(
            CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE,
            TimeUnit.SECONDS, workQueue, serialThreadFactory);

    @Nullable
    private volatile Handler mainHandler;
    private final Object lock = new Object();
    public ExecutorService singleExecutor = Executors.newSingleThreadExecutor();
    private ExecutorService diskIoExecutor = Executors.newFixedThreadPool(20, new ThreadFactory() {
        SecurityManager securityManager = System.getSecurityManager();
        private final ThreadGroup group = (securityManager != null) ? securityManager.getThreadGroup() : Thread.currentThread().getThreadGroup();
        private final AtomicInteger poolNumber = new AtomicInteger(1);
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;

        {
            namePrefix = "pool-" + poolNumber.getAndIncrement() + "-thread-disk-fd-io";
        }

        @Override
        public Thread newThread(@NonNull Runnable r) {
            Thread t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0) {
                @Override
                public void run() {
                    try {
                        super.run();
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                }
            };
            if (t.isDaemon()) {
                t.setDaemon(false);
            }
            if (t.getPriority() != Thread.NORM_PRIORITY) {
                t.setPriority(Thread.NORM_PRIORITY);
            }
            return t;
        }
    });
    private ExecutorService netExecutor = Executors.newScheduledThreadPool(10, new ThreadFactory() {
        SecurityManager securityManager = System.getSecurityManager();
        private final ThreadGroup group = (securityManager != null) ? securityManager.getThreadGroup() : Thread.currentThread().getThreadGroup();
        private final AtomicInteger poolNumber = new AtomicInteger(1);
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;

        {
            namePrefix = "pool-" + poolNumber.getAndIncrement() + "-thread-net-fd-io";
        }

        @Override
        public Thread newThread(@NonNull Runnable r) {
            Thread t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0) {
                @Override
                public void run() {
                    try {
                        super.run();
                    } catch (Throwable ignore) {
                    }
                }
            };
            if (t.isDaemon()) {
                t.setDaemon(false);
            }
            if (t.getPriority() != Thread.NORM_PRIORITY) {
                t.setPriority(Thread.NORM_PRIORITY);
            }
            return t;
        }
    });
    private ExecutorService fixedExecutor = Executors.newFixedThreadPool(1);
    private ArrayDeque<Runnable> taskQueue = new ArrayDeque<>();

    private ExecutorManager() {

    }

    public static ExecutorManager getInstance() {
        return instanceHolder.getValue();
    }

    public void post(Runnable runnable) {
        if (mainHandler == null) {
            synchronized (lock) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        if (mainHandler != null) {
            mainHandler.post(runnable);
        }
    }

    public void postDelayed(Runnable runnable, long delay) {
        if (mainHandler == null) {
            synchronized (lock) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        if (mainHandler != null) {
            mainHandler.postDelayed(runnable, delay);
        }
    }
}
