/*
 * Fills the five annotated view fields of HomeScreenUpdateFragment from a root view, then clears
 * them again. unbind nulls those fields and may run only once; a second call throws
 * IllegalStateException because the target reference is already null.
 */
package com.cysaro.dronalite.Fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.mondelezphil.R;

import butterknife.internal.Utils;

public class HomeScreenUpdateFragment_ViewBinding implements Unbinder {
  private HomeScreenUpdateFragment target;

  public HomeScreenUpdateFragment_ViewBinding(HomeScreenUpdateFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is missing from the layout or has the wrong view
    // type, so the layout must contain all five.
    target.imgAppIcon = Utils.findRequiredViewAsType(source, R.id.img_app_logo, "field 'imgAppIcon'", ImageThumbLayout.class);
    target.txtAppName = Utils.findRequiredViewAsType(source, R.id.txt_app_name, "field 'txtAppName'", TextView.class);
    target.tvDoNotClose = Utils.findRequiredViewAsType(source, R.id.tv_do_not_close, "field 'tvDoNotClose'", TextView.class);
    target.tvNecessary = Utils.findRequiredViewAsType(source, R.id.tv_necessary, "field 'tvNecessary'", TextView.class);
    target.titleTextview = Utils.findRequiredViewAsType(source, R.id.title_textview, "field 'titleTextview'", TextView.class);
  }

  @Override
  public void unbind() {
    HomeScreenUpdateFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgAppIcon = null;
    target.txtAppName = null;
    target.tvDoNotClose = null;
    target.tvNecessary = null;
    target.titleTextview = null;
  }
}
