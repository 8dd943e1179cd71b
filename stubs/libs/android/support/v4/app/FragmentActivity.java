/*
 * Stand-in for the old support library's android.support.v4.app.FragmentActivity, which is not
 * served here (the app uses androidx). Glide 3.7.0 names it in an overload of Glide.with and in
 * an instanceof check; no activity of the app is one, so Glide takes its plain Activity path.
 */
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {
}
