package com.prilatia.imageloader;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.prilatia.base.network.Http;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Shows images from the network in ImageViews: downloads run on a small thread pool, results are
 * kept in a memory cache, and the bitmap is set on the main thread. A view reused by a list shows
 * only the image last asked for it.
 */
public class ImageLoader {
	private static ImageLoader INSTANCE = null;

	/**
	 * Cap in bytes, as sizeOf returns byte counts: an eighth of the heap, e.g. 8 MB of a 64 MB
	 * heap.
	 */
	private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	/**
	 * Weak keys, so a discarded view is not kept alive by its last url.
	 */
	private final Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * At most three downloads at a time, on daemon threads.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "ImageLoader");
			thread.setDaemon(true);
			return thread;
		}
	});
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static ImageLoader getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new ImageLoader();
		}
		return INSTANCE;
	}

	/**
	 * Sets the cached bitmap at once, or loads url in the background and sets it when it arrives;
	 * the view keeps its current image until then, and when the load fails.
	 */
	public void DisplayImage(final String url, final ImageView imageView) {
		// Recorded before the empty check, so a reused view drops an earlier pending image even
		// when the new url is empty.
		imageViews.put(imageView, url);
		if (TextUtils.isEmpty(url)) {
			return;
		}
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		// Two requests for the same url before it is cached download it twice.
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = Http.getInstance().getFileFromInternet(url);
				// Failed loads are not cached, so the next call tries again.
				if (loaded == null) {
					return;
				}
				memoryCache.put(url, loaded);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Sets the image only if the view still wants this url; a cache hit is
						// applied on the calling thread.
						if (url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(loaded);
						}
					}
				});
			}
		});
	}

	public void clearCache() {
		memoryCache.evictAll();
	}
}
