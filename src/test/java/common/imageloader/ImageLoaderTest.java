package common.imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageLoaderTest {

    static class Recorder implements ImageLoader.ImageCallback {
        final List<String> events = new ArrayList<>();
        Bitmap bitmap;

        @Override
        public void onLoadStart() {
            events.add("start");
        }

        @Override
        public void onLoadError() {
            events.add("error");
        }

        @Override
        public void onImageLoaded(Bitmap bitmap, int width, int height, int imageType, boolean isLoadedFromCache, String key) {
            this.bitmap = bitmap;
            events.add("loaded " + key + " " + isLoadedFromCache);
        }
    }

    @Test
    public void aDownloadedFileIsDecodedAndHandedToTheCallback() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = new File(context.getFilesDir() + "/dhq/Images/ListImages");
        dir.mkdirs();
        Bitmap source = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "cid42.png"))) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        ImageLoader loader = new ImageLoader(context);
        Recorder recorder = new Recorder();
        loader.loadImage(recorder, "cid42", "NA", 0, 0, 0, 291, false, 0, true, false, "/ListImages");
        loader.executor.shutdown();
        assertTrue(loader.executor.awaitTermination(5, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[start, loaded cid42 true]", recorder.events.toString());
        assertNotNull(recorder.bitmap);
    }

    @Test
    public void aMissingFileWithoutUrlReportsAnError() throws Exception {
        ImageLoader loader = new ImageLoader(RuntimeEnvironment.getApplication());
        Recorder recorder = new Recorder();
        loader.loadImage(recorder, "absent", "", 0, 0, 0, 296, false, 0, false);
        loader.executor.shutdown();
        assertTrue(loader.executor.awaitTermination(5, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[start, error]", recorder.events.toString());
    }
}
