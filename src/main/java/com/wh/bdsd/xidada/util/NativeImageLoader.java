/*
 * Loads local image files as downsampled bitmaps off the main thread and hands the results back on
 * the main thread. One shared instance holds an LRU memory cache keyed by path, sized in KB to an
 * eighth of the heap, and a single worker thread, so decodes run one at a time in the order they
 * were submitted. loadNativeImage answers a cache hit at once, calling the callback on the calling
 * thread and returning the bitmap. On a miss it queues a decode, returns null, and later posts the
 * result, which may be null, through the main-thread handler. loadNativeImageAndSaveToPath always
 * decodes and writes a JPEG copy.
 */
package com.wh.bdsd.xidada.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

/**
 * 本地图片加载：在后台线程按尺寸压缩解码，在主线程回调
 */
public class NativeImageLoader {

    private static NativeImageLoader mInstance = new NativeImageLoader();

    private LruCache<String, Bitmap> mMemoryCache;
    /**
     * One thread runs all work in turn, so a slow decode delays every later request.
     */
    private ExecutorService mImageThreadPool = Executors.newFixedThreadPool(1);
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private NativeImageLoader() {
        // 用最大内存的 1/8 做缓存
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Measured in KB to match cacheSize: a 100x100 ARGB_8888 bitmap has 400-byte rows,
                // so 40000 / 1024 = 39.
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };
    }

    public static NativeImageLoader getInstance() {
        return mInstance;
    }

    public Bitmap loadNativeImage(String path, Point size, NativeImageCallBack callBack) {
        return loadNativeImage(path, size, false, callBack);
    }

    /**
     * @param rotate true 时按照片的 EXIF 方向旋转（相机拍的照片）
     */
    public Bitmap loadNativeImage(final String path, final Point size, final boolean rotate,
                                  final NativeImageCallBack callBack) {
        // The key is the path alone, so asking for the same file at another size returns the
        // bitmap cached at the first size.
        Bitmap bitmap = mMemoryCache.get(path);
        if (bitmap != null) {
            // On a hit the callback runs right away on the caller's thread, before this method
            // returns.
            callBack.onImageLoader(bitmap, path);
            return bitmap;
        }
        mImageThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap b = decodeThumbBitmapForFile(path, size, rotate);
                if (b != null) {
                    // Failed decodes are not cached, so a later call tries again.
                    mMemoryCache.put(path, b);
                }
                callBack(callBack, b, path);
            }
        });
        // null means the result will come later through the callback.
        return null;
    }

    /**
     * 压缩后保存到 savePath，回调的 path 为保存后的文件
     */
    public void loadNativeImageAndSaveToPath(final String path, final Point size,
                                             final String savePath, final NativeImageCallBack callBack) {
        mImageThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // This path never reads or fills the cache and never rotates the image.
                Bitmap b = decodeThumbBitmapForFile(path, size, false);
                String result = null;
                if (b != null) {
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(savePath);
                        // JPEG at quality 80. If the file cannot be opened, result stays null, but
                        // the callback still gets the decoded bitmap.
                        b.compress(Bitmap.CompressFormat.JPEG, 80, out);
                        result = savePath;
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                callBack(callBack, b, result);
            }
        });
    }

    private void callBack(final NativeImageCallBack callBack, final Bitmap bitmap, final String path) {
        // Posting to the main looper runs callbacks on the UI thread, in the order they were
        // posted.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onImageLoader(bitmap, path);
            }
        });
    }

    private Bitmap decodeThumbBitmapForFile(String path, Point size, boolean rotate) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // size must not be null; a side that is zero or negative means no downsampling.
        options.inSampleSize = computeScale(options, size.x, size.y);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap != null && rotate) {
            int degree = readPictureDegree(path);
            if (degree != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degree);
                // The cache and the callback receive the rotated copy.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
        }
        return bitmap;
    }

    /**
     * 按宽高计算缩小的倍数
     */
    private int computeScale(BitmapFactory.Options options, int viewWidth, int viewHeight) {
        int inSampleSize = 1;
        if (viewWidth <= 0 || viewHeight <= 0) {
            return inSampleSize;
        }
        // The sample size doubles while another halving would still leave either side at or above
        // the target. For 4000x3000 into 500x500, it goes 1, 2, 4, 8 (4000/8 = 500 ≥ 500) and
        // stops at 8, since 4000/16 = 250 and 3000/16 = 187 are both below 500.
        while (options.outWidth / (inSampleSize * 2) >= viewWidth
                || options.outHeight / (inSampleSize * 2) >= viewHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    private int readPictureDegree(String path) {
        try {
            // Only 90, 180 and 270 map to degrees; flips, a missing tag or an unreadable file all
            // give 0.
            int orientation = new ExifInterface(path).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public interface NativeImageCallBack {
        void onImageLoader(Bitmap bitmap, String path);
    }
}
