/*
 * Wraps each task so that a thrown error is logged with the task's name, and the single worker
 * thread keeps running later tasks.
 */
package com.cmcm.cmgame.utils;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在一个后台线程上按提交顺序执行任务
 */
public class TaskRunner {
    /**
     * Never shut down, so the worker lives as long as the process.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static void execute(final Task task) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (Throwable t) {
                    Log.e("gamesdk_TaskRunner", "task " + task.getName() + " failed", t);
                }
            }
        });
    }

    public interface Task {
        String getName();

        void run();
    }
}
