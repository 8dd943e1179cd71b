package app.notification;

import android.content.Context;

import com.cysaro.mondelezphil.R;

public class UserAgents {

	/**
	 * The result begins and ends with a space and places the app_name string resource between
	 * fixed text.
	 */
	public static String getUserAgent(final Context context) {
		StringBuilder userAgent = new StringBuilder();

		userAgent.append(" AppHost; ")
				.append(context.getResources().getString(R.string.app_name))
				.append("/8.2.30 Crosswalk ");

		return userAgent.toString();
	}

}
