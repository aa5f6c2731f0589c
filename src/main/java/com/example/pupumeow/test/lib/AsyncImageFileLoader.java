package com.example.pupumeow.test.lib;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads pictures from files off the UI thread, scaled down for list rows, and keeps them in a
 * soft-reference cache. The result is handed back on the UI thread through ImageCallback with the
 * tag the caller gave (callers tag the row's ImageView with it and look the view up again).
 */
public class AsyncImageFileLoader {

	public interface ImageCallback {
		void imageCallback(Bitmap imageBitmap, String imageFile, String tag);
	}

	private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "AsyncImageFileLoader");
			t.setDaemon(true);
			return t;
		}
	});

	private final HashMap<String, SoftReference<Bitmap>> mCache = new HashMap<String, SoftReference<Bitmap>>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Returns the cached picture of imageFile at once, or null and loads it in the background
	 * (decoded no smaller than width x height), then calls callback on the UI thread with the
	 * picture (null when the file cannot be read), imageFile and tag.
	 */
	public Bitmap loadBitmap(final String imageFile, final int width, final int height, final String tag,
			final ImageCallback callback) {
		if (imageFile == null || imageFile.length() == 0)
			return null;
		final String key = imageFile + "#" + width + "x" + height;
		synchronized (mCache) {
			SoftReference<Bitmap> ref = mCache.get(key);
			if (ref != null) {
				Bitmap cached = ref.get();
				if (cached != null && !cached.isRecycled())
					return cached;
				mCache.remove(key);
			}
		}
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = Utilis.getLimitBitmap(imageFile, width, height);
				if (bitmap != null) {
					synchronized (mCache) {
						mCache.put(key, new SoftReference<Bitmap>(bitmap));
					}
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (callback != null)
							callback.imageCallback(bitmap, imageFile, tag);
					}
				});
			}
		});
		return null;
	}
}
