package app.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Grows (mode 0) or shrinks (mode 1) a view's height over the given time. A grown view is shown
 * first; a shrunk view is hidden at the end.
 */
public class CollapseAnimation extends Animation {
    public static final int EXPAND = 0;
    public static final int COLLAPSE = 1;
    public View view;
    public int mode;
    public int startHeight;

    public CollapseAnimation(View view, int duration, int mode) {
        this.view = view;
        this.mode = mode;
        setDuration(duration);
        // The listener is set here, so a later call to setAnimationListener would replace it and
        // the show and hide steps with it.
        setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (CollapseAnimation.this.mode == EXPAND) {
                    CollapseAnimation.this.view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only COLLAPSE hides the view at the end; any other mode that is not EXPAND
                // shrinks the view but leaves it visible.
                if (CollapseAnimation.this.mode == COLLAPSE) {
                    CollapseAnimation.this.view.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    // the full height of the view: the height it grows to or shrinks from
    public void setStartHeight(int height) {
        startHeight = height;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        // Without layout params or a positive start height nothing is resized, but the listener
        // still shows or hides the view.
        if (view.getLayoutParams() == null || startHeight <= 0) {
            return;
        }
        // Any mode but EXPAND shrinks. With startHeight 200 and interpolatedTime 0.25, the height
        // is 50 when growing and 150 when shrinking.
        float fraction = mode == EXPAND ? interpolatedTime : 1f - interpolatedTime;
        view.getLayoutParams().height = (int) (startHeight * fraction);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
