/*
 * Static helpers for the window and the app session: status-bar colour and icon style, status-bar
 * height, a screen capture, a stored boolean preference, account-lock records and broadcasts, and
 * a Cordova web-view flush. The status-bar methods read the configured colour and style from the
 * application metadata held by AppState, and applyStatusBarStyle tints the bar before it sets the
 * icon style through setStatusBarStyle. Several methods cast the given Context to Activity, so
 * they need an Activity.
 */
package app.notification;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.text.format.DateFormat;
import android.view.View;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.CategoryVO;

import app.db.DBManager;
import app.ui.fragments.ScreenshotDialogFragment;

import androidx.core.content.ContextCompat;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONObject;

public class StatusBars {
	
	public static void resetSession() {
		DBManager.getInstance().clearAccountLock();
	}
	
	public static void saveAccountLock(String userId, String logId, String backgroundImage, String passcode) {
		// Every save passes the same fixed key together with the user id, log id, background image
		// and passcode.
		DBManager.getInstance().insertOrUpdateAccountLock("account_lock_key", userId, logId, backgroundImage, passcode);
	}
	
	public static void flushWebViewCallbacks(final CordovaWebView view) {
		// Other engine types are left alone, so the call does nothing for them.
		if(view.getEngine() instanceof SystemWebViewEngine) {
			// Queuing an empty statement makes the bridge send every pending message with it.
			view.sendJavascript("");
		}
	}
	
	public static String colorToHex(final Context context, final int colorID, final boolean prefix) {
		// toHexString of the ARGB int drops leading zeros: opaque red 0xFFFF0000 gives "ffff0000",
		// but a fully transparent colour gives fewer than eight digits.
		String colorCode = Integer.toHexString(ContextCompat.getColor(context, colorID));
		return (prefix==true)?("#" + colorCode):colorCode;
	}
	
	public static String invertStatusBarStyle(CategoryVO categoryVO) {
		if(categoryVO!=null && categoryVO.getStatusBarContentStyle()!=null) {
			// The match ignores case, so "dark" and "Dark" both give "LIGHT"; a null category, a
			// null style or any other value gives null.
			if(categoryVO.getStatusBarContentStyle().equalsIgnoreCase("DARK")) return "LIGHT";
			if(categoryVO.getStatusBarContentStyle().equalsIgnoreCase("LIGHT")) return "DARK";
		}
		return null;
	}
	
	public static void setLightStatusBar(Activity activity) {
		setStatusBarStyle(activity, "LIGHT");
	}
	
