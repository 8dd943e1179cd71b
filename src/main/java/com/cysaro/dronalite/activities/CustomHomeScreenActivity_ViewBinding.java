/*
 * Looks up each of the seven @BindView fields of CustomHomeScreenActivity in the given root view
 * by its id and assigns it. ButterKnife's internal helper checks that each view exists and has the
 * expected class, and the quoted field name labels its error. ButterKnife.bind(this) in the
 * activity's onCreate reaches this constructor.
 */
package com.cysaro.dronalite.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.mondelezphil.R;

public class CustomHomeScreenActivity_ViewBinding implements Unbinder {
    public CustomHomeScreenActivity_ViewBinding(CustomHomeScreenActivity target, View source) {
        target.imgDecoration1 = Utils.findRequiredViewAsType(source, R.id.img_decoration_1, "field 'imgDecoration1'", ImageView.class);
        target.imgChannelIcon = Utils.findRequiredViewAsType(source, R.id.img_channel_icon, "field 'imgChannelIcon'", ImageThumbLayout.class);
        target.txtChannelName = Utils.findRequiredViewAsType(source, R.id.txt_channel_name, "field 'txtChannelName'", TextView.class);
        target.pbConfiguring = Utils.findRequiredViewAsType(source, R.id.pb_configuring, "field 'pbConfiguring'", ProgressBar.class);
        target.tvConfiguring = Utils.findRequiredViewAsType(source, R.id.tv_configuring, "field 'tvConfiguring'", TextView.class);
        target.tvBottomMsg = Utils.findRequiredViewAsType(source, R.id.txt_bottom_msg, "field 'tvBottomMsg'", TextView.class);
        target.statusBarGradientView = Utils.findRequiredViewAsType(source, R.id.status_bar_gradient_view, "field 'statusBarGradientView'", RelativeLayout.class);
    }

    @Override
    public void unbind() {

    }
}
