/*
 * Keeps the first child of the activity's content frame sized to the visible window area, so the
 * content shrinks when the soft keyboard covers part of the window. register attaches a global
 * layout listener to the child's view tree. On each layout pass the listener measures the visible
 * frame, adds the status bar height unless the activity's hasPendingFlag is set, and writes the
 * child's height only when it changed. unregister detaches the listener, and after clear the
 * listener does nothing because contentView is null.
 */
package app.notification;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;

import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;

public class SoftInputAdjuster {
    public final AbstractAppPauseActivity activity;
    public ViewGroup contentView;
    public View childView;
    public FrameLayout.LayoutParams childLayoutParams;
    public ViewTreeObserver treeObserver;

    public Rect visibleFrame = new Rect();
    public int lastHeight = 0;

    public SoftInputAdjuster(Activity activity) {
        // The cast accepts only AbstractAppPauseActivity instances. The content view must already
        // have a child whose layout params are FrameLayout.LayoutParams.
        this.activity = (AbstractAppPauseActivity) activity;
        contentView = (ViewGroup) activity.findViewById(android.R.id.content);
        childView = contentView.getChildAt(0);
        childLayoutParams = (FrameLayout.LayoutParams) childView.getLayoutParams();
    }

    public int getStatusBarHeight() {
        Rect rectangle = new Rect();
        Window window = activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        // The top of the visible display frame is taken as the status bar height.
        return rectangle.top;
    }

    public void clear() {
        childView = null;
        contentView = null;
        treeObserver = null;
    }

    public void unregister() {
        // register must run first, because treeObserver is only assigned there.
        if (treeObserver.isAlive() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            treeObserver.removeOnGlobalLayoutListener(layoutListener);
        }
    }

    public void register() {
        // A dead ViewTreeObserver cannot take listeners, so a fresh one is fetched from the child.
        if (treeObserver == null || !treeObserver.isAlive()) {
            treeObserver = childView.getViewTreeObserver();
        }
        treeObserver.addOnGlobalLayoutListener(layoutListener);
    }

    // Resizes the content child to the visible window area, e.g. when the soft keyboard appears
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (contentView != null) {
                contentView.getWindowVisibleDisplayFrame(visibleFrame);
                int statusBarHeight = getStatusBarHeight();
                int newHeight = 0;
                if (!activity.hasPendingFlag) {
                    // For example, a visible height of 1500 plus a status bar of 60 gives a child
                    // height of 1560.
                    newHeight = visibleFrame.height() + statusBarHeight;
                } else {
                    newHeight = visibleFrame.height();
                }
                // requestLayout triggers another global layout pass. Writing only on change stops
                // that pass from re-laying the view in an endless loop.
                if (newHeight != lastHeight) {
                    childLayoutParams.height = newHeight;
                    childView.requestLayout();
                    lastHeight = newHeight;
                }
            }
        }
    };

}
