/*
 * A scroll view that passes each scroll position change to an optional listener after the base
 * class has handled it.
 */
package com.cysaro.dronalite.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import common.listeners.ScrollChangeListener;

public class MyCustomListView extends ScrollView {

    public ScrollChangeListener scrollListener=null;
    public MyCustomListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

        public MyCustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
        public void onScreenStateChanged(int screenState) {

        }
    public void setScrollListener(ScrollChangeListener scrollListener){
        this.scrollListener=scrollListener;
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);


        // With no listener set, scrolling works as in a plain scroll view.
        if(this.scrollListener!=null){
            this.scrollListener.onScrollChanged( l,  t,  oldl,  oldt);
        }

    }
}
