package com.velvetia.concurrent;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Supplier;

public class FutureExt {
    private final static ExecutorService exec;
    static {
        // Leaves one core free for the caller, but never drops below one thread, so a single-core
        // machine still gets a pool of size one.
        exec = Executors.newFixedThreadPool(Math.max(Runtime.getRuntime().availableProcessors() - 1, 1), r -> {
            Thread t = Executors.defaultThreadFactory().newThread(r);
            t.setDaemon(true);
            return t;
        });
    }

    /**
     * Creates a future from the supplier function that is submitted immediately to a shared thread pool.
     * @param <T> Type of return parameter
     * @param supplier Function for supplying a value
     * @return Future submitted at the time when the function is called
     */
    public static <T> Future<T> createFuture(Supplier<T> supplier) {
        // Wraps the supplier so it can share the Callable-based submit path; the supplier runs on
        // a pool thread, not the caller's.
        final Callable<T> eval = new Callable<T>() {
            @Override
            public T call() {
                return supplier.get();
            }
        };
        return submit(eval);
    }

    public static <T> Future<T> submit(Callable<T> task) {
        // The shared pool is never shut down here; its threads are daemon threads, so they do not
        // keep the JVM alive after main returns.
        return exec.submit(task);
    }
}
