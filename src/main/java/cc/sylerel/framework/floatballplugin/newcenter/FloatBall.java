/*
 * Builds a frame with the ball image as child 0 and a red-dot image pinned to its top-right corner
 * as child 1. A click hides the whole ball and asks MenuManager to show the menu. FloatBallManager
 * lights the dot through showTips.
 */
package cc.sylerel.framework.floatballplugin.newcenter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cc.sylerel.framework.floatballplugin.menu.MenuManager;
import cc.sylerel.framework.util.ResourcesUtil;

/**
 * The ball over the game's screen. A tap hides it and opens the user-center menu; its tips dot
 * tells that the menu has something new.
 */
public class FloatBall extends FrameLayout {
    private final ImageView mTips;

    public FloatBall(Context context) {
        super(context);
        ImageView ball = new ImageView(context);
        ball.setImageResource(ResourcesUtil.getDrawableId(context, "dkm_float_ball"));
        addView(ball);
        mTips = new ImageView(context);
        mTips.setImageResource(ResourcesUtil.getDrawableId(context, "dkm_red_dot"));
        addView(mTips, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP));
        // A new ball starts with no dot until FloatBallManager lights one.
        hideTips();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVis(View.GONE);
                MenuManager.showMenu();
            }
        });
    }

    public boolean isVisible() {
        // INVISIBLE and GONE both count as not visible here.
        return getVisibility() == View.VISIBLE;
    }

    public void setVis(int visibility) {
        setVisibility(visibility);
    }

    public void showTips() {
        mTips.setVisibility(View.VISIBLE);
    }

    public void hideTips() {
        mTips.setVisibility(View.GONE);
    }
}
