// Stand-in for afinal's FinalBitmap image loader, written from the app's calls: Volley fetches the picture,
// a memory cache keeps it by url.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;
import java.util.WeakHashMap;

public class FinalBitmap {
    private static Context appContext;
    private static RequestQueue mQueue;
    private static LruCache<String, Bitmap> mCache;
    // 每个控件当前要显示的url，列表复用控件时丢弃过期的结果
    private static Map<View, String> viewUrls;

    private int loadingImage;
    private int loadfailImage;

    public static FinalBitmap create(Context context) {
        Context app = context.getApplicationContext();
        if (app != appContext) {
            if (mQueue != null) {
                mQueue.stop();
            }
            appContext = app;
            mQueue = Volley.newRequestQueue(app);
            mCache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
            viewUrls = new WeakHashMap<View, String>();
        }
        // Each call returns a new instance in this stub, whereas afinal's create keeps and returns
        // one shared instance.
        return new FinalBitmap();
    }

    public FinalBitmap configLoadingImage(int resId) {
        loadingImage = resId;
        return this;
    }

    public FinalBitmap configLoadfailImage(int resId) {
        loadfailImage = resId;
        return this;
    }

    public void display(View view, final String url) {
        // Only ImageView works in this stub, and any other view throws ClassCastException here,
        // whereas afinal shows the picture as that view's background.
        final ImageView img = (ImageView) view;
        viewUrls.put(img, url);
        Bitmap bitmap = mCache.get(url);
        if (bitmap != null) {
            img.setImageBitmap(bitmap);
            return;
        }
        img.setImageResource(loadingImage);
        mQueue.add(new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                mCache.put(url, response);
                if (url.equals(viewUrls.get(img))) {
                    img.setImageBitmap(response);
                }
            }
        }, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (url.equals(viewUrls.get(img))) {
                    img.setImageResource(loadfailImage);
                }
            }
        }));
    }

    public void clearMemoryCache(String url) {
        mCache.remove(url);
    }

    public void clearDiskCache(String url) {
        mQueue.getCache().remove(url);
    }

    public void clearCache(String url) {
        clearMemoryCache(url);
        clearDiskCache(url);
    }
}
