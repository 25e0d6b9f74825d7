/*
 * Process-wide singleton that queries MediaStore for external images, newest first, and groups
 * their file paths into buckets keyed by folder name. Results are cached in buckets and reused
 * until a refresh is requested; init must be called first so a context exists for the query.
 */
package com.galnovia.jcnsyh.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.galnovia.jcnsyh.utils.storage.StorageUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 读取系统媒体库中的图片，按相册(文件夹)分组
 */
public class AlbumLoader {

    private static AlbumLoader instance;

    private Context context;
    /**
     * Insertion order is kept; because rows arrive newest first, each bucket sits at the position
     * of its most recent image.
     */
    private final LinkedHashMap<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
    private boolean loaded = false;

    private AlbumLoader() {
    }

    public static synchronized AlbumLoader getInstance() {
        if (instance == null) {
            instance = new AlbumLoader();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * 相册列表，按最近修改排序；refresh 为 false 时沿用上次读取的结果。
     * 返回新的列表，调用方可以自行增删。
     */
    public List<ImageBucket> getImageBuckets(boolean refresh) {
        // A load that failed on permission leaves loaded false, so the next call queries again.
        if (refresh || !loaded) {
            loadBuckets();
        }
        // The list is a new ArrayList, but the ImageBucket objects inside it are the cached ones.
        return new ArrayList<ImageBucket>(buckets.values());
    }

    private void loadBuckets() {
        buckets.clear();
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    columns, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows without a file path are skipped.
                if (path == null) {
                    continue;
                }
                // A null folder name puts the image under the empty name.
                String bucketName = cursor.getString(2) == null ? "" : cursor.getString(2);
                ImageBucket bucket = buckets.get(bucketName);
                if (bucket == null) {
                    bucket = new ImageBucket();
                    bucket.name = bucketName;
                    bucket.images = new ArrayList<ImageItem>();
                    buckets.put(bucketName, bucket);
                }
                ImageItem item = new ImageItem();
                item.setPath(path);
                item.setName(cursor.getString(1));
                bucket.images.add(item);
                // Updated after every add, so count always equals images.size().
                bucket.count = bucket.images.size();
            }
            loaded = true;
        } catch (SecurityException e) {
            // 未授予读取存储权限时相册为空
            AppLogger.warnTagged("AlbumLoader", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** 应用在存储上的根目录（缓存、日志都放在其下），未初始化时为 null */
    public static String getStoragePath() {
        return StorageUtils.getRootPath();
    }
}
