/*
 * Shows a banner-like picture at a fixed width and then resizes the view to the picture's aspect.
 * It keeps no cache of its own: displayImage sets a placeholder box on the view's layout params
 * and passes a Delivery to ImageLoader.load. Caching, recycling checks and threading therefore
 * belong to ImageLoader, and the Delivery does the resize when the bitmap arrives.
 */
package cn.galdedex.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 横幅图片加载: loads like {@link ImageLoader} (same caches) and sizes the view to the
 * picture's aspect at a given width.
 *
 */
public class NewImageLoader {

	private static NewImageLoader instance;

	private final Context context;

	private NewImageLoader(Context context) {
		this.context = context;
	}

	/** 单例, bound to the application context */
	public static synchronized NewImageLoader getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (app == null) {
			app = context;
		}
		if (instance == null || instance.context != app) {
			instance = new NewImageLoader(app);
		}
		return instance;
	}

	/**
	 * 显示图片并按图片比例调整视图大小.
	 *
	 * @param url
	 *            图片地址; null or empty keeps the default picture
	 * @param defaultResId
	 *            默认图片
	 * @param width
	 *            the view's width in px (the screen width at the callers)
	 * @param lp
	 *            the view's layout params, changed and set again on the view
	 * @param n
	 *            height divisor: until the picture is there (and when it fails) the view is
	 *            width x width/n, so 3 gives a 3:1 banner box; the picture is decoded at no
	 *            less than that size. Then the view becomes width x width*picH/picW.
	 *            0 or less leaves the height to wrap the default picture.
	 */
	public void displayImage(String url, ImageView imageView, int defaultResId,
			final int width, RelativeLayout.LayoutParams lp, int n) {
		// e.g. width 1080 with n 3 gives a 1080x360 box.
		int boxHeight = n > 0 ? width / n : ViewGroup.LayoutParams.WRAP_CONTENT;
		final RelativeLayout.LayoutParams params = lp != null ? lp
				: new RelativeLayout.LayoutParams(width, boxHeight);
		resize(imageView, params, width, boxHeight);
		ImageLoader.getInstance(context).load(url, imageView, defaultResId, width,
				n > 0 ? boxHeight : 0, new ImageLoader.Delivery() {
					@Override
					public void deliver(ImageView view, Bitmap bitmap) {
						// The product is widened to long so width times picture height cannot
						// overflow int; e.g. width 1080 and a 750x300 picture give a height of
						// 432.
						int height = (int) ((long) width * bitmap.getHeight() / bitmap.getWidth());
						resize(view, params, width, height);
						view.setImageBitmap(bitmap);
					}
				});
	}

	private static void resize(ImageView view, RelativeLayout.LayoutParams lp, int width,
			int height) {
		// The same params object is changed and set again on every resize, including one passed in
		// by the caller.
		lp.width = width;
		lp.height = height;
		view.setLayoutParams(lp);
	}
}
