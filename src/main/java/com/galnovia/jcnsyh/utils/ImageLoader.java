/*
 * Loads thumbnails into image views. A call is answered straight from a shared memory cache when
 * it can be; otherwise a downscaled bitmap is decoded on a three-thread pool and delivered to the
 * callback on the main thread. The cache and the pool are static, so every instance shares them,
 * while each instance owns its own main-thread handler. The callback gets a null bitmap when there
 * is no usable path or decoding fails, and it always receives sourcePath, not the file actually
 * decoded.
 */
package com.galnovia.jcnsyh.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 相册缩略图加载：后台线程按缩略尺寸解码本地图片，内存缓存，主线程回调
 */
public class ImageLoader {

    public interface ImageCallback {
        /** params[0] 为图片原路径 */
        void onImageLoaded(ImageView imageView, Bitmap bmp, Object... params);
    }

    /** 缩略图最长边，像素 */
    private static final int THUMB_SIZE = 256;

    /**
     * The cache is capped at an eighth of the heap, and sizeOf counts each bitmap's bytes, so
     * eviction follows memory use rather than the number of entries.
     */
    private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
            (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private static final ExecutorService executor = Executors.newFixedThreadPool(3);

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * thumbPath 存在时优先用它，否则解码 sourcePath
     */
    public void loadImage(final ImageView imageView, String thumbPath, final String sourcePath,
                          final ImageCallback callback) {
        final String file = (thumbPath != null && new File(thumbPath).isFile()) ? thumbPath : sourcePath;
        Bitmap cached = file == null ? null : cache.get(file);
        if (cached != null || file == null) {
            callback.onImageLoaded(imageView, cached, sourcePath);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bmp = decodeThumb(file);
                if (bmp != null) {
                    cache.put(file, bmp);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onImageLoaded(imageView, bmp, sourcePath);
                    }
                });
            }
        });
    }

    private static Bitmap decodeThumb(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample size while both halved dimensions still reach 256. A 4000x3000 photo
        // stops at 8 and decodes to about 500x375; if the bounds pass fails, the sample stays 1.
        while (options.outWidth / (sample * 2) >= THUMB_SIZE && options.outHeight / (sample * 2) >= THUMB_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
