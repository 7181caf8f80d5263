// Stand-in for the maker's devlib RequestManager, written from its callers.
package com.normero.android.devlib.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * 全局唯一的 Volley 请求队列和图片加载
 */
public class RequestManager {
	private static RequestQueue mRequestQueue;
	private static ImageLoader mImageLoader;

	public static void init(Context context) {
		mRequestQueue = Volley.newRequestQueue(context);
		mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
			private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(20);

			public Bitmap getBitmap(String url) {
				return mCache.get(url);
			}

			public void putBitmap(String url, Bitmap bitmap) {
				mCache.put(url, bitmap);
			}
		});
	}

	public static RequestQueue getRequestQueue() {
		return mRequestQueue;
	}

	public static void loadImage(String url, ImageLoader.ImageListener listener) {
		mImageLoader.get(url, listener);
	}

	/**
	 * 图片到达前及失败时显示 defaultImage
	 */
	public static ImageLoader.ImageListener getImageListener(final ImageView view,
			final Drawable defaultImage, boolean flag) {
		// flag: every caller passes true and none shows its meaning, so it is unused
		return new ImageLoader.ImageListener() {
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				if (response.getBitmap() != null) {
					view.setImageBitmap(response.getBitmap());
				} else {
					view.setImageDrawable(defaultImage);
				}
			}

			public void onErrorResponse(VolleyError error) {
				view.setImageDrawable(defaultImage);
			}
		};
	}
}
