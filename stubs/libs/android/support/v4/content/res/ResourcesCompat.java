// Stand-in for the support library's ResourcesCompat (com.android.support:support-v4), which is not
// served here: ShowcaseView 5.4.3's StandardShowcaseDrawer calls getDrawable only.
package android.support.v4.content.res;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public final class ResourcesCompat {

    public static Drawable getDrawable(Resources res, int id, Resources.Theme theme) {
        return res.getDrawable(id, theme);
    }
}
