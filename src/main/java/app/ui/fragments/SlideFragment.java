/*
 * Shows one slide of the current data set as a scrolling page: a title, a plain-text or HTML
 * description, and an optional header image that opens a zoom screen when tapped. onCreateView
 * takes the slide at the position argument from AppState, fills the views and attaches listeners.
 * Those listeners drive the activity's top bar and bottom button bar, which the fragment looks up
 * in its host activity rather than owning. A finger moving up the page hides both bars and moving
 * down shows them, while single taps toggle the top bar. A scroll that brings the end marker or
 * the title into view restores a hidden top bar, and toggleTopBar is the switch that the tap and
 * scroll paths share.
 */
package app.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.ImageZoomActivity;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.custom.MyCustomListView;
import com.cysaro.dronalite.custom.TapAwareRelativeLayout;
import com.cysaro.dronalite.vo.SlidesVO;
import com.cysaro.mondelezphil.R;
import common.imageloader.ImageLoader;
import common.listeners.ScrollChangeListener;
import app.notification.AppState;

import java.io.File;
import java.util.ArrayList;

public class SlideFragment extends Fragment {

    /**
     * Set in onCreateView from AppState's slide list at the position argument; the image click
     * handler reads its id later.
     */
    public SlidesVO slide;

    public TextView title;
    public ImageThumbLayout imageThumb;

    public MyCustomListView scrollView;

    public ImageLoader imageLoader;
    public Typeface semiBoldTypeface;
    public Typeface lightTypeface;
    /**
     * onCreate fills this with five entries with numbered titles and texts, while onCreateView
     * takes its slide from AppState.
     */
    public ArrayList<SlidesVO> slides = new ArrayList<SlidesVO>();

    /**
     * topBarSection, topBar and bottomBarButtonContainer belong to the host activity's layout and
     * are found through getActivity(), so every slide page acts on the same bars.
     */
    public RelativeLayout topBarSection;

    public RelativeLayout topBar;
    public LinearLayout bottomBarButtonContainer;
    /**
     * Marker at the end of the description; while it is visible, drags neither hide nor show the
     * bars, and a scroll that reveals it restores a hidden top bar.
     */
    public ImageView endPointImage;
    public TapAwareRelativeLayout tapAwareLayout;

    /**
     * Read from the isDarkModeEnabled argument; selects which stylesheet the HTML description
     * links.
     */
    public boolean darkModeEnabled = false;

