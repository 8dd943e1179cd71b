/*
 * Checks that a thumbnail stored on disk reaches a list view. The test writes a 4 by 4 PNG named
 * cid42.png into the list images folder and asks ImageLoader to load the id cid42 into an
 * ImageThumbLayout. It then waits for the loader's executor to finish and the main looper to
 * drain, and reads the view's bitmap.
 */
package common.imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import com.cysaro.dronalite.custom.ImageThumbLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    @Test
    public void aStoredThumbnailIsShownInTheListView() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = new File(context.getFilesDir() + "/dhq/Images/ListImages");
        // mkdirs also creates any missing parent folders, so the file can be written into a fresh
        // files directory.
        dir.mkdirs();
        Bitmap source = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "cid42.png"))) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        ImageLoader loader = new ImageLoader(context);
        ImageThumbLayout view = new ImageThumbLayout(context);
        loader.loadImage(view, "cid42", "NA", 0, 0, 0, 291, false, 0, true, false, "/ListImages");
        // shutdown lets the load already submitted finish but accepts no new tasks, and
        // awaitTermination waits up to 5 seconds for it.
        loader.executor.shutdown();
        assertTrue(loader.executor.awaitTermination(5, TimeUnit.SECONDS));
        // Idling runs anything the load posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();

        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // A width of 4 matches the bitmap that was written.
        assertEquals(4, shown.getWidth());
    }
}
