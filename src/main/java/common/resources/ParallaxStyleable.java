package common.resources;

import com.cysaro.mondelezphil.R;

/**
 * The attributes of the parallax scroll view: 0 alpha_factor, 1 circular_parallax,
 * 2 inner_parallax_factor, 3 parallax_factor, 4 parallax_views_num.
 */
public class ParallaxStyleable {

    /**
     * Index the TypedArray from this array by the positions listed above.
     */
    public static final int[] ATTRS = R.styleable.ParallaxScroll;
}