    /**
     * Toggles the top bar between hidden and shown with a slide animation.
     */
    public final void toggleTopBar() {
        if (topBar.getVisibility() != View.INVISIBLE) {
            topBar.setVisibility(View.INVISIBLE);
            topBar.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_bottom_to_top));
        } else {
            if (topBar.getVisibility() != View.VISIBLE) {
                topBar.setVisibility(View.VISIBLE);
                topBar.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_top_to_bottom));
            }
        }
    }

    /**
     * The title check stands in for onCreateView having found its views, since scrollView is found
     * in the same block.
     */
    public void scrollToTop() {
        if (title != null) {
            this.scrollView.scrollTo(0, 0);
        }
    }

    /**
     * Tracks raw vertical drag movement on the scroll view to hide or show the bars, and forwards
     * every event to a GestureDetector whose only acting callback is onSingleTapUp.
     */
    public class SlideTouchListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

        public GestureDetector gestureDetector;

        /**
         * -1 marks that no move has been seen since the last ACTION_UP, so the first move of each
         * drag only records its position.
         */
        public float previousY = -1;

        public float currentY;

        public SlideTouchListener(Context context) {
            this(context, null);
        }

        /**
         * A drag step counts only when it moves more than one pixel. From previousY 500, a move to
         * 498 hides the bars (500 > 499), a move to 502 shows them (501 < 502), and a move to 499
         * or 501 changes nothing. Moves made while the end marker is visible are ignored and do
         * not update previousY.
         */
        public boolean onTouch(View view, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    try {
                        Rect endPoint = new Rect();
                        if (!endPointImage.getLocalVisibleRect(endPoint)) {
                            currentY = event.getRawY();
                            if ((previousY != -1) && (previousY > (currentY + 1))) {
                                //Scrolling up hides the top and bottom bars
                                if (topBar.getVisibility() != View.INVISIBLE) {
                                    // Acts only on a real state change, so repeated move events
                                    // during one drag do not restart the animations.
                                    getTopBar(SlideFragment.this).setVisibility(View.INVISIBLE);
                                    getTopBar(SlideFragment.this).setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_bottom_to_top));
                                    getBottomBar(SlideFragment.this).setVisibility(View.GONE);
                                    getBottomBar(SlideFragment.this).setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.shrink_to_bottom));

                                }
                            } else if ((previousY != -1) && (previousY + 1) < currentY) {
                                //Scrolling down shows the top and bottom bars
                                if (topBar.getVisibility() != View.VISIBLE) {
                                    getTopBar(SlideFragment.this).setVisibility(View.VISIBLE);
                                    getTopBar(SlideFragment.this).setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_top_to_bottom));
                                    getBottomBar(SlideFragment.this).setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.grow_from_bottom));
                                    getBottomBar(SlideFragment.this).setVisibility(View.VISIBLE);
                                }
                            }
                            previousY = currentY;
                        }
                        // Both the try and the catch end with break, so ACTION_MOVE never falls
                        // through to the ACTION_UP reset.
                        break;

                    } catch (Exception e) {
                        break;

                    }
                case MotionEvent.ACTION_UP:
                    // Resetting when the finger lifts makes the next drag start fresh instead of
                    // comparing against where the last drag ended.
                    previousY = -1;

                    break;
            }
            // Every event reaches the detector so taps are recognised; because its callbacks
            // return false, the scroll view still handles the events itself and keeps scrolling
            // normally.
            return gestureDetector.onTouchEvent(event);
        }

        /**
         * Returning false leaves flings, and in onScroll below, scrolls to the scroll view.
         */
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        /**
         * Builds its own detector, with this listener as callback, when none is given; the
         * one-argument constructor always takes this path.
         */
        public SlideTouchListener(Context context, GestureDetector gd) {
            if (gd == null) {
                gd = new GestureDetector(context, this);
            }

            gestureDetector = gd;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            // A tap on the scroll view toggles only the top bar and leaves the bottom bar as it
            // is.
            requestTopBarToggle(SlideFragment.this);
            return super.onSingleTapUp(event);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The image loader and typefaces are created once per fragment instance and reused by
        // onCreateView.
        imageLoader = new ImageLoader(getActivity());
        lightTypeface = Typeface.createFromAsset(getActivity().getAssets(), "Montserrat_Light.ttf");
        Typeface.createFromAsset(getActivity().getAssets(), "Montserrat_Regular.ttf");
        semiBoldTypeface = Typeface.createFromAsset(getActivity().getAssets(), "Montserrat_SemiBold.ttf");
        for (int i = 0; i < 5; i++) {
            SlidesVO s = new SlidesVO();
            s.setSlideText("SlideText" + i);
            s.setSlideTitle("SlideTitle" + i);
            slides.add(s);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.slidescreen, container, false);
        try {
            // Everything below sits in one try block, so a missing argument or view is logged and
            // the partly filled view is still returned.
            Bundle bundle = getArguments();
            darkModeEnabled = getArguments().getBoolean("isDarkModeEnabled", false);
            int position = bundle.getInt("position");
            /*
             * The image container height is 9/16 of the screen width,
             * halved on tablets.
             */
            getActivity().getWindowManager().getDefaultDisplay().getHeight();
            int screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
            // Integer arithmetic: a 1080 px wide screen gives 1080 * 9 / 16 = 607, and a tablet
            // halves that to 303.
            int layoutHeight = (screenWidth * 9) / 16;
            if (getResources().getBoolean(R.bool.isTablet)) {
                layoutHeight = layoutHeight / 2;
            }
            // position indexes the current data's slide list; an out-of-range value throws and is
            // caught by the outer handler.
            slide = AppState.getInstance().getCurrentData().get_slideList().get(position);
            title = (TextView) view.findViewById(com.cysaro.mondelezphil.R.id.title);
            TextView description = (TextView) view.findViewById(R.id.description);
            WebView slide_html = (WebView) view.findViewById(R.id.descriptionWebview);
            endPointImage = (ImageView) view.findViewById(R.id.descriptionEndPoint);
            tapAwareLayout = (TapAwareRelativeLayout) view.findViewById(R.id.tapAwareRelativeLayout);

            RelativeLayout imageLayout = (RelativeLayout) view.findViewById(R.id.imageContainer);
            imageThumb = (ImageThumbLayout) view.findViewById(com.cysaro.mondelezphil.R.id.image);
            scrollView = (MyCustomListView) view.findViewById(com.cysaro.mondelezphil.R.id.scrollView);
            topBarSection = (RelativeLayout) getActivity().findViewById(R.id.topBarSection);
            topBar = (RelativeLayout) getActivity().findViewById(R.id.topBar);
            bottomBarButtonContainer = (LinearLayout) getActivity().findViewById(R.id.bottomBarButtonContainer);
            title.setTypeface(semiBoldTypeface);
            description.setTypeface(lightTypeface);
            // Sets a local path by slide id; the image click later replaces it with the ListImages
            // path before opening the zoom screen.
            imageThumb.setPath(getActivity().getFilesDir() + "/dhq/Images/" + slide.getId() + ".png");
            int actionBarHeight = topBarSection.getLayoutParams().height;
            // Pushes the title down by the height of the activity's top bar section.
            title.setPadding(0, actionBarHeight, 0, 0);
            String slideTitle = slide.getSlideTitle();
            if (slideTitle != null && !slideTitle.equals("")) {
                String sT = Utils.decodeUnicodeEscapes(slideTitle);
                title.setText(sT);
            }
            String slidetxt = slide.getSlideText();
            // Null, empty, and "NA" or "null" in any letter case all count as no text and hide the
            // description.
            if (slidetxt == null || slidetxt.equalsIgnoreCase("NA") || slidetxt.equals("") || slidetxt.equalsIgnoreCase("null")) {
                // Hide the description when there is no text
                description.setVisibility(View.GONE);
            } else {
                description.setText(Utils.decodeUnicodeEscapes(slidetxt));
            }
            // Non-empty HTML replaces the plain description: the text view is hidden and the
            // tap-aware layout holding the WebView is shown. Here "null" is matched in lower case
            // only, while "NA" ignores case.
            if (slide.getSlide_html() != null && !slide.getSlide_html().equals("null") && !slide.getSlide_html().equals("") && !slide.getSlide_html().equalsIgnoreCase("NA")) {
                description.setVisibility(View.GONE);
                tapAwareLayout.setVisibility(View.VISIBLE);
                String heading = "";
                // The stylesheet link opens the document so the slide HTML takes its styles; dark
                // mode selects the dark variant.
                if (darkModeEnabled) {
                    heading = "<html><body><link rel=\"stylesheet\" type=\"text/css\" href" + "=\"" + "file:///android_asset/" + "roboto_font_for_webview_dark.css" + "\" />";
                } else {
                    heading = "<html><body><link rel=\"stylesheet\" type=\"text/css\" href" + "=\"" + "file:///android_asset/" + "roboto_font_for_webview.css" + "\" />";

                }

                String tempHTML = heading + slide.getSlide_html() + "</body></html>";
                String MONSERRAT_FONT = "<head><style>@font-face {font-family: 'verdana';src: url('file:///" + getActivity().getFilesDir().getAbsolutePath() + "/Montserrat_Light.ttf');}body {font-family: 'verdana';}</style></head>";

                // Every em tag pair becomes b, so emphasis shows bold instead of the default
                // italic.
                String bb = tempHTML.replaceAll("<em>", "<b>");
                String liti = bb.replaceAll("</em>", "</b>");
                slide_html.getSettings().setJavaScriptEnabled(true);
                // Single-column layout, no wide viewport and no zoom keep the HTML fitted to the
                // screen width.
                slide_html.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                slide_html.getSettings().setUseWideViewPort(false);
                slide_html.getSettings().setSupportZoom(false);
                slide_html.loadDataWithBaseURL("http://nada", liti, "text/html", "utf-8", "");
            }
            // An image URL that is null, empty or "NA" hides the whole image container; otherwise
            // the container is sized to screenWidth by layoutHeight and the image is
            // center-cropped.
            if (slide.getSlideImageUrl() != null && !slide.getSlideImageUrl().equalsIgnoreCase("NA") && !slide.getSlideImageUrl().equalsIgnoreCase("")) {

                imageLayout.getLayoutParams().height = layoutHeight;
                imageLayout.getLayoutParams().width = screenWidth;
                // The key cid_slideId matches the file name the image click handler looks for in
                // the ListImages folder.
                imageLoader.loadImage(imageThumb, AppState.getInstance().getCurrentData().getCid() + "_" + slide.getId(), slide.getSlideImageUrl(), 0, 0, 0, 292, false, R.drawable.noimage, false, false, "/ListImages");
                imageThumb.setAdjustViewBounds(true);
                imageThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                imageLayout.setVisibility(View.GONE);
            }
            // The listener sits on the scroll view, so drag tracking and tap detection cover the
            // whole page.
            SlideTouchListener touchListener = new SlideTouchListener(getActivity());
            scrollView.setOnTouchListener(touchListener);
            // Taps on the HTML area toggle the top bar in the same way as taps on the scroll view.
            tapAwareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestTopBarToggle(SlideFragment.this);
                }
            });
            //Called on every scroll: while the top bar is hidden, it is toggled back
            //once the end of the description or the title comes into view

            ScrollChangeListener changeListener = new ScrollChangeListener() {
                @Override
                public void onScrollChanged(int l, int t, int oldl, int oldt) {

                    // scrollBounds is reused as the output rectangle for both visibility checks,
                    // and both checks can fire in the same call.
                    Rect scrollBounds = new Rect();

                    if (getTopBar(SlideFragment.this).getVisibility() != View.VISIBLE) {

                        if (getEndPointImage(SlideFragment.this).getLocalVisibleRect(scrollBounds)) {
                            //The end point of the text is visible
                            requestTopBarToggle(SlideFragment.this);
                        }
                        // t < oldt means the vertical offset decreased, so the page is moving back
                        // toward its top.
                        if (title.getLocalVisibleRect(scrollBounds) && t < oldt) {
                            requestTopBarToggle(SlideFragment.this);
                            //The title is visible while scrolling up
                        }
                    }
                }
            };

            scrollView.setScrollListener(changeListener);
            imageLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // Opens the zoom screen only when the file under ListImages decodes to a
                        // bitmap and exists; the thumb's path is switched to that file first so
                        // ImageZoomActivity receives it. Failures are logged with code 9087 and
                        // the device id.
                        String path = getActivity().getFilesDir() + "/dhq/Images/" + "ListImages/" + AppState.getInstance().getCurrentData().getCid() + "_" + slide.getId() + ".png";
                        File f = new File(path);
                        if (Utils.decodeFileBitmap(f) != null) {
                            imageThumb.setPath(path);
                            File thumbFile = new File(imageThumb.getPath());
                            if (thumbFile.exists()) {
                                Intent i = new Intent(getActivity(), ImageZoomActivity.class);
                                i.putExtra("path", imageThumb.getPath());
                                getActivity().startActivity(i);
                            }

                        }
                    } catch (Exception ex) {
                        Utils.logExceptionDetails(9087, "Error in videoimageLayout Click (ImageZoomActivity) VideoPlayerScreen :" + ex.toString(), AppState.getInstance().getDeviceId(getActivity()), getActivity(), ex);


                    }


                }

            });


        } catch (Exception exp) {
            Utils.logException(exp, "onCreateView", "SlideFragment");
        }
        return view;
    }

    /**
     * Static helpers that give the inner listeners access to the fragment's toggle and fields.
     */
    public static void requestTopBarToggle(SlideFragment slideFragment) {
        slideFragment.toggleTopBar();
    }

    //Top bar of the activity
    public static RelativeLayout getTopBar(SlideFragment slideFragment) {
        return slideFragment.topBar;
    }

    //End point of the description text
    public static ImageView getEndPointImage(SlideFragment slideFragment) {
        return slideFragment.endPointImage;
    }

    /**
     * The host activity's button container; only the drag handler in SlideTouchListener changes
     * it.
     */
    public static LinearLayout getBottomBar(SlideFragment slideFragment) {
        return slideFragment.bottomBarButtonContainer;
    }

}
