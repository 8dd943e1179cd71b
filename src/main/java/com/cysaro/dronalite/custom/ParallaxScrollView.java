/*
 * A scroll view that moves the first children of its inner layout at different rates as it
 * scrolls, giving a parallax effect. After inflation, collectLayers wraps up to layerCount of
 * those children as layers. Each scroll change then gives every layer a scroll factor, an optional
 * fade and a transform, and passes the change on to an optional listener.
 */
package com.cysaro.dronalite.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import common.resources.ParallaxStyleable;
import common.parallax.ScrollLayer;
import common.listeners.ScrollChangeListener;

import java.util.ArrayList;

public class ParallaxScrollView extends ScrollView {

    public int layerCount = 1;
    public float speedMultiplier = 1.9f;
    public float baseSpeed = 1.9f;
    public float fadeRange = -1f;

    public ArrayList<ScrollLayer> layers = new ArrayList<ScrollLayer>();

    public ParallaxScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
    }

    public ParallaxScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(context, attrs);
    }

    public void loadAttributes(Context context, AttributeSet attrs) {
        // Index 3 is the base speed, 0 the fade range, 2 the speed multiplier and 4 the layer
        // count; any attribute left out keeps the same default as its field.
        TypedArray a = context.obtainStyledAttributes(attrs, ParallaxStyleable.ATTRS);
        baseSpeed = a.getFloat(3, 1.9f);
        fadeRange = a.getFloat(0, -1f);
        speedMultiplier = a.getFloat(2, 1.9f);
        layerCount = a.getInt(4, 1);
        a.recycle();
    }

    public final void collectLayers() {
        if (this.getChildCount() > 0) {

            if (getChildAt(0) instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) getChildAt(0);

                // A layout with fewer children than layerCount yields fewer layers.
                int layersToCollect = Math.min(layerCount, viewGroup.getChildCount());
                for (int i = 0; i < layersToCollect; i++) {
                    ParallaxLayer layer = new ParallaxLayer(viewGroup.getChildAt(i));
                    layers.add(layer);
                }
            }
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        collectLayers();
    }

    public ScrollChangeListener scrollListener=null;

    public void setScrollListener(ScrollChangeListener scrollListener){
        this.scrollListener=scrollListener;
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // Each later layer divides by a speed multiplied by speedMultiplier. With both at 1.9 and
        // t = 100, the factors are about 52.6, 27.7 and 14.6.
        float reverseSpeed = baseSpeed;
        float reverseFade = fadeRange;

        for (ScrollLayer layer : layers) {
            layer.setScrollFactor(Float.valueOf(t) / reverseSpeed);
            reverseSpeed = reverseSpeed * speedMultiplier;

            // A fade range of -1 turns fading off. Otherwise the divisor runs fadeRange, 1,
            // 1/fadeRange, so with fadeRange 2 and t = 100 the fades are 0.5, 1 and 2.
            if (reverseFade != -1) {
                if (t <= 0) {
                    layer.setFadeFactor(1);
                } else {
                    layer.setFadeFactor(100 / (t * reverseFade));
                }

                reverseFade = reverseFade / fadeRange;
            }

            layer.applyTransform();
        }
        if(this.scrollListener!=null){
            this.scrollListener.onScrollChanged( l,  t,  oldl,  oldt);
        }

    }




    public class ParallaxLayer extends ScrollLayer {
        public ParallaxLayer(View mView) {
            super(mView);
        }

        // Moves the view by the difference to the previously applied offset
        @Override
        public void applyOffset(View view, float offset) {
            // offsetTopAndBottom moves the view relative to where it is, so only the change is
            // applied, in whole pixels. Starting from 0, offsets 52.6 then 60.3 move it by 52 and
            // then 8.
            int newOffset = (int)offset;
            view.offsetTopAndBottom(newOffset - lastOffset);
            lastOffset = newOffset;
        }
    }
}
