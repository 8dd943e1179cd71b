/*
 * Supplies a point on demand; the built-in FAR_POINT returns a new Point at (1000000, 1000000) on
 * each call.
 */
package app.anchor;

import android.graphics.Point;

public interface Anchor {
    Anchor FAR_POINT = new Anchor() {
        @Override
        public Point locate() {
            return new Point(1000000, 1000000);
        }
    };

    Point locate();
}
