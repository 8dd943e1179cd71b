/*
 * Finds the centre of a view in window coordinates: its top-left window position plus half its
 * width and height, so a view at (100, 200) sized 50×30 gives (125, 215).
 */
package app.anchor;

import android.graphics.Point;
import android.view.View;

public class ViewAnchor implements Anchor {

    public final View view;

    public ViewAnchor(final View view) {
        this.view = view;
    }

    @Override
    public Point locate() {
        int[] pos = new int[2];
        view.getLocationInWindow(pos);

        int x = pos[0] + view.getWidth() / 2;
        int y = pos[1] + view.getHeight() / 2;

        return new Point(x, y);
    }
}
