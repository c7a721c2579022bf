package cn.galdedex.imageloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import cn.galdedex.util.BitmapUtil;
import cn.galdedex.util.LogInfo;

/**
 * 异步图片加载: memory cache, then the {@link FileCache} file, then the network. The placeholder
 * shows until the picture is there; pictures are decoded on worker threads and set on the main
 * thread. The settings of {@link #configureImageLoader} in force at each display call belong to
 * that request.
 *
 */
public class ImageLoader {

	/** 网络图片 (http/https) */
	private static final int NET = 0;
	/** file:// 地址 */
	private static final int FILE_URL = 1;
	/** 本地文件路径 */
	private static final int LOCAL = 2;

	/**
	 * Key of the view tag holding the view's current request, so that a recycled view only
	 * gets the picture it asked for last. Keyed tags need an id with a package byte of 2 or
	 * more; package 0x7e holds no resources, so no other tag can share it.
	 */
	private static final int TAG_KEY = 0x7effff01;

	private static final int TIMEOUT = 30000;

	/** 下载解码线程 */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3,
			new ThreadFactory() {
				private final AtomicInteger count = new AtomicInteger();

				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "ImageLoader-" + count.incrementAndGet());
					t.setDaemon(true);
					return t;
				}
			});

	private static ImageLoader instance;

	private final Context context;
	private final FileCache fileCache;
	private final LruCache<String, Bitmap> memoryCache;
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * These are shared by every caller of the singleton. Each display call copies them into its
	 * Request, so a later configureImageLoader does not change requests already made.
	 */
	private int defaultResId;
	private int reqWidth;
	private int reqHeight;

	/** 主线程上把图片交给视图 */
	interface Delivery {
		void deliver(ImageView view, Bitmap bitmap);
	}

	private static final Delivery SET_BITMAP = new Delivery() {
		@Override
		public void deliver(ImageView view, Bitmap bitmap) {
			view.setImageBitmap(bitmap);
		}
	};

	/** 一次显示请求 */
	private static final class Request {
		final String url;
		final int kind;
		final ImageView view;
		final int defaultResId;
		final int width;
		final int height;
		final Delivery delivery;
		String key;
		Drawable placeholder;

		Request(String url, int kind, ImageView view, int defaultResId, int width,
				int height, Delivery delivery) {
			this.url = url;
			this.kind = kind;
			this.view = view;
			this.defaultResId = defaultResId;
			this.width = width;
			this.height = height;
			this.delivery = delivery;
		}
	}

	private ImageLoader(Context context) {
		this.context = context;
		fileCache = new FileCache(context);
		// The cache gets an eighth of the maximum heap, counted in KB; e.g. a 64 MB heap gives
		// 8192 KB. The min guards the cast to int.
		int maxKb = (int) Math.min(Runtime.getRuntime().maxMemory() / 1024 / 8,
				Integer.MAX_VALUE);
		memoryCache = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Sizes are counted in KB to match maxKb; a picture under 1 KB still counts as 1.
				return Math.max(1, bitmap.getByteCount() / 1024);
			}
		};
	}

	/** 单例, bound to the application context */
	public static synchronized ImageLoader getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (app == null) {
			app = context;
		}
		// A different application context gets a new loader with an empty memory cache, and its
		// defaults start at 0.
		if (instance == null || instance.context != app) {
			instance = new ImageLoader(app);
		}
		return instance;
	}

	/**
	 * 设置默认图片和解码大小 for the following display calls; the picture is decoded at no less
	 * than reqWidth x reqHeight where it is that large.
	 */
	public void configureImageLoader(int defaultResId, int reqWidth, int reqHeight) {
		this.defaultResId = defaultResId;
		this.reqWidth = reqWidth;
		this.reqHeight = reqHeight;
	}

	/** 显示网络图片 (http/https URL); null or empty shows the default picture */
	public void displayImage(String url, ImageView imageView) {
		display(new Request(url, NET, imageView, defaultResId, reqWidth, reqHeight,
				SET_BITMAP));
	}

	/** 显示 file:// 地址的图片 */
	public void displayLocImage(String fileUrl, ImageView imageView) {
		display(new Request(fileUrl, FILE_URL, imageView, defaultResId, reqWidth, reqHeight,
				SET_BITMAP));
	}

	/** 显示本地路径的图片 (picked or taken photos) */
	public void displayLocationImage(String localPath, ImageView imageView) {
		display(new Request(localPath, LOCAL, imageView, defaultResId, reqWidth, reqHeight,
				SET_BITMAP));
	}

	/** 显示网络图片 with the given settings; the delivery sets the picture (NewImageLoader) */
	void load(String url, ImageView imageView, int defaultResId, int width, int height,
			Delivery delivery) {
		display(new Request(url, NET, imageView, defaultResId, width, height, delivery));
	}

	private void display(final Request r) {
		// Tagging first makes this the view's latest request even when it ends below without any
		// work, so an older download for the same view cannot overwrite it.
		r.view.setTag(TAG_KEY, r);
		if (TextUtils.isEmpty(r.url)) {
			showPlaceholder(r);
			return;
		}
		r.key = cacheKey(r);
		Bitmap cached = memoryCache.get(r.key);
		if (cached != null) {
			// A memory hit is delivered at once on the calling thread, without showing the
			// placeholder.
			r.delivery.deliver(r.view, cached);
			return;
		}
		showPlaceholder(r);
		// The drawable is recorded after the placeholder is set, so finish can tell whether
		// anything else changed the picture in the meantime. With defaultResId 0 it is null.
		r.placeholder = r.view.getDrawable();
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = fetch(r);
				if (bitmap != null) {
					// The bitmap is cached even if the view has moved on, so the next request with
					// the same key is served from memory.
					memoryCache.put(r.key, bitmap);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						finish(r, bitmap);
					}
				});
			}
		});
	}

	/**
	 * Sets the picture unless the view has since asked for another one or been given another
	 * picture by its owner.
	 */
	private void finish(Request r, Bitmap bitmap) {
		// The result is dropped for any of three reasons: the load failed, which leaves the
		// placeholder; a newer Request now tags the recycled view; or the owner has set a
		// different drawable.
		if (bitmap == null || r.view.getTag(TAG_KEY) != r
				|| r.view.getDrawable() != r.placeholder) {
			return;
		}
		r.delivery.deliver(r.view, bitmap);
	}

	private void showPlaceholder(Request r) {
		if (r.defaultResId != 0) {
			r.view.setImageResource(r.defaultResId);
		} else {
			r.view.setImageDrawable(null);
		}
	}

	/** Memory cache key: source, decode size and, for files, their modification time */
	private String cacheKey(Request r) {
		// The decode size is part of the key because one source decoded at two sizes yields
		// different bitmaps; e.g. URL u at 400x300 gets the key u@400x300.
		String key = r.url + "@" + r.width + "x" + r.height;
		if (r.kind != NET) {
			// With the modification time in the key, an edited file at the same path misses the
			// cache; a missing file gives 0.
			key += "@" + localFile(r).lastModified();
		}
		return key;
	}

	private static File localFile(Request r) {
		if (r.kind == FILE_URL) {
			String path = Uri.parse(r.url).getPath();
			return new File(path == null ? "" : path);
		}
		return new File(r.url);
	}

	/** Worker thread: decodes from the file cache or downloads first; null on failure */
	private Bitmap fetch(Request r) {
		if (r.kind != NET) {
			return BitmapUtil.decodeFile(localFile(r), r.width, r.height);
		}
		File f = fileCache.getFile(r.url);
		// A missing or undecodable cache file gives null, which triggers a download into that same
		// file.
		Bitmap bitmap = BitmapUtil.decodeFile(f, r.width, r.height);
		if (bitmap == null && download(r.url, f)) {
			bitmap = BitmapUtil.decodeFile(f, r.width, r.height);
		}
		return bitmap;
	}

	/** Downloads into a temporary file, which becomes the cache file only when complete */
	private boolean download(String url, File f) {
		HttpURLConnection conn = null;
		File tmp = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setInstanceFollowRedirects(true);
			// Any status other than 200, including a redirect that was not followed, counts as
			// failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				LogInfo.e("image " + url + ": HTTP " + conn.getResponseCode());
				return false;
			}
			// The temporary file sits in the cache directory, so the rename stays on one file
			// system and readers of f never see a partly written picture.
			tmp = File.createTempFile("download", ".tmp", fileCache.getCachePath());
			InputStream is = conn.getInputStream();
			try {
				OutputStream os = new FileOutputStream(tmp);
				try {
					Utils.CopyStream(is, os);
				} finally {
					os.close();
				}
			} finally {
				is.close();
			}
			// renameTo can fail when the target already exists, so the old file is deleted and the
			// rename is tried once more.
			if (!tmp.renameTo(f)) {
				f.delete();
				if (!tmp.renameTo(f)) {
					return false;
				}
			}
			// Cleared so that the finally block keeps the file it now names.
			tmp = null;
			return true;
		} catch (IOException | RuntimeException e) {
			LogInfo.e("image " + url + ": " + e);
			return false;
		} finally {
			if (tmp != null) {
				tmp.delete();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
