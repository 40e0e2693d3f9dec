package cc.sylerel.framework.floatballplugin.newcenter;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cc.sylerel.framework.floatballplugin.menu.MenuManager;

/**
 * Holds the current float ball and lights the red dots that it and the menu show.
 */
public class FloatBallManager {
    private static FloatBall sFloatBall;

    public static FloatBall getCurrentFloatBall() {
        return sFloatBall;
    }

    /**
     * Shows a float ball at the left edge of the activity's content, in place of an earlier sign-in's.
     */
    public static void show(Activity activity) {
        if (sFloatBall != null && sFloatBall.getParent() != null) {
            ((ViewGroup) sFloatBall.getParent()).removeView(sFloatBall);
        }
        sFloatBall = new FloatBall(activity);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(sFloatBall, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));
    }

    /**
     * Lights or hides the menu item with this label; a lit one lights the ball's tips too.
     */
    public static void setDotVis(boolean show, String tag) {
        if (show) {
            sFloatBall.showTips();
        }
        MenuManager.showDot(show, tag);
    }
}
