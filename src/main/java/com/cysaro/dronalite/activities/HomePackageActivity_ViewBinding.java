package com.cysaro.dronalite.activities;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import com.cysaro.mondelezphil.R;

import app.view.ViewFinder;

/**
 * Binds the layout views of HomePackageActivity into its fields; the view passed in must hold
 * every id looked up below.
 */
public class HomePackageActivity_ViewBinding implements Unbinder {
    public HomePackageActivity_ViewBinding(HomePackageActivity homePackageActivity, View view) {

        homePackageActivity.webviewLayout = ViewFinder.findViewAsType(view, R.id.webviewLayout, "field 'webviewLayout'", RelativeLayout.class);
        homePackageActivity.homeFrame = ViewFinder.findViewAsType(view, R.id.homeFrame, "field 'homeFrame'", FrameLayout.class);

        // Unlike the other lookups, this field is bound without a type check, so it takes the
        // plain View.
        homePackageActivity.homeContainerLayout = ViewFinder.findView(view, R.id.homeContainerLayout, "field 'homeContainerLayout'");
        homePackageActivity.bannerProgressBar = ViewFinder.findViewAsType(view, R.id.banner_progress_bar, "field 'bannerProgressBar'", RelativeLayout.class);
        homePackageActivity.statusBarGradientView = ViewFinder.findViewAsType(view, R.id.status_bar_gradient_view, "field 'statusBarGradientView'", RelativeLayout.class);
    }
}
