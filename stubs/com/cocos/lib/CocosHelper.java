/* Stand-in for the Cocos engine (not served): one "GameThread" runs the game thread's tasks in order. */
package com.cocos.lib;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CocosHelper {
    private static final ExecutorService gameThread = Executors.newSingleThreadExecutor(r -> new Thread(r, "GameThread"));

    public static void runOnGameThread(Runnable runnable) {
        gameThread.execute(runnable);
    }
}
