package com.cocos.lib;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Stand-in for the Cocos engine's helper: the game thread is one thread that runs tasks in order. */
public class CocosHelper {
    private static final ExecutorService gameThread =
            Executors.newSingleThreadExecutor(task -> new Thread(task, "GameThread"));

    public static void runOnGameThread(Runnable runnable) {
        // Here a plain executor thread, not the engine's own.
        gameThread.execute(runnable);
    }
}
