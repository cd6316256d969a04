/*
 * Loads images by URL without blocking the caller. A cache hit is returned at once. A miss returns
 * null and starts a thread that downloads, decodes and caches the image, then hands it to the
 * ImageCallback through a Handler. The concurrent cache holds soft references, so entries can be
 * cleared under memory pressure and fetched again.
 */
package com.almefen.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 *@ClassName AsyncImageLoader  异步加载图片
 *@Description  已缓存的图片直接返回;否则返回null,在子线程下载后缓存,并在主线程回调
 */
public class AsyncImageLoader {
	private Map<String, SoftReference<Drawable>> imageCache = new ConcurrentHashMap<String, SoftReference<Drawable>>();

	public Drawable loadDrawable(final String imageUrl, final ImageView imageView, final ImageCallback imageCallback, final Context context) {
		SoftReference<Drawable> softReference = imageCache.get(imageUrl);
		Drawable cached = softReference == null ? null : softReference.get();
		if (cached != null) {
			return cached;
		}
		// The Handler binds to the calling thread's looper, so imageLoaded runs on that thread,
		// normally the UI thread.
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Drawable) message.obj, imageView, imageUrl);
			}
		};
		new Thread() {
			public void run() {
				Drawable drawable = loadImageFromUrl(imageUrl, context);
				// A failed download or decode is neither cached nor reported, so the callback
				// never fires and the next call tries again.
				if (drawable != null) {
					imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
					handler.sendMessage(handler.obtainMessage(0, drawable));
				}
			}
		}.start();
		return null;
	}

	private static Drawable loadImageFromUrl(String url, Context context) {
		try {
			InputStream in = new URL(url).openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl);
	}
}
