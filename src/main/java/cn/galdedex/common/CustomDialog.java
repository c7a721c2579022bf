/*
 * Shows a centred loading dialog with an optional message and an animated image. createDialog
 * inflates the layout in the custom theme, and the show overloads all end in the five-argument
 * version, which fills in the text, the cancel rules and an optional cancel listener, then stores
 * the dialog in a static field. When the window focus changes, the image's frame animation is
 * started on the dialog held in that static field.
 */
package cn.galdedex.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galdedex.R;

/**
 *
 * 自定义加载进度条
 */
public class CustomDialog extends Dialog {

	/**
	 * Holds the dialog most recently built by a show overload; onWindowFocusChanged works on this
	 * shared instance rather than on the receiving object.
	 */
	private static CustomDialog custom;


	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * 创建dialog对象
	 *
	 * @param context
	 * @return
	 */
	public static CustomDialog createDialog(Context context) {
		// This local variable hides the static field, so calling createDialog alone leaves the
		// static reference unchanged; only show assigns it.
		CustomDialog custom = new CustomDialog(context,
				R.style.CustomProgressDialog);
		custom.setContentView(R.layout.dialog_custom);
		custom.getWindow().getAttributes().gravity = Gravity.CENTER;
		return custom;

	}

	/**
	 * 创建dialog对象
	 *
	 * @param context
	 * @param message
	 *            提示文字
	 * @param canceledOnTouchOutside
	 *            点击outside是否取消
	 * @param cancelable
	 *            是否可点击返回取消
	 * @param cancleListener
	 * @return
	 */
	public static CustomDialog show(Context context, String message,
			boolean canceledOnTouchOutside, boolean cancelable,
			DialogInterface.OnCancelListener cancleListener) {
		custom = createDialog(context);
		// A null or empty message keeps whatever text the layout's progress_message view already
		// holds.
		if (null != message && !"".equals(message)) {
			TextView tip = (TextView) custom.findViewById(R.id.progress_message);
			tip.setText(message);
		}
		custom.setCancelable(cancelable);
		custom.setCanceledOnTouchOutside(canceledOnTouchOutside);
		// Without a listener, cancelling through back or an outside tap just closes the dialog
		// with no callback.
		if (null != cancleListener) {
			custom.setOnCancelListener(cancleListener);
		}
		return custom;
	}

	/**
	 * 创建dialog对象
	 *
	 * @param context
	 * @param message
	 *            提示文字
	 * @param canceledOnTouchOutside
	 *            点击outside是否取消
	 * @param cancelable
	 *            是否可点击返回取消
	 * @return
	 */
	public static CustomDialog show(Context context, String message,
			boolean canceledOnTouchOutside, boolean cancelable) {
		// The shorter overloads fill in defaults: no listener, and for show(context, message) and
		// show(context), not cancelled by outside taps but cancellable with back.
		return show(context, message, canceledOnTouchOutside, cancelable, null);
	}

	/**
	 * 创建dialog对象
	 *
	 * @param context
	 * @param message
	 *            提示文字
	 * @return
	 */
	public static CustomDialog show(Context context, String message) {
		return show(context, message, false, true, null);
	}

	/**
	 * 创建dialog对象
	 *
	 * @param context
	 * @return
	 */
	public static CustomDialog show(Context context) {
		return show(context, null, false, true, null);
	}

	/**
	 * 播放动画效果
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Returns early when no show call has run yet, since the static field is still null then.
		if (custom == null) {
			return;
		}
		ImageView img = (ImageView) custom.findViewById(R.id.progress_img);
		// The background of progress_img must be an AnimationDrawable, or this cast throws; it is
		// started on both focus gain and focus loss.
		AnimationDrawable ad = (AnimationDrawable) img.getBackground();
		ad.start();
	}

}
