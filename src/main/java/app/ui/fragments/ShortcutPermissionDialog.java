/*
 * Asks the user to go to the phone's settings, offering cancel and settings buttons and a
 * do-not-show-again checkbox. onCreateView inflates the layout, and bindViews wires the views and
 * opens the preferences file. Either button stores the checkbox state through Utils before
 * dismissing, and the settings button then opens a manufacturer-specific permission screen or the
 * general Settings screen.
 */
package app.ui.fragments;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.mondelezphil.R;
import androidx.fragment.app.DialogFragment;

public class ShortcutPermissionDialog extends DialogFragment implements View.OnClickListener{
	/**
	 * Read in onClick; its state is saved whichever button is pressed.
	 */
	public CheckBox doNotShowCheckBox;
	/**
	 * Opened in bindViews, so onClick relies on onCreateView having run first.
	 */
	public SharedPreferences prefs;
	public Typeface lightTypeface;
	public Typeface semiBoldTypeface;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public static ShortcutPermissionDialog newInstance() {
		ShortcutPermissionDialog shortcutDialog = new ShortcutPermissionDialog();
		return shortcutDialog;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		final View view = inflater.inflate(R.layout.fragment_short_cut_permission, container, false);
		bindViews(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Besides finding the views, it applies asset typefaces and registers this fragment as the
	 * click listener for both buttons.
	 */
	public final void bindViews(View view) {
		 doNotShowCheckBox = (CheckBox) view.findViewById(R.id.cb_id_do_not_show);

		Button btnCancel = (Button) view.findViewById(R.id.btn_id_cancel);
		Button btnSettings = (Button)view.findViewById(R.id.btn_id_settings);
		TextView tv_id_dialog_title = (TextView)view.findViewById(R.id.tv_id_dialog_title);
		TextView dialogMessage = (TextView)view.findViewById(R.id.tv_id_dialog_message);
		 semiBoldTypeface = Typeface.createFromAsset(getContext().getAssets(), "Montserrat_SemiBold.ttf");
		 lightTypeface = Typeface.createFromAsset(getContext().getAssets(), "Montserrat_Light.ttf");
		doNotShowCheckBox.setTypeface(lightTypeface);
		btnCancel.setTypeface(lightTypeface);
		btnSettings.setTypeface(lightTypeface);
		dialogMessage.setTypeface(lightTypeface);
		tv_id_dialog_title.setTypeface(semiBoldTypeface);
		btnCancel.setOnClickListener(this);
		btnSettings.setOnClickListener(this);
		prefs = getActivity().getSharedPreferences("showdialogforpermission", Context.MODE_PRIVATE);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_id_cancel:
				// Both buttons save the checkbox before dismissing, so the choice is kept even
				// when the user only cancels.
				Utils.saveDoNotShowPreference(getContext(), prefs, doNotShowCheckBox.isChecked());
				dismiss();
				break;

			case R.id.btn_id_settings:
				Utils.saveDoNotShowPreference(getContext(),prefs,doNotShowCheckBox.isChecked());
				dismiss();
				// Settings is opened after the dialog has been asked to close.
				openPhoneSettings();
				break;
		}
	}

	/**
	 * When the manufacturer string matches, it builds an explicit intent for that vendor's
	 * permission editor, with this package name as an extra. On other devices it launches the
	 * general Settings screen with request code 0 and leaves intent null, so the later
	 * startActivity is skipped. Any exception, such as the vendor activity being absent, is logged
	 * instead of thrown.
	 */
	public final void openPhoneSettings(){
		Intent intent=null;
		try{
			if ("xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
				//On Xiaomi devices open the MIUI app permission editor
				intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
				intent.setComponent(new ComponentName("com.miui.securitycenter","com.miui.permcenter.permissions.PermissionsEditorActivity"));
				intent.putExtra("extra_pkgname", getContext().getPackageName());
			} else {
				startActivityForResult(new Intent(android.provider.Settings.ACTION_SETTINGS), 0);
			}
			if(intent!= null)  startActivity(intent);
		}catch(Exception ex){
			Utils.logByLevel("e","startPhoneSpecificSettings",String.valueOf(ex));
		}
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Removes the default title bar, leaving only the layout's own title view.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

}
