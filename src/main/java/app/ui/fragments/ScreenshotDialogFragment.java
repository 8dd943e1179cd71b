/*
 * Shows a square dialog that either offers a bug report after a screenshot or a shake (screen
 * types 1 and 2) or tells the user the account is locked (3) or deactivated (4). One of the two
 * factories packs the type and its data into the fragment arguments. onCreateDialog inflates the
 * layout into an AlertDialog, onStart sizes the window, and onResume calls setupViews. setupViews
 * reads the arguments back into the screenType, screenshotPath and accountLockInfo fields and
 * fills the views. The single action text then starts the bug report, opens an info link or closes
 * the app, depending on screenType, and dismissing a type 3 dialog also sends the close-app
 * broadcast.
 */
package app.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.BugReportWebviewActivity;
import com.cysaro.mondelezphil.R;
import androidx.fragment.app.DialogFragment;
import com.bumptech.glide.Glide;
import com.bumptech.glide.DrawableTypeRequest;

import org.json.JSONObject;

public class ScreenshotDialogFragment extends DialogFragment {

    /**
     * Holds 1, the screenshot layout, until setupViews reads key_screen_type; after that it holds
     * whatever type the arguments carried, which the click handler and onDismiss then compare
     * against.
     */
    public int screenType = 1;
    /**
     * Filled from the arguments by setupViews for every type other than 3 and 4, and handed to the
     * bug report through getScreenshotPath.
     */
    public String screenshotPath;
    /**
     * Parsed from the account_lock_array argument for types 3 and 4; stays null if parsing fails
     * or the arguments are absent.
     */
    public JSONObject accountLockInfo;

    /**
     * Builds a screenshot or shake dialog, so screenType is expected to be 1 or 2 here; the last
     * four strings are stored as given so the click handler can pass them on to the bug report.
     */
    public static ScreenshotDialogFragment newScreenshotInstance(String path, int screenType, String sourcetype,
                                                                 String idd, String plugin_evn, String plugin_version) {
        ScreenshotDialogFragment screenshotFragment = new ScreenshotDialogFragment();
        Bundle args = new Bundle();
        args.putString("key_screenshot_path", path);
        args.putInt("key_screen_type", screenType);
        args.putString("source_type", sourcetype);
        args.putString("icon_id", idd);
        args.putString("plugin_evn", plugin_evn);
        args.putString("plugin_version", plugin_version);
        screenshotFragment.setArguments(args);
        return screenshotFragment;
    }


    /**
     * Builds an account lock or deactivation dialog, so screenType is expected to be 3 or 4. The
     * JSON travels as its string form because a Bundle cannot hold a JSONObject, and setupViews
     * parses it back.
     */
    public static ScreenshotDialogFragment newAccountLockInstance(JSONObject accountLockContainer, int screenType) {
        ScreenshotDialogFragment screenshotFragment = new ScreenshotDialogFragment();
        Utils.logByLevel("e", "ScreenshotDialogFragment", accountLockContainer.toString());
        Bundle args = new Bundle();
        args.putInt("key_screen_type", screenType);
        args.putString("account_lock_array", accountLockContainer.toString());
        screenshotFragment.setArguments(args);
        return screenshotFragment;
    }

