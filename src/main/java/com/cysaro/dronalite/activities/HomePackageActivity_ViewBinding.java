/*
 * Gives HomePackageActivity its views from the inflated layout. The constructor looks up five
 * views by id and stores them in the activity's fields, failing if any id is absent or has the
 * wrong type; unbind releases nothing.
 */
package com.cysaro.dronalite.activities;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import com.cysaro.mondelezphil.R;

import butterknife.internal.Utils;

public class HomePackageActivity_ViewBinding implements Unbinder {
    public HomePackageActivity_ViewBinding(HomePackageActivity homePackageActivity, View view) {

        homePackageActivity.webviewLayout = Utils.findRequiredViewAsType(view, R.id.webviewLayout, "field 'webviewLayout'", RelativeLayout.class);
        homePackageActivity.homeFrame = Utils.findRequiredViewAsType(view, R.id.homeFrame, "field 'homeFrame'", FrameLayout.class);

        // This lookup gives no type, so homeContainerLayout is stored as a plain View rather than
        // cast to a layout class.
        homePackageActivity.homeContainerLayout = Utils.findRequiredView(view, R.id.homeContainerLayout, "field 'homeContainerLayout'");
        homePackageActivity.bannerProgressBar = Utils.findRequiredViewAsType(view, R.id.banner_progress_bar, "field 'bannerProgressBar'", RelativeLayout.class);
        homePackageActivity.statusBarGradientView = Utils.findRequiredViewAsType(view, R.id.status_bar_gradient_view, "field 'statusBarGradientView'", RelativeLayout.class);
    }

    /**
     * Empty, so after unbind the activity's fields still reference their views.
     */
    @Override
    public void unbind() {

    }
}
