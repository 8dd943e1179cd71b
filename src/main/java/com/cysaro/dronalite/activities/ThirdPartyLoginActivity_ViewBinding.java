/*
 * Binds the seven @BindView fields of ThirdPartyLoginActivity by finding each id under the given
 * root view.
 */
package com.cysaro.dronalite.activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.cysaro.mondelezphil.R;

import butterknife.internal.Utils;

public class ThirdPartyLoginActivity_ViewBinding implements Unbinder {
  /**
   * Each lookup fails with an error naming the field if the view is missing or of the wrong type.
   */
  public ThirdPartyLoginActivity_ViewBinding(ThirdPartyLoginActivity target, View source) {
    target.statusBarGradientView = Utils.findRequiredViewAsType(source, R.id.status_bar_gradient_view, "field 'statusBarGradientView'", RelativeLayout.class);
    target.webViewHolder = Utils.findRequiredViewAsType(source, R.id.rv_webViewHolder, "field 'webViewHolder'", RelativeLayout.class);
    target.signInHeaderView = Utils.findRequiredViewAsType(source, R.id.topBar, "field 'signInHeaderView'", RelativeLayout.class);
    target.topBarSeperator = Utils.findRequiredView(source, R.id.top_bar_seperator, "field 'topBarSeperator'");
    target.ll_no_connection = Utils.findRequiredViewAsType(source, R.id.ll_no_connection, "field 'll_no_connection'", LinearLayout.class);
    target.tv_error_message = Utils.findRequiredViewAsType(source, R.id.tv_error_message, "field 'tv_error_message'", TextView.class);
    target.tv_retry = Utils.findRequiredViewAsType(source, R.id.tv_retry, "field 'tv_retry'", TextView.class);
  }

  /**
   * Does nothing, so the fields keep their view references after unbind.
   */
  @Override
  public void unbind() {
  }
}
