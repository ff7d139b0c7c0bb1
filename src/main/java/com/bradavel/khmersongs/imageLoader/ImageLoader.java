package com.bradavel.khmersongs.imageLoader;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.bradavel.khmersongs.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads an image from an http(s) URL or a file path into an ImageView: decoded on a background
 * thread, kept in a memory cache shared by all loaders, and set on the main thread. The launcher
 * icon shows while loading and when the image cannot be read. A view reused by a list for another
 * row gets only the image it asked for last.
 */
public class ImageLoader {
    private static LruCache<String, Bitmap> memoryCache;
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);

    /**
     * The last URL asked for each view, by any loader.
     */
    private static final Map<ImageView, String> requests = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * The first loader sizes the shared cache to an eighth of the app's memory class. Loaders are
     * made on the main thread only.
     */
    public ImageLoader(Context context) {
        if (memoryCache == null) {
            int memoryClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
            memoryCache = new LruCache<String, Bitmap>(memoryClass * 1024 * 1024 / 8) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getByteCount();
                }
            };
        }
    }

    public void DisplayImage(final String url, final ImageView imageView) {
        requests.put(imageView, String.valueOf(url));
        Bitmap cached = url == null ? null : memoryCache.get(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        imageView.setImageResource(R.mipmap.ic_launcher);
        if (url == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = loadBitmap(url);
                if (bitmap != null) {
                    memoryCache.put(url, bitmap);
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null && url.equals(requests.get(imageView))) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /**
     * Null when the image cannot be fetched or decoded.
     */
    private Bitmap loadBitmap(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return BitmapFactory.decodeFile(url);
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.e("ImageLoader", "Cannot load " + url + ": " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
