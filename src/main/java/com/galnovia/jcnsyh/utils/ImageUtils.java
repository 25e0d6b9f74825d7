/*
 * Static image helpers built on Universal Image Loader, ZXing and Android bitmaps. initImageLoader
 * must run before the display and load methods, which use the shared ImageLoader singleton with
 * lazily built default options. displayQrCode encodes text to a QR bitmap on a worker thread and
 * overlays a logo, taken from the loader or read from assets. It posts the result to the view and
 * uses the view tag to skip repeat requests. The other methods decode photos downsampled and
 * EXIF-rotated, recompress them to a file, scale, rotate or capture bitmaps, preview a tapped
 * image full-screen and save a bitmap under DCIM.
 */
package com.galnovia.jcnsyh.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.utils.AlbumLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class ImageUtils {
    /**
     * displayQrCode passes 0 on success, -1 when the worker fails and -2 when setup fails; the
     * exception is null only on success.
     */
    public static interface ResultCallback {
        public void onResult(int code, Exception exception);
    }

    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = null;
        try {
            File cacheDir = null;
            // A null storage path leaves cacheDir null, and a null disk cache is then passed to
            // the builder.
            String path = AlbumLoader.getStoragePath();
            if (path != null) {
                cacheDir = new File(path + "/caches/img");
                AppLogger.warnTagged("ImageUtils", "CachePath=" + cacheDir.getPath());
            }

            // The memory cache holds weak references, so cached bitmaps can be reclaimed. LIFO
            // processing loads the most recently requested image first. The disk cache is limited
            // to 50 MiB (52,428,800 bytes) and 100 files, named by key hash codes.
            config = new ImageLoaderConfiguration.Builder(context)
                    .memoryCacheExtraOptions(480, 800)
                    .threadPoolSize(3)
                    .threadPriority(3)
                    .denyCacheImageMultipleSizesInMemory()
                    .memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache())
                    .diskCacheSize(50 * 1024 * 1024)
                    .diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator())
                    .diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator())
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .diskCacheFileCount(100)
                    .diskCache((path != null) ?
                            new com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache(cacheDir, null,
                                    new com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator(),
                                    50 * 1024 * 1024, 100) : null)
                    .writeDebugLogs().build();

            // Any exception from building the configuration or from init is only printed.
            ImageLoader.getInstance().init(config);
            AppLogger.warnTagged("ImageUtils", "ImageLoader配置成功");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showQrCode(String content, ImageView view) {
        // Uses the configured logo URL and no callback, so failures show only as printed stack
        // traces.
        displayQrCode(content, view, AppConfig.AppNames.qrLogoUrl, null);
    }

    private static Map<EncodeHintType, Object> qrHints() {
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        // Level Q tolerates about 25% damaged codewords, and the centred logo covers part of the
        // code.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.Q);
        // Margin 0 removes the quiet zone, so dark modules reach the bitmap edges.
        hints.put(EncodeHintType.MARGIN, 0);
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        return hints;
    }

    private static Bitmap generateQrBitmap(String content, int width, int height) throws WriterException {
        Bitmap bitmap = null;
        // Null or empty content returns null without encoding.
        if (content != null && !content.equals("")) {
            AppLogger.warn(content);
            BitMatrix matrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE,
                    width, height, qrHints());
            // The matrix size is used instead of the requested size because the encoder can return
            // a larger matrix when the request is smaller than the code needs.
            int matrixWidth = matrix.getWidth();
            int matrixHeight = matrix.getHeight();
            int[] colors = new int[matrixWidth * matrixHeight];
            for (int y = 0; y < matrixHeight; y++) {
                for (int x = 0; x < matrixWidth; x++) {
                    if (matrix.get(x, y)) {
                        // Only dark modules are set. The others keep the array's default 0, which
                        // in ARGB is fully transparent, not white.
                        colors[y * matrixWidth + x] = 0xff000000;
                    }
                }
            }
            bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(colors, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);
        }
        return bitmap;
    }

    public static void displayQrCode(final String content, final ImageView imageView, final String logoPath, final ResultCallback callback) {
        // The tag acts as a busy key: content plus logoPath is set while generation runs, and the
        // previous tag is restored afterwards. So the same request is ignored only while it is in
        // flight. A non-String tag makes the cast throw, which is reported as -2.
        final Object previousTag = imageView.getTag();
        try {
            if (previousTag == null || !((String) previousTag).equals(content + logoPath)) {
                imageView.setTag(content + logoPath);
                // Posting puts the work on the view's UI queue. The QR is then built on a new
                // thread, which keeps encoding and the synchronous logo load off the UI thread.
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                InputStream is = null;
                                try {
                                    Bitmap qrBitmap = generateQrBitmap(content, imageView.getWidth(), imageView.getHeight());
                                    Bitmap logo = loadBitmap(logoPath);
                                    // Falls back to the bundled bank_logo.png asset when the logo
                                    // path yields no bitmap.
                                    if (logo == null) {
                                        try {
                                            is = imageView.getContext().getAssets().open("bank_logo.png");
                                            logo = BitmapFactory.decodeStream(is);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        } finally {
                                            if (is != null) try {
                                                is.close();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    // The logo is stretched to one fifth of the view on each axis
                                    // and centred. Example: a 500x500 view gets a 100x100 logo
                                    // drawn at (200, 200).
                                    Bitmap mark = scaleBitmap(logo, imageView.getWidth() / 5d, imageView.getHeight() / 5d);
                                    if (mark != null) {
                                        int markBitmapWidth = mark.getWidth();
                                        int markBitmapHeight = mark.getHeight();
                                        Canvas canvas = new Canvas(qrBitmap);
                                        canvas.drawBitmap(mark, (imageView.getWidth() - markBitmapWidth) / 2.0f,
                                                (imageView.getHeight() - markBitmapHeight) / 2.0f, null);
                                        canvas.save(Canvas.ALL_SAVE_FLAG);
                                        canvas.restore();
                                    }
                                    imageView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Runs on the UI thread: it sets the bitmap, restores
                                            // the tag and then calls the callback with code 0.
                                            imageView.setImageBitmap(qrBitmap);
                                            imageView.setTag(previousTag);
                                            if (callback != null)
                                                callback.onResult(0, null);
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // On failure the tag is restored from the worker thread, and
                                    // the callback runs there with -1.
                                    imageView.setTag(previousTag);
                                    if (callback != null)
                                        callback.onResult(-1, e);
                                }
                            }
                        }).start();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            imageView.setTag(previousTag);
            if (callback != null)
                callback.onResult(-2, e);
        }
    }

    public static void displayImage(String url, ImageView view) {
        displayImageWithPlaceholder(url, view, -1);
    }

    public static void displayImageWithPlaceholder(String url, ImageView view, int placeholderResId) {
        // Null becomes empty, so the loader shows the placeholder as its empty-URI image.
        if (url == null) url = "";
        // Default options using icon_marka are built once and shared. -1 selects them, while any
        // other id builds fresh options on each call.
        if (defaultOptions == null)
            defaultOptions = createDisplayOptions(R.drawable.icon_marka);
        try {
            ImageLoader.getInstance().displayImage(url, view,
                    placeholderResId == -1 ? defaultOptions : createDisplayOptions(placeholderResId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Bitmap loadBitmap(String url) {
        return loadBitmap(url, null);
    }

    /**
     * 点击图片全屏查看，再点关闭。tag 为 "QR_" + 内容的二维码按屏宽重新生成，其余放大显示当前图片。
     */
    public static void previewImage(final ImageView view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                // Opens a full-screen dialog holding only the enlarged image; a tap on that image
                // dismisses it.
                final Dialog dialog = new Dialog(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
                ImageView big = new ImageView(context);
                big.setBackgroundColor(Color.WHITE);
                big.setScaleType(ImageView.ScaleType.FIT_CENTER);
                big.setImageDrawable(view.getDrawable());
                Object tag = view.getTag();
                // Only a tag of the form QR_ plus content is re-encoded, as a square the width of
                // the screen; other images keep their current drawable. If encoding throws, the
                // current drawable stays. A bare QR_ tag encodes nothing, and the view is set to a
                // null bitmap.
                if (tag instanceof String && ((String) tag).startsWith("QR_")) {
                    int size = context.getResources().getDisplayMetrics().widthPixels;
                    try {
                        big.setImageBitmap(generateQrBitmap(((String) tag).substring(3), size, size));
                    } catch (WriterException e) {
                        e.printStackTrace();
                    }
                }
                big.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setContentView(big);
                dialog.show();
            }
        });
    }

    private static DisplayImageOptions defaultOptions = null;

    public static Bitmap loadBitmap(String url, View view) {
        if (url == null) url = "";
        if (defaultOptions == null)
            defaultOptions = createDisplayOptions(R.drawable.icon_marka);
        // Blocks until the image loads or fails, and returns null on exception. When a view is
        // given, its current width and height set the target decode size.
        Bitmap bmp = null;
        try {
            bmp = view == null ? ImageLoader.getInstance().loadImageSync(url, defaultOptions)
                    : ImageLoader.getInstance().loadImageSync(url, new ImageSize(view.getWidth(), view.getHeight()),
                    defaultOptions);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bmp;
    }

    private static DisplayImageOptions createDisplayOptions(int defaultBmpId) {
        // One drawable serves for loading, an empty URI and failure. Images are cached on disk
        // only, decoded as RGB_565 (2 bytes a pixel, no alpha) and scaled EXACTLY to the target
        // size.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultBmpId)
                .showImageForEmptyUri(defaultBmpId)
                .showImageOnFail(defaultBmpId)
                .resetViewBeforeLoading(true)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer())
                .build();
    }

    public static Bitmap scaleBitmap(Bitmap bmp, double width, double height) {
        Bitmap resizeBmp = null;
        if (bmp != null) {
            float originalWidth = bmp.getWidth();
            float originalHeight = bmp.getHeight();
            Matrix matrix = new Matrix();
            // The x and y axes scale independently, so the aspect ratio is not kept. Example:
            // scaling 200x100 to 100x100 uses factors 0.5 and 1.0. A null input returns null.
            matrix.postScale((float) width / originalWidth, (float) height / originalHeight);
            resizeBmp = Bitmap.createBitmap(bmp, 0, 0, (int) originalWidth, (int) originalHeight, matrix,
                    true);
        }
        return resizeBmp;
    }

    public static String compressBitmapToFile(String tempPic, String outfile, int quality) {
        // Decodes downsampled toward 240x400 and applies the EXIF rotation before writing, so the
        // saved image is upright.
        Bitmap bmp = decodeSampledBitmap(tempPic);
        int degree = readExifRotation(tempPic);
        if (degree != 0) {
            bmp = rotateBitmap(bmp, degree);
        }

        File f = new File(outfile);
        try {
            // An existing file is deleted first; otherwise missing parent directories are created.
            if (!f.exists()) {
                f.getParentFile().mkdirs();
            } else {
                f.delete();
            }
            FileOutputStream fos = new FileOutputStream(f);
            try {
                // Writes PNG. Any failure here or while opening, including a null bitmap, is
                // swallowed, and the path is returned anyway.
                bmp.compress(Bitmap.CompressFormat.PNG, quality, fos);
            } finally {
                fos.close();
            }
        } catch (Exception e) {

        }
        return f.getPath();
    }

    public static Bitmap decodeSampledBitmap(String pathName) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds-only pass: decodeFile returns no bitmap here but sets outWidth and outHeight.
        BitmapFactory.decodeFile(pathName, options);

        options.inSampleSize = calculateInSampleSize(options, 240, 400);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(pathName, options);
    }

    public static int readExifRotation(String tempPic) {
        ExifInterface oldExif;
        try {
            oldExif = new ExifInterface(tempPic);
            int degree;

            // Only the three rotation values map to degrees. Normal, missing, flipped or
            // transposed orientations give 0, as does an unreadable file.
            switch (oldExif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    degree = 0;
            }
            return degree;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static Bitmap rotateBitmap(Bitmap old, int degree) {
        Bitmap turnBmp = old;
        if (turnBmp != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            // Creates a new bitmap; for 90 or 270 degrees its width and height are swapped. A null
            // input passes through.
            turnBmp = Bitmap.createBitmap(turnBmp, 0, 0, turnBmp.getWidth(), turnBmp.getHeight(), matrix, true);
        }
        return turnBmp;
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
                                            int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int widthSampleSize = 1;
        // Takes the smaller of the two rounded ratios, so the decoded image stays near or above
        // the requested size on at least one side. Example: 3000x4000 against 240x400 gives a
        // width ratio of round(12.5)=13 and a height ratio of 10, so the result is 10. An image
        // already within both limits returns 1.
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height
                    / (float) reqHeight);
            widthSampleSize = Math.round((float) width / (float) reqWidth);
            widthSampleSize = heightRatio < widthSampleSize ? heightRatio
                    : widthSampleSize;
        }
        return widthSampleSize;
    }

    public static Bitmap captureView(View view) {
        Bitmap bitmap = null;
        if (view == null) {
        } else {
            // ARGB_4444 uses 2 bytes a pixel. Translating by the negative scroll offsets draws the
            // currently scrolled-in content at the bitmap origin. A null view returns null.
            bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                    Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bitmap);
            canvas.translate(-view.getScrollX(), -view.getScrollY());
            view.draw(canvas);
        }
        return bitmap;
    }

    //保存图片到图库
    public static void saveImageToGallery(Bitmap bmp, String bmpName, Context mContext) {
        // Writes directly under DCIM on external storage, replacing any existing file of the same
        // name.
        String path = Environment.getExternalStorageDirectory().getPath() + "/DCIM/";
        File file = new File(path + bmpName);
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            try {
            if (null != fos) {
                // The gallery insert, scan broadcast and toast happen only when compression
                // succeeds. Failures to open or write are reported to logcat.
                if (bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                    fos.flush();
                    fos.close();
                    //保存图片后发送广播通知更新数据库
                    MediaStore.Images.Media.insertImage(mContext.getContentResolver(),
                            file.getAbsolutePath(), bmpName, null);
                    // Asks the media scanner to index the new file.
                    mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.parse("file://" + path + bmpName)));
                    Toast.makeText(mContext,"保存成功,存储在"+path + bmpName , Toast.LENGTH_LONG).show();
                }
            }
            } finally {
                fos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.d("ImageUtil", "FileNotFoundException");
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("ImageUtil", "IOException");
        }
    }

    private static final String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
    private static final String imageDir = externalStoragePath + "/galnovia/image/";
}
