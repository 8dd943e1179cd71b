package com.cysaro.dronalite.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * Frame around a ViewPager: the pager declared as its child in the layout, or one it adds itself
 * when the layout declares none.
 */
public class PagerContainer extends FrameLayout {
    public ViewPager viewPager;

    public PagerContainer(Context context) {
        super(context);
    }

    public PagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PagerContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The pager is resolved once: the first call adopts child 0 if it is a ViewPager, or else adds
     * one. Later calls return that pager even if the children change.
     */
    public ViewPager getViewPager() {
        if (viewPager == null) {
            if (getChildCount() > 0 && getChildAt(0) instanceof ViewPager) {
                viewPager = (ViewPager) getChildAt(0);
            } else {
                viewPager = new ViewPager(getContext());
                // The added pager gets a unique generated id, which fragment pager adapters rely
                // on.
                viewPager.setId(generateViewId());
                addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        }
        return viewPager;
    }
}
