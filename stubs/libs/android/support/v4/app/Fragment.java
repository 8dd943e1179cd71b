/*
 * Stand-in for the old support library's android.support.v4.app.Fragment, which is not served
 * here (the app uses androidx). Glide 3.7.0 names it in an overload of Glide.with; the type has
 * to exist for javac to pick the Context/Activity overloads the app calls. Nothing creates one.
 */
package android.support.v4.app;

public class Fragment {
}
