/*
 * Walks the profile-picture flow across two activities. A 400 by 300 JPEG is written to the cache
 * folder, and a touch on the profile image starts a gallery pick. The file's URI is fed back, the
 * cropper started for result is built from its intent and run, and its result is handed back to
 * the profile screen. Submitting then uploads the picture, and the test checks the success message
 * and the stored image path.
 */
package com.cysaro.dronalite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.cysaro.dronalite.OnServer;
import com.cysaro.mondelezphil.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import app.db.DBManager;

/** A new profile picture: picked from the gallery, cropped, and uploaded from the profile screen. */
@RunWith(RobolectricTestRunner.class)
public class ImageCropperActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        OnServer.start();
    }

    @AfterClass
    public static void stopServer() {
        OnServer.stop();
    }

    @Test
    public void aPickedPhotoIsCroppedAndUploadedAsTheProfilePicture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        OnServer.freshApp(app);
        OnServer.signIn(app);
        // Granted up front so the picked file can be read without a permission prompt in the flow.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File photo = new File(app.getCacheDir(), "photo.jpg");
        // A blank RGB image written as JPEG gives the cropper a real file to decode.
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", photo);

        UserDetailsActivity profile = Robolectric.buildActivity(UserDetailsActivity.class,
                new Intent(app, UserDetailsActivity.class)).setup().get();
        // A filled designation field shows the profile has loaded before the image is touched.
        OnServer.idleUntil("the profile", 60000, () -> profile.designationField.getText().length() > 0);
        long now = SystemClock.uptimeMillis();
        // A raw ACTION_DOWN at (10, 10) is dispatched to the image as a finger press.
        profile.profileImage.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ShadowActivity.IntentForResult gallery = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // No gallery runs here, so the test plays its part by returning the photo's file URI.
        shadowOf(profile).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // Handling the picked photo starts the cropper for result, and its intent carries the
        // photo to crop.
        ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        ImageCropperActivity cropper = Robolectric.buildActivity(ImageCropperActivity.class, crop.intent).setup().get();
        // The progress bar goes away once the photo is loaded into the cropper.
        OnServer.idleUntil("the photo in the cropper", 60000, () -> cropper.progressBar.getVisibility() == View.GONE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the layout pass that places the crop window
        cropper.cropButton.performClick();
        assertTrue(cropper.isFinishing());
        // Cropping sets a result and finishes the cropper; that result is handed back to the
        // profile screen the way the system would.
        shadowOf(profile).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        // With a new picture waiting, the submit button reads as save.
        assertEquals(profile.getString(R.string.save), profile.submitButton.getText().toString());
        profile.submitButton.performClick();
        Intent shown = OnServer.awaitStart(profile, DialogThemeActivity.class);
        assertEquals(profile.getString(R.string.profile_update_successfull), shown.getStringExtra("description"));
        // The stored path now points into the uploads folder, with user id 501 in the file name.
        assertTrue(DBManager.getInstance().getMetaData().getUserVO().getUser_profile_image().contains("/uploads/profile_501_"));
    }
}
