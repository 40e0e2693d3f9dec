package cc.sylerel.framework.utils;

import android.app.Application;

/**
 * Holds the game's Application, which the start hands over, for code that has no Context at hand.
 */
public class x {
    private static Application sApp;

    public static Application app() {
        return sApp;
    }

    public static void setApp(Application app) {
        sApp = app;
    }
}
