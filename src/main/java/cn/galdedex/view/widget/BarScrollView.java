/*
 * Passes every new vertical scroll offset to one listener after the ScrollView has moved, so a
 * caller can pin a bar by comparing scrollY with a view's top.
 */
package cn.galdedex.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its listener where it has scrolled to, so that a bar can stay on top.
 */
public class BarScrollView extends ScrollView {

	public interface OnScrollListenerSelf {
		void onScroll(int scrollY);
	}

	private OnScrollListenerSelf listener;

	public BarScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListenerSelf listener) {
		this.listener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (listener != null) {
			// t is the new vertical offset in pixels; the horizontal and old offsets are not
			// passed on.
			listener.onScroll(t);
		}
	}
}
