/*
 * Watches the external images collection in MediaStore and reports a new screenshot to a listener.
 * Once startObserving registers the observer, each change is handled in order: login and password
 * screens are skipped, read-storage permission is checked, and the changed uri is queried for its
 * newest row. That row is accepted only if its path contains "screenshots" and it was added within
 * the last 10 seconds. A path equal to the last one reported is not reported again, and missing
 * permission calls onDetectionFailed instead. startObserving and stopObserving both go through the
 * weak reference, so the activity must still be reachable when they are called.
 */
package app.notification;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.DronaLoginActivity;
import com.cysaro.dronalite.activities.ForgotPasswordActivity;
import com.cysaro.dronalite.activities.PasswordActivity;
import com.cysaro.dronalite.activities.ThirdPartyLoginActivity;

import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;

public class ScreenshotDetector {

    /**
     * This strong reference is used only for the screen-type check in onChange. All context work
     * goes through activityRef instead.
     */
    public Activity activity;
    public WeakReference<Activity> activityRef;

    public interface ScreenshotListener {
        void onScreenshotTaken(String tempUrl);
        void onDetectionFailed();
    }
    public ScreenshotListener listener;

    public ContentObserver screenshotObserver = new ContentObserver(new Handler()){

        // This field lives inside the observer, so duplicate suppression only spans callbacks of
        // this detector. It starts empty, so the first path found is always reported.
        public String lastScreenshotPath = "";

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override public void onChange(boolean selfChange) {
            super.onChange(selfChange);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);

            try{
                if((activity instanceof DronaLoginActivity || activity instanceof PasswordActivity || activity instanceof ThirdPartyLoginActivity || activity instanceof ForgotPasswordActivity)){
                    return;
                }
                if(hasStoragePermission()){
                    // The window is 10000 ms: a file added 3 s ago passes, while one added 12 s
                    // ago is rejected.
                    String screenshotPath = findRecentScreenshot(activityRef.get(), uri, 10000);
                    if (screenshotPath != null) {
                        // Report each screenshot only once
                        if (lastScreenshotPath == null || !lastScreenshotPath.equals(screenshotPath)) {
                            notifyScreenshot(screenshotPath);
                        }
                        // Updated even when nothing was reported, so a path seen twice in a row is
                        // reported only the first time.
                        lastScreenshotPath = screenshotPath;
                    }
                }else{
                    notifyFailure();
                }
            }catch (Exception e){
                Utils.logException(e,"onChange","ScreenshotDetectionDelegate");
            }
        }
    };

    public ScreenshotDetector(Activity activityObj, ScreenshotListener screenshotListener){
        this.activity = activityObj;
        this.activityRef = new WeakReference<>(activityObj);
        this.listener = screenshotListener;
    }

    public final String findRecentScreenshot(Context context, Uri uri, int timeoutMillis) {
        String filePath = null;
        Cursor cursor = null;
        long timeTaken = 0;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            // Sorting by DATE_ADDED descending makes moveToFirst land on the newest row for this
            // uri.
            cursor = contentResolver.query(uri, new String[] {
                    MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.ImageColumns.DATA,
                    MediaStore.Images.ImageColumns.DATE_ADDED,
            }, null, null, MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
            if (cursor != null && cursor.moveToFirst()) {
                filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));

                timeTaken = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED));
            }
        } catch (IllegalStateException e) {
        } finally {
            if (cursor != null) cursor.close();
        }

        // If the query threw IllegalStateException or found no rows, filePath stays null and
        // timeTaken stays 0. Both checks then fail, and the method returns null.
        return (isScreenshotPath(filePath) && isRecent(timeTaken, timeoutMillis)) ? filePath : null;
    }

    // DATE_ADDED is in seconds, the timeout in milliseconds
    public final boolean isRecent(long timeTaken, int timeout) {
        if (timeTaken > 0) {
            // DATE_ADDED is scaled to milliseconds. For example, 1000 s becomes 1000000 ms; with
            // now at 1004000 ms, delta is 4000, which is below 10000, so the file counts as
            // recent. A negative delta, meaning a timestamp in the future, is rejected.
            long delta = System.currentTimeMillis() - (timeTaken * 1000);
            return delta >= 0 && delta < timeout;
        }
        return false;
    }

    public final boolean hasStoragePermission() {
        // 0 is PackageManager.PERMISSION_GRANTED. Below Jelly Bean this returns false, so every
        // change there ends in notifyFailure.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && ContextCompat.checkSelfPermission(activityRef.get(), Manifest.permission.READ_EXTERNAL_STORAGE) == 0;
    }
    public final boolean isScreenshotPath(String filePath) {
        // A case-insensitive substring test, so any path containing a "Screenshots" folder
        // matches.
        return filePath != null && filePath.toLowerCase().contains("screenshots");
    }

    public final void notifyScreenshot(String path) {
        if (listener != null) {
            listener.onScreenshotTaken(path);
        }
    }

    public final void notifyFailure() {
        if (listener != null) {
            listener.onDetectionFailed();
        }
    }

    public void startObserving() {
        // Passing true delivers changes to individual image uris under the collection, which
        // onChange then queries directly.
        activityRef.get().getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, screenshotObserver);
    }

    public void stopObserving() {
        activityRef.get().getContentResolver().unregisterContentObserver(screenshotObserver);
    }


}
