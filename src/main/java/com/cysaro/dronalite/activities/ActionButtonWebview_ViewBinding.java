/*
 * Binds views from a layout to fields of an ActionButtonWebview instance and connects four views
 * to its handler methods. Each lookup is required: a missing id or a view of the wrong type
 * throws, and the quoted description names the field or method in that error. Clicks go through
 * ButterKnife's DebouncingOnClickListener, so the first click runs the handler and repeats are
 * dropped until the listener re-enables itself. unbind has an empty body, so bound fields and
 * listeners stay in place after it is called.
 */
package com.cysaro.dronalite.activities;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.percentlayout.widget.PercentRelativeLayout;

import butterknife.Unbinder;

import com.cysaro.mondelezphil.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ActionButtonWebview_ViewBinding implements Unbinder {

  /**
   * Binding happens entirely in the constructor, in the order written; the first failing lookup
   * stops it, leaving later fields of target unset.
   */
  public ActionButtonWebview_ViewBinding(final ActionButtonWebview target, View source) {
    // findRequiredViewAsType both finds the view by id and casts it to the given class.
    target.progressbarwebview = Utils.findRequiredViewAsType(source, R.id.progress,"field 'progressbarwebview'", ProgressBar.class);
    target.btnPrevious = Utils.findRequiredViewAsType(source, R.id.btnPrevious,"field 'btnPrevious'", ImageButton.class);
    target.btnNext = Utils.findRequiredViewAsType(source, R.id.btnNext,"field 'btnNext'", ImageButton.class);
    target.bottomBarButtonContainer = Utils.findRequiredViewAsType(source, R.id.bottomBarButtonContainer,"field 'bottomBarButtonContainer'", LinearLayout.class);
    target.rotateDeviceLayout = Utils.findRequiredViewAsType(source, R.id.rotate_device_layout,"field 'rotateDeviceLayout'", LinearLayout.class);
    target.pbDownload = Utils.findRequiredViewAsType(source, R.id.pb_download,"field 'pbDownload'", ProgressBar.class);
    target.tvDownloadingText = Utils.findRequiredViewAsType(source, R.id.downloading_text,"field 'tvDownloadingText'", TextView.class);
    target.progressBarSupport = Utils.findRequiredViewAsType(source, R.id.progressBarSupport,"field 'progressBarSupport'", ProgressBar.class);
    target.txtUpgrade = Utils.findRequiredViewAsType(source, R.id.txt_upgrade,"field 'txtUpgrade'", TextView.class);
    target.doNotCloseAppTexr = Utils.findRequiredViewAsType(source, R.id.doNotCloseAppTV,"field 'doNotCloseAppTexr'", TextView.class);
    target.runAppTV = Utils.findRequiredViewAsType(source, R.id.runAppTV,"field 'runAppTV'", TextView.class);
    // appSplashSection and zipDownloadProgressSection are cast to PercentRelativeLayout, so the
    // layout must use that type for these ids.
    target.appSplashSection = Utils.findRequiredViewAsType(source, R.id.app_splash_section,"field 'appSplashSection'", PercentRelativeLayout.class);
    target.appIcon = Utils.findRequiredViewAsType(source, R.id.app_icon,"field 'appIcon'", ImageView.class);
    target.img_decoration_splash_1 = Utils.findRequiredViewAsType(source, R.id.img_decoration_splash_1,"field 'img_decoration_splash_1'", ImageView.class);
    target.txtCategoryName2 = Utils.findRequiredViewAsType(source, R.id.txt_category_name_2,"field 'txtCategoryName2'", TextView.class);
    // One local view is reused for each field that also has a click handler, because the view is
    // needed both for the cast and for setOnClickListener.
    View view;
    // The description mentions both the field and closeAppPresses, so an error for this id points
    // at both.
    view = Utils.findRequiredView(source, R.id.txt_close_app, "field 'txtCloseApp' and method 'closeAppPresses'");
    target.txtCloseApp = Utils.castView(view, R.id.txt_close_app,"field 'txtCloseApp'", TextView.class);
    // DebouncingOnClickListener wraps each click, so closeAppPresses is reached through doClick and
    // not directly from onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
      target.closeAppPresses();
      }
    });
    target.zipDownloadProgressSection = Utils.findRequiredViewAsType(source, R.id.zipDownloadProgressSection,"field 'zipDownloadProgressSection'", PercentRelativeLayout.class);
    target.categoryImage = Utils.findRequiredViewAsType(source, R.id.categoryImage,"field 'categoryImage'", ImageView.class);
    target.statusBarGradientView = Utils.findRequiredViewAsType(source, R.id.status_bar_gradient_view,"field 'statusBarGradientView'", RelativeLayout.class);
    // Each environment row, production here and beta and dev below, follows the same find, cast
    // and debounced click pattern, calling its own selected method.
    view = Utils.findRequiredView(source, R.id.ll_id_prod_env, "field 'llProdEnv' and method 'prodEnvSelected'");
    target.llProdEnv = Utils.castView(view, R.id.ll_id_prod_env,"field 'llProdEnv'", LinearLayout.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
      target.prodEnvSelected();
      }
    });
    target.tvProdVersion = Utils.findRequiredViewAsType(source, R.id.tv_id_prod_version,"field 'tvProdVersion'", TextView.class);
    target.tvProdText = Utils.findRequiredViewAsType(source, R.id.tv_id_prod_text,"field 'tvProdText'", TextView.class);
    // DebouncingOnClickListener keeps its enabled flag static, so a click on any of these rows
    // briefly blocks clicks on the others too.
    view = Utils.findRequiredView(source, R.id.ll_id_beta_env, "field 'llBetaEnv' and method 'betaEnvSelected'");
    target.llBetaEnv = Utils.castView(view, R.id.ll_id_beta_env,"field 'llBetaEnv'", LinearLayout.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
      target.betaEnvSelected();
      }
    });
    target.tvBetaVersion = Utils.findRequiredViewAsType(source, R.id.tv_id_beta_version,"field 'tvBetaVersion'", TextView.class);
    target.tvBetaText = Utils.findRequiredViewAsType(source, R.id.tv_id_beta_text,"field 'tvBetaText'", TextView.class);
    // The dev row is bound and wired the same way as the two before it.
    view = Utils.findRequiredView(source, R.id.ll_id_dev_env, "field 'llDevEnv' and method 'devEnvSelected'");
    target.llDevEnv = Utils.castView(view, R.id.ll_id_dev_env,"field 'llDevEnv'", LinearLayout.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
      target.devEnvSelected();
      }
    });
    target.tvDevVersion = Utils.findRequiredViewAsType(source, R.id.tv_id_dev_version,"field 'tvDevVersion'", TextView.class);
    target.tvDevText = Utils.findRequiredViewAsType(source, R.id.tv_id_dev_text,"field 'tvDevText'", TextView.class);
    target.tvSelectEnvText = Utils.findRequiredViewAsType(source, R.id.tv_id_select_env_text,"field 'tvSelectEnvText'", TextView.class);
    // Field names need not match ids: tv_recommended fills tvRecommendDuringOptInstall and
    // tv_id_less_time fills tvLessTimeDuringOptInstall.
    target.tvRecommendDuringOptInstall = Utils.findRequiredViewAsType(source, R.id.tv_recommended,"field 'tvRecommendDuringOptInstall'", TextView.class);
    target.tvLessTimeDuringOptInstall = Utils.findRequiredViewAsType(source, R.id.tv_id_less_time,"field 'tvLessTimeDuringOptInstall'", TextView.class);
  }

  /**
   * Calling this leaves target holding every view reference set in the constructor.
   */
  public void unbind() {
  }
}
