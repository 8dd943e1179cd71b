package common.listeners;

/**
 * Told of every scroll change of the app's scroll views (MyCustomListView, ParallaxScrollView).
 */
public interface ScrollChangeListener {

    /**
     * Same order as View.onScrollChanged: new x, new y, old x, old y.
     */
    void onScrollChanged(int l, int t, int oldl, int oldt);
}
