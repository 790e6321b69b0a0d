/* Stand-in for the Cocos engine (not served): no game thread runs here, so tasks run at once. */
package com.cocos.lib;

public class CocosHelper {
    public static void runOnGameThread(Runnable runnable) {
        runnable.run();
    }
}