	public static void setStatusBarStyle(Activity activity, String style) {
		// Below API 23 the method changes nothing.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			View decorView = activity.getWindow().getDecorView();
			
			// Reads the current flags and changes only the light-status-bar bit, so the other
			// system UI flags keep their values.
			int visibilityFlags = decorView.getSystemUiVisibility();
			
			// without an explicit style, use the application's configured one
			if(style==null || style.length()==0 || style.equalsIgnoreCase("null")) {
				AppState s = AppState.getInstance();
				style = s.getMeta().getApplicationVO().getStatusbarStyle();
			}
			// The check is case-sensitive: only exactly "DARK" clears the flag, which gives light
			// icons. Any other value, including "dark" or a null configured style, sets the flag.
			if(style!=null && style.equals("DARK")) {
				// Disable the flag
				visibilityFlags = visibilityFlags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			}
			else {
				// Enable the flag
				visibilityFlags = visibilityFlags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			}
			
			decorView.setSystemUiVisibility(visibilityFlags);
		}
	}
	
	public static ScreenshotDialogFragment parseConfig(final JSONObject layoutJSON) {
		return ScreenshotDialogFragment.newAccountLockInstance(layoutJSON, 3);
	}

	public static int getStatusBarHeight(final Context context) {
		int result = 0;
		// getIdentifier returns 0 when the platform has no such dimension, and the method then
		// returns 0.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
	
	public static boolean hasCustomHomeScreenPref(Context context) {
		boolean blnHas = true;
		
		SharedPreferences prefs = context.getSharedPreferences("show_custom_home_screen_pref", Context.MODE_PRIVATE);
		// True whenever the key is stored, even when its stored value is false.
		if(prefs.contains("showCustomHomeScreen") == false) blnHas = false;
		
		return blnHas;		
	}
	
	public static boolean getShowCustomHomeScreen(Context context) {
		boolean blnShowCustomHome = false;
		
		SharedPreferences prefs = context.getSharedPreferences("show_custom_home_screen_pref", Context.MODE_PRIVATE);
		try {
			// A missing key gives false. If the key holds another type, getBoolean throws, the
			// error is logged and false is returned.
			blnShowCustomHome = prefs.getBoolean("showCustomHomeScreen", false);
		} catch(Exception e) {
			Utils.logException(e, "getShowCustomHomeScreenFromSharedPreferences", "Utils");
		}
		
		return blnShowCustomHome;
	}
	
	public static boolean isHexColor(String strSource) {
		// matches() must cover the whole string, so only exactly 8 or 16 hex digits pass:
		// "FF00AA11" matches, but "FF00AA" and "#FF00AA11" do not.
		String strPattern = "(?:[0-9a-fA-F]{8}){1,2}$";
		
		Pattern pattern = Pattern.compile(strPattern);
		Matcher matcher = pattern.matcher(strSource);
		
		return matcher.matches();
	}
	
	public static void setShowCustomHomeScreen(Context context, boolean blnShowCustomHome) {
		try {
			SharedPreferences prefs = context.getSharedPreferences("show_custom_home_screen_pref", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			
			// clear() removes every other key in this preference file before the single boolean is
			// written.
			editor.clear();
			editor.putBoolean("showCustomHomeScreen", blnShowCustomHome);
			// apply() saves to memory at once and writes to disk in the background.
			editor.apply();
		} catch(Exception e) {
			Utils.logException(e, "setShowCustomHomeScreenInSharedPreferences", "Utils");
		}
	}
	
	public static void applyStatusBarStyle(Context context) {
		AppState appState = AppState.getInstance();
		AppVO appVO = appState.getMeta().getApplicationVO();
		
		if (Utils.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP) {
			//check color exists or not
			if (appVO.getStatusbarColor() != null && !appVO.getStatusbarColor().equals("") && !appVO.getStatusbarColor().equalsIgnoreCase("null")) {
				//tint the status bar on lollipop and above
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					SystemBarTintManager tintObj = new SystemBarTintManager((Activity)context);
					tintObj.setStatusBarTintEnabled(true);
					tintObj.setNavigationBarTintEnabled(false);
					// The stored colour has no '#', so "FF5722" becomes "#FF5722" before it is
					// parsed.
					tintObj.setStatusBarTintColor(Color.parseColor("#" + appVO.getStatusbarColor()));
				}
			}
		}
		
		// The icon style is applied whether or not the bar was tinted.
		setStatusBarStyle(((Activity)context), appVO.getStatusbarStyle());
	}
	
	public static void sendLockAction(Context context) {
		Utils.sendLocalBroadcast("action_lock_account", context, null);
	}
	
	public static Bitmap captureScreen(Context context) {
		DateFormat.format("yyyy-MM-dd_hh:mm:ss", new Date());
		Bitmap imageBitmap = null;
		try {
			View decorView = ((Activity)context).getWindow().getDecorView();
			decorView.setDrawingCacheEnabled(true);
			decorView.buildDrawingCache();
			Bitmap bitmap = decorView.getDrawingCache();
			Rect frame = new Rect();
			((Activity)context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			// The visible frame's top edge gives the status-bar height. With a display 1920 pixels
			// high and top at 72, the bitmap keeps rows 72 to 1919, which is 1848 rows.
			int statusBarHeight = frame.top;
			
			imageBitmap = Bitmap.createBitmap(bitmap, 0, statusBarHeight, ((Activity)context).getWindowManager().getDefaultDisplay().getWidth(), ((Activity)context).getWindowManager().getDefaultDisplay().getHeight() - statusBarHeight);
			
			decorView.destroyDrawingCache();
		} catch (final Throwable e) {
			e.printStackTrace();
		}
		
		return imageBitmap;
	}
	
}