    /**
     * Runs on every onResume, so it re-reads the arguments and resets texts, visibility and the
     * click listener each time the dialog returns to the foreground. Views are looked up through
     * the window's decor view because onCreateDialog hands the layout to the AlertDialog instead
     * of returning it from onCreateView.
     */
    public final void setupViews() {
        Dialog d = getDialog();
        if (d != null && d.getWindow() != null && d.getWindow().getDecorView() != null) {
            View v = d.getWindow().getDecorView();
            if (v != null) {
                TextView textDescription;
                TextView title, textDescriptionAccLock;
                ImageView screenshot;
                WebView svg;
                LinearLayout ll_id_screenshot, ll_id_account_lock;

                textDescription = (TextView) v.findViewById(R.id.text_bug_feedback);
                title = (TextView) v.findViewById(R.id.textView);
                TextView captureMessageText = (TextView) v.findViewById(R.id.textView2);
                textDescriptionAccLock = (TextView) v.findViewById(R.id.textViewAccLock);
                screenshot = (ImageView) v.findViewById(R.id.iv_screenshot);
                ll_id_screenshot = (LinearLayout) v.findViewById(R.id.ll_id_screenshot);
                ll_id_account_lock = (LinearLayout) v.findViewById(R.id.ll_id_account_lock);
                svg = (WebView) v.findViewById(R.id.iv_screenshot_svg);
                // Loaded from asset files on each call; title, capture message, lock text and
                // action text each get a fixed weight.
                Typeface regularTypeface = Typeface.createFromAsset(getContext().getAssets(), "Montserrat_Regular.ttf");
                Typeface lightTypeface = Typeface.createFromAsset(getContext().getAssets(), "Montserrat_Light.ttf");
                Typeface semiBoldTypeface = Typeface.createFromAsset(getContext().getAssets(), "Montserrat_SemiBold.ttf");
                title.setTypeface(regularTypeface);
                captureMessageText.setTypeface(lightTypeface);

                textDescriptionAccLock.setTypeface(lightTypeface);
                textDescription.setTypeface(semiBoldTypeface);

                /** Read the screen type and its data from the arguments */
                if (getArguments() != null) {
                    // A missing key falls back to 1, so an instance built without a type shows the
                    // screenshot layout.
                    screenType = getArguments().getInt("key_screen_type", 1);
                    if (screenType == 3 || screenType == 4) {
                        try {
                            // If the string is missing or malformed, the exception is caught and
                            // logged and accountLockInfo is left unchanged.
                            accountLockInfo = new JSONObject(getArguments().getString("account_lock_array"));
                        } catch (Exception e) {
                            Utils.logException(e, "fnInitialize", "ScreenshotDialogFragment");
                        }
                    } else {
                        screenshotPath = getArguments().getString("key_screenshot_path");
                    }
                }
                // JavaScript is enabled for the WebView that shows the bundled HTML pages in types
                // 1 and 2.
                svg.getSettings().setJavaScriptEnabled(true);
                /** Show data according to screen type */
                switch (screenType) {
                    // Types 1 and 2 keep the layout's default visibility, showing the screenshot
                    // section with an asset page in the WebView; only the title, the message and
                    // the page differ.
                    case 1: // screenshot
                        title.setText(getResources().getString(R.string.screenshot_detected));
                        captureMessageText.setText(getResources().getString(R.string.screenshot_capture_message));
                        svg.loadUrl("file:///android_asset/reporting/screenshot.html");
                        break;
                    case 2: // shake
                        title.setText(getResources().getString(R.string.shake_detected));
                        captureMessageText.setText(getResources().getString(R.string.shake_capture_message));
                        svg.loadUrl("file:///android_asset/reporting/shake.html");
                        break;
                    case 3: // account locked
                        // Types 3 and 4 swap the screenshot section for the account lock section
                        // and show the ImageView instead of the WebView.
                        ll_id_screenshot.setVisibility(View.GONE);
                        ll_id_account_lock.setVisibility(View.VISIBLE);
                        textDescriptionAccLock.setText(accountLockInfo.optString("lock_msg"));
                        // optString yields an empty string for a missing key, so the label from
                        // the JSON is used only when it is present and non-empty; otherwise the
                        // more_info string resource is shown.
                        if (accountLockInfo.optString("action_button_text") != null && !accountLockInfo.optString("action_button_text").isEmpty()) {
                            textDescription.setText(accountLockInfo.optString("action_button_text"));
                        } else {
                            textDescription.setText(R.string.more_info);
                        }
                        if (accountLockInfo.optString("img_url") != null && !accountLockInfo.optString("img_url").isEmpty()) {
                            // Glide loads the remote image asynchronously and shows lock_screen
                            // until it arrives; dontAnimate skips the fade-in.
                            DrawableTypeRequest<String> requestBuilder = Glide.with(getActivity()).load(accountLockInfo.optString("img_url"));
                            requestBuilder.placeholder(R.drawable.lock_screen);
                            requestBuilder.dontAnimate();
                            requestBuilder.into(screenshot);
                            svg.setVisibility(View.GONE);
                            screenshot.setVisibility(View.VISIBLE);
                        } else {
                            svg.setVisibility(View.GONE);
                            screenshot.setVisibility(View.VISIBLE);
                            screenshot.setImageResource(R.drawable.lock_screen);
                        }
                        break;
                    case 4: // account deactivated
                        ll_id_screenshot.setVisibility(View.GONE);
                        ll_id_account_lock.setVisibility(View.VISIBLE);
                        textDescriptionAccLock.setText(accountLockInfo.optString("lock_msg"));
                        // Deactivation ignores action_button_text and img_url: the button always
                        // reads close_app and the image is always the bundled lock_screen
                        // drawable.
                        textDescription.setText(R.string.close_app);
                        svg.setVisibility(View.GONE);
                        screenshot.setVisibility(View.VISIBLE);
                        screenshot.setImageResource(R.drawable.lock_screen);
                        break;
                    default:
                        break;
                }

                // The action text acts as the dialog's only button, and what it does depends on
                // the screenType that setupViews has just set.
                textDescription.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String info_url = null, source_type = null, icon_id = null, plugin_evn = null, plugn_version = null;

                        if (getArguments() != null) {
                            // This reads key_screen_type straight from the arguments, so a missing
                            // key yields 0 rather than the default 1 used above, and execution
                            // takes the else branch.
                            if (getArguments().getInt("key_screen_type") == 3) {
                                try {
                                    info_url = accountLockInfo.optString("info_url");
                                } catch (Exception e) {
                                    Utils.logException(e, "fnInitialize", "ScreenshotDialogFragment");
                                }

                            } else {
                                // For types other than 3 these four values come from
                                // newScreenshotInstance; for type 4, or when keys are absent, they
                                // are null and that case does not use them.
                                source_type = getArguments().getString("source_type");
                                icon_id = getArguments().getString("icon_id");
                                plugin_evn = getArguments().getString("plugin_evn");
                                plugn_version = getArguments().getString("plugin_version");
                            }
                        }
                        switch (screenType) {
                            case 1:
                            case 2:
                                // Passes the stored screenshot path and the four values to the bug
                                // report screen, then closes this dialog.
                                BugReportWebviewActivity.startReport(getActivity(), "BUG", "", "", getScreenshotPath(ScreenshotDialogFragment.this), source_type, icon_id, plugin_evn, plugn_version);
                                ScreenshotDialogFragment.this.dismiss();
                                break;
                            case 3:
                                // The link opens only when an activity exists and info_url is
                                // non-empty; in every case the host activity is then finished and
                                // the close-app broadcast is sent.
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                                browserIntent.setData(Uri.parse(info_url));
                                if (getActivity() != null && info_url != null && !info_url.isEmpty()) {
                                    getActivity().startActivity(browserIntent);
                                }
                                getActivity().finish();
                                Utils.sendLocalBroadcast("finish_all_activities_close_app", getActivity(), null);
                                break;
                            case 4:
                                // Deactivation finishes the host activity and sends the close-app
                                // broadcast without opening any link.
                                if (getActivity() != null) {
                                    getActivity().finish();
                                    Utils.sendLocalBroadcast("finish_all_activities_close_app", getActivity(), null);
                                }
                                break;
                        }
                    }
                });
            }
        }
    }


    /**
     * Static accessors that return the instance fields; getScreenshotPath is how the click
     * listener reaches screenshotPath.
     */
    public static JSONObject getAccountLockInfo(ScreenshotDialogFragment screenshotFragment) {
        return screenshotFragment.accountLockInfo;
    }

    public static String getScreenshotPath(ScreenshotDialogFragment screenshotFragment) {
        return screenshotFragment.screenshotPath;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The custom layout is set through AlertDialog.Builder, so the fragment has no view of its
        // own and setupViews finds its views through the dialog window.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        builder.setView(inflater.inflate(R.layout.screenshot_dialog, null));
        AlertDialog dialog = builder.create();
        // Removes the window title so only the inflated layout shows.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Views are filled here, once the dialog window and its content exist, and again on each
        // later resume.
        setupViews();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Sizes the window as a square: 90% of the shorter screen side plus 40 dp, capped at 415 dp.
     * For a 1080 by 1920 screen the shorter side is 1080 and 90% of it is 972. If 40 dp is 120 px
     * and 415 dp is 1245 px, the total of 1092 stays under the cap, while a 1600 px side gives
     * 1560 and is cut to 1245.
     */
    public final void adjustDialogSize() {
        if (getDialog() != null && getDialog().getWindow() != null) {
            DisplayMetrics displayMetrics = Utils.getDisplayMetrics(getActivity());
            int width = displayMetrics.widthPixels;
            int height = displayMetrics.heightPixels;
            int minValue = Math.min(width, height);
            int dimension = (int) (minValue * 0.9) + Utils.dpToPx(getActivity(), 40);
            int MAX_DIMENSION = Utils.dpToPx(getActivity(), 415);
            dimension = dimension > MAX_DIMENSION ? MAX_DIMENSION : dimension;
            getDialog().getWindow().setLayout(dimension, dimension);
        }

    }


    @Override
    public void onStart() {
        super.onStart();
        // Sizing happens in onStart, when the dialog window exists, and is reapplied each time the
        // dialog starts.
        adjustDialogSize();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // A locked account also sends the close-app broadcast when the dialog is dismissed any
        // other way, such as a back press; type 4 sends it only from its button.
        if (screenType == 3) {
            Utils.sendLocalBroadcast("finish_all_activities_close_app", getActivity(), null);
        }
    }
}
