/*
 * Each load call queues a task on one background thread shared by every loader. The task opens the
 * asset, decodes it sampled to the requested size and wraps it in a drawable. It then posts the
 * listener call to the main looper, so listeners always run on the main thread, in the order the
 * decodes finish.
 */
package com.brarano.TinyHouse.Decoration;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Decodes photos from the app's assets off the main thread and hands them to a listener on the
 * main thread.
 */
public final class ImageLoader {

    public interface DrawableLoadListener {
        void onDrawableLoaded(BitmapDrawable bitmapDrawable);
    }

    /**
     * Static and single-threaded, so decodes from all loaders run one after another in submission
     * order.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Resources resources;

    public ImageLoader(Context context) {
        // Only the application's resources are kept, so the loader holds no reference to the
        // context passed in.
        resources = context.getApplicationContext().getResources();
    }

    /**
     * Decodes the asset sampled to fit the requested size; a photo that cannot be read is not
     * delivered.
     */
    public void load(final String assetPath, final int reqWidth, final int reqHeight,
                     final DrawableLoadListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    InputStream in = resources.getAssets().open(assetPath);
                    try {
                        bitmap = BitmapDecoder.decodeSampledBitmap(in, reqWidth, reqHeight);
                    } finally {
                        // Closed in finally, so the asset stream is released even when decoding
                        // throws.
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A failed open or a null decode ends here without a word to the caller: the
                // listener is never called.
                if (bitmap != null) {
                    final BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDrawableLoaded(drawable);
                        }
                    });
                }
            }
        });
    }
}
