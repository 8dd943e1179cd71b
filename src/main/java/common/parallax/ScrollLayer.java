package common.parallax;

import android.view.View;

/**
 * One view moved by a parallax scroll view: the scroll view sets the offset and the fade, then
 * applyTransform moves the view through applyOffset and sets its alpha.
 */
public abstract class ScrollLayer {

    protected int lastOffset;
    protected View view;
    private float offset;
    /**
     * -1 means no fade was set, so applyTransform leaves the view's alpha alone.
     */
    private float alpha = -1f;

    public ScrollLayer(View view) {
        this.view = view;
    }

    public void setScrollFactor(float offset) {
        this.offset = offset;
    }

    /** Takes a fade factor; values above 1 count as fully opaque. */
    public void setFadeFactor(float fade) {
        // Clamped to 0..1: 1.4 becomes 1 and -0.2 becomes 0, fully transparent.
        this.alpha = Math.min(1f, Math.max(0f, fade));
    }

    public void applyTransform() {
        if (view == null) {
            return;
        }
        applyOffset(view, offset);
        if (alpha >= 0f) {
            view.setAlpha(alpha);
        }
    }

    public abstract void applyOffset(View view, float offset);
}
