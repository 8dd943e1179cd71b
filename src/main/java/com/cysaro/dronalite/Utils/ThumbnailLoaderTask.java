/*
 * Downloads an image from a URL as a 100 by 100 bitmap on the calling thread and hands it to
 * Utils.processThumbnail. It then posts work to the activity's UI thread that records the cache
 * file and shows the bitmap decoded from that file in the given layout. The blocking get means run
 * must execute off the main thread, and the UI step is posted whether or not the download
 * succeeded.
 */
package com.cysaro.dronalite.Utils;

import android.app.Activity;
import android.graphics.Bitmap;

import androidx.appcompat.widget.AppCompatImageView;

import com.cysaro.dronalite.custom.ImageThumbLayout;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.concurrent.ExecutionException;

public class ThumbnailLoaderTask implements Runnable {

        private final File cacheFile;
        private final Activity activity;
        private final String imageUrl;
        private final ImageThumbLayout layout;

        public ThumbnailLoaderTask(Activity activity, String url, File cacheFile, ImageThumbLayout layout) {
            this.activity = activity;
            this.imageUrl = url;
            this.cacheFile = cacheFile;
            this.layout = layout;
        }

        @Override
        public void run() {
            try {
                // Background download and decoding
                Bitmap bitmap = Glide.with(activity)
                        .load(imageUrl)
                        .asBitmap()
                        .into(100, 100)
                        .get();
                Utils.processThumbnail(bitmap);
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
            }
            // Update UI on main thread
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utils.trackCacheFile(Utils.getAppContext(), cacheFile);
                    // A null layout still lets the cache file be tracked; only the image update is
                    // skipped.
                    if (layout != null) {
                        AppCompatImageView view = layout;
                        view.setImageBitmap(Utils.decodeFileBitmap(cacheFile));
                    }
                }
            });
        }
    }
