/*
 * Serializable record of one image by url, name, path and selection flag, with a bitmap decoded
 * lazily from path. The bitmap field is transient, so serialization drops it and getBitmap decodes
 * it again on first access afterwards. decodeSampledBitmap reads the file twice: once for
 * dimensions only, then to decode at a power-of-two reduction.
 */
package com.galnovia.jcnsyh.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;

public class ImageItem implements Serializable {

    public String url;
    public String name;
    public String path;
    public boolean selected = false;

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Bitmap getBitmap() {
        // A failed decode leaves bitmap null, so the next call tries to decode again.
        if(bitmap == null) {
            try {
                bitmap = decodeSampledBitmap(path);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    private transient Bitmap bitmap;

    public static Bitmap decodeSampledBitmap(String filePath)
            throws IOException {
        BufferedInputStream bins = null;
        Bitmap bitmap = null;
        try {
            bins = new BufferedInputStream(new FileInputStream(new File(
                    filePath)));
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // This bounds-only pass fills outWidth and outHeight without allocating pixels. The
            // stream is then closed and reopened because this pass has consumed it.
            BitmapFactory.decodeStream(bins, null, options);
            if (bins != null) {
                try {
                    bins.close();
                    bins = null;
                } catch (Exception e) {

                }
            }

            // halve the size until both sides fit within 1000 pixels
            int scale = 0;
            int sqrt = 1000;
            // Example: a 4000x3000 image fails at shift 0 (4000) and shift 1 (2000), then passes
            // at shift 2 (1000 and 750), giving inSampleSize 4.
            while (true) {
                if (options.outWidth >> scale <= sqrt
                        && options.outHeight >> scale <= sqrt) {
                    break;
                }
                scale++;
            }
            bins = new BufferedInputStream(new FileInputStream(new File(
                    filePath)));
            options.inSampleSize = (int) Math.pow(2.0D, scale);
            options.inJustDecodeBounds = false;

            bitmap = BitmapFactory.decodeStream(bins, null, options);
            if (bins != null) {
                try {
                    bins.close();
                    bins = null;
                } catch (Exception e) {

                }
            }
        } catch (Exception e) {
            if (bins != null) {
                try {
                    bins.close();
                    bins = null;
                } catch (Exception e1) {

                }
            }
            // Any failure, including a missing file, returns null instead of throwing.
            return null;
        } finally {
            if (bins != null) {
                try {
                    bins.close();
                    bins = null;
                } catch (Exception e1) {

                }
            }
        }
        return bitmap;
    }
}
