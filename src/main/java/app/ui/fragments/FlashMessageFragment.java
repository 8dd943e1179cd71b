/*
 * Shows a dialog for the notification data currently held in AppState. The dialog shows its title
 * as the text and its icon at the top, with either an open and close pair or a single OK button.
 * onAttach keeps the activity as context, and onCreateView reads the data and wires the views.
 * onClick either dismisses the dialog or, for open, makes the data current, saves the cid info and
 * opens the content through Utils.openContent. Any failure while building the view is logged and
 * rootView is returned as it stands.
 */
package app.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.mondelezphil.R;

import app.notification.AppState;
import androidx.fragment.app.DialogFragment;
import common.imageloader.ImageLoader;
import common.imageloader.ImageLoader.ImageCallback;

public class FlashMessageFragment extends DialogFragment implements View.OnClickListener, ImageCallback {

    public Button openButton, closeButton, okButton;
    public LinearLayout twoButtonLayout;
    public RelativeLayout okButtonLayout;
    public TextView description, topPanelText;
    public String appIcon, cid, type, title, textSubtype;
    public ImageThumbLayout topImage;
    public Typeface lightTypeface, regularTypeface;
    public Context context;
    public View rootView;
    /**
     * position, shouldNotify and closeOnOpen are passed unchanged to saveCidInfo and openContent.
     * Nothing in this class changes them.
     */
    public int position = 0;
    public boolean shouldNotify = true;
    public boolean closeOnOpen = false;
    /**
     * Replaced in onCreateView by the shared AppState data; onClick hands the same object back as
     * current data.
     */
    public DataVO dataVO = new DataVO();

    /**
     * Takes no arguments, because all content comes from AppState when the view is created.
     */
    public static FlashMessageFragment newInstance() {
        FlashMessageFragment flashMessageFragment = new FlashMessageFragment();
        return flashMessageFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Used later for assets, the image loader and shared preferences, so onCreateView and
        // onClick rely on attachment having happened.
        this.context = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // To define how dialog styled
        setStyle(0, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {


            // getDialog is non-null only when the fragment is shown as a dialog; a null here
            // throws and is logged. The no-title feature is requested before the window content is
            // set.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            rootView = inflater.inflate(R.layout.flash_message_layout, container,
                    false);
            ImageLoader imageLoader = new ImageLoader(context);
            // Reads the shared current data; a null type or subtype is treated as not matching.
            dataVO = AppState.getInstance()
                    .getData();
            cid = dataVO.getCid();
            type = dataVO.getType();
            title = dataVO.getTitle();
            textSubtype = dataVO.getTextSubtype();
            appIcon = dataVO.getAppIcon();
            Utils.logByLevel("e", "Flash Fragment", title);

            openButton = (Button) rootView.findViewById(R.id.openButton);
            closeButton = (Button) rootView.findViewById(R.id.closeButton);
            okButton = (Button) rootView.findViewById(R.id.ok_button);
            twoButtonLayout = (LinearLayout) rootView.findViewById(R.id.twoButtonLayout);
            okButtonLayout = (RelativeLayout) rootView.findViewById(R.id.ok_button_layout);
            description = (TextView) rootView.findViewById(R.id.description);
            topPanelText = (TextView) rootView.findViewById(R.id.topPanelTextview);
            topImage = (ImageThumbLayout) rootView.findViewById(R.id.topImage);
            topImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            topImage.setAdjustViewBounds(true);
            lightTypeface = Typeface.createFromAsset(context.getAssets(),
                    "Montserrat_Light.ttf");
            Typeface extraLight = Typeface.createFromAsset(context.getAssets(),
                    "Montserrat_ExtraLight.ttf");
            regularTypeface = Typeface.createFromAsset(context.getAssets(),
                    "Montserrat_Regular.ttf");

            topPanelText.setTypeface(regularTypeface);
            description.setTypeface(lightTypeface);
            openButton.setTypeface(regularTypeface);
            closeButton.setTypeface(regularTypeface);
            okButton.setTypeface(regularTypeface);
            // The title, not a separate body, becomes the visible message text.
            description.setText(title);
            // Plain text messages hide the open/close pair and show only OK, except those with
            // subtype app_noti. Every other type keeps the pair.
            if ("text".equalsIgnoreCase(type)
                    && !"app_noti".equalsIgnoreCase(textSubtype)) {
                twoButtonLayout.setVisibility(View.GONE);
                okButtonLayout.setVisibility(View.VISIBLE);
            }
            imageLoader.loadImage(topImage, "lstimg_" + cid,
                    appIcon, 0, 0, 0, 756, false,
                    R.drawable.bell, false, false, "/ListImages");
            openButton.setOnClickListener(this);
            closeButton.setOnClickListener(this);
            okButton.setOnClickListener(this);
            openButton.setBackgroundResource(R.drawable.button_pressed);
            closeButton.setBackgroundResource(R.drawable.button_pressed);
            okButton.setBackgroundResource(R.drawable.button_pressed);
        } catch (Exception e) {
            Utils.logException(e, "onCreateView",
                    "FlashMessageFragment");
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.closeButton: {
                getDialog().dismiss();
                break;
            }
            case R.id.openButton: {
                // Marks the shown data as current and its cid as base URL before opening the
                // content, then dismisses.
                AppState.getInstance().setCurrentData(dataVO);
                AppState.getInstance()
                        .setBaseUrl(cid);
                // Saves cid info in the private cidInfoPref preferences, passing an empty string
                // and this fragment's position.
                SharedPreferences ps = context.getSharedPreferences(
                        "cidInfoPref", Context.MODE_PRIVATE);
                Utils.saveCidInfo(context, ps, cid, "", position,
                        null);
                Utils.openContent(
                        null,
                        dataVO,
                        position,
                        context,
                        shouldNotify, closeOnOpen);
                getDialog().dismiss();

                break;
            }
            case R.id.ok_button: {
                getDialog().dismiss();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onLoadStart() {

    }

    @Override
    public void onImageLoaded(Bitmap bitmap, int layer, int imageToLoad, int imageIndex, boolean fromImageClick, String tag) {
        // A null bitmap is ignored, and a failure while setting it is only logged.
        if (bitmap != null) {
            try {
                topImage.setImageBitmap(bitmap);
            } catch (Exception e) {
                Utils.logException(e, "", "");
            }

        }

    }

    @Override
    public void onLoadError() {

    }

}
