/*
 * Loads a bitmap for a callback target in three tiers: a static in-memory LruCache keyed by sub
 * folder and key, a PNG file under the app's files directory, and an HTTP download into that file.
 * loadImage checks the cache on the caller's thread. It runs the download and decode on a
 * three-thread pool and posts the outcome to the main thread through handler. stop and release
 * shut the pool down, and the next loadImage recreates it.
 */
package common.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import app.notification.ServerUrl;

/**
 * Loads the images the app downloads: each one is kept as "<key>.png" under files/dhq/Images
 * (plus the given sub folder), decoded from there, held in a small memory cache and handed to
 * the target's callback on the main thread.
 */
public class ImageLoader {

    public interface ImageCallback {
        default void onLoadStart() {
        }

        default void onLoadError() {
        }

        void onImageLoaded(Bitmap bitmap, int width, int height, int imageType, boolean isLoadedFromCache, String key);
    }

    /**
     * The limit is in bytes because sizeOf returns each bitmap's byte count: with a 256 MB heap
     * the limit is 32 MB, and least recently used bitmaps are evicted beyond it.
     */
    private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
            (int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };

    public Context context;
    public ExecutorService executor = Executors.newFixedThreadPool(3);
    public Handler handler = new Handler(Looper.getMainLooper());

    public ImageLoader(Context context) {
        this.context = context;
    }

    public void loadImage(ImageCallback target, String key, String url, int index, int width, int height,
                          int imageType, boolean scale, int placeholderRes, boolean useCache) {
        loadImage(target, key, url, index, width, height, imageType, scale, placeholderRes, useCache, false, "");
    }

    /**
     * Shows the placeholder, then reads "<key>.png" from the folder, or downloads the url into it
     * first. A width and height above 0 scale the bitmap down to about that size; refresh skips
     * the memory cache.
     */
    public void loadImage(final ImageCallback target, final String key, final String url, int index,
                          final int width, final int height, final int imageType, boolean scale,
                          int placeholderRes, final boolean useCache, boolean refresh, String subDir) {
        if (target instanceof ImageView && placeholderRes != 0) {
            ((ImageView) target).setImageResource(placeholderRes);
        }
        if (key == null) {
            target.onLoadError();
            return;
        }
        final String cacheKey = subDir + "/" + key;
        // With useCache false or refresh true the lookup is skipped, but a successful load is
        // still stored under the same key further down, replacing the old bitmap.
        Bitmap cached = useCache && !refresh ? memoryCache.get(cacheKey) : null;
        if (cached != null) {
            target.onImageLoaded(cached, width, height, imageType, true, key);
            return;
        }
        target.onLoadStart();
        // Whether to download is decided here, before the task runs; if another load writes the
        // file in between, this task still downloads it again.
        final File file = new File(context.getFilesDir() + "/dhq/Images" + (subDir == null ? "" : subDir), key + ".png");
        final boolean download = !file.exists();
        if (executor.isShutdown()) {
            executor = Executors.newFixedThreadPool(3);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    // An empty url or "NA" skips the download; with no file on disk, bitmap stays
                    // null and the target gets onLoadError.
                    if (download && url != null && !url.equals("") && !url.equalsIgnoreCase("NA")) {
                        downloadFile(url, file);
                    }
                    if (file.exists()) {
                        bitmap = decodeFile(file, width, height);
                    }
                } catch (Exception e) {
                    bitmap = null;
                }
                final Bitmap result = bitmap;
                if (result != null) {
                    memoryCache.put(cacheKey, result);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            target.onLoadError();
                        } else {
                            // isLoadedFromCache is true here when the file was already on disk,
                            // not only when the bitmap came from memory.
                            target.onImageLoaded(result, width, height, imageType, !download, key);
                        }
                    }
                });
            }
        });
    }

    public static void downloadFile(String url, File file) throws Exception {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(ServerUrl.rewrite(url)).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        // The body goes to "<name>.part" and is renamed only after a complete read, so a failed
        // download leaves the real file absent and the next load tries again.
        File part = new File(file.getPath() + ".part");
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            connection.disconnect();
        }
        part.renameTo(file);
    }

    public static Bitmap decodeFile(File file, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (width > 0 && height > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            int sample = 1;
            // Doubles the sample while halving still meets the target: a 4000x3000 file for
            // 1000x750 goes from 1 to 2 to 4, then stops because 4000/8 is under 1000, so it
            // decodes at 1000x750.
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
        }
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    /** Stops the loads that have not started yet. */
    public void stop() {
        // Queued loads are dropped without calling their target back.
        executor.shutdownNow();
    }

    public void clearCache() {
        memoryCache.evictAll();
    }

    public void release() {
        executor.shutdown();
    }
}
