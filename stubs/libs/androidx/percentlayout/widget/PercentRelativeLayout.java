// Stand-in for androidx.percentlayout (androidx.percentlayout:percentlayout), which is not served
// here: the app only inflates it and shows or hides it, so it lays its children out as a plain
// RelativeLayout (no percent sizes).
package androidx.percentlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Ignores percent sizes, unlike the library.
 */
public class PercentRelativeLayout extends RelativeLayout {

    public PercentRelativeLayout(Context context) {
        super(context);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
