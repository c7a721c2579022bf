/*
 * Application subclass that keeps a static instance, holds lists of activities that screens
 * register into so they can be finished in bulk, and runs an in-app APK update flow. Every update
 * dialog, toast and install intent uses the public activity field, so it must be set before
 * showUpdataNote or downLoadApk is called. The update flow starts when confirming the update
 * dialog calls downLoadApk. A worker thread then streams the file through getFileFromServer and
 * posts message 99 or 2 to handler. On 99, checkDownload compares sizes on another thread and
 * posts 100 (install) or 4 (mismatch). Every message's arg1 carries the cancelable flag as 1 or 0,
 * and with 0 a failure exits the process. The conn field is shared so the back key can disconnect
 * a running download.
 */
package cn.galdedex.view.abstractbase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import cn.galdedex.R;
import cn.galdedex.common.ComSharePce;
import cn.galdedex.util.Common;
import cn.galdedex.util.LogInfo;

import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;
import java.util.UUID;

public class WzApplication extends Application {
	private static WzApplication mInstance = null;

	/**
	 * Owner of every dialog, toast and install intent in the update flow; it is read at call time,
	 * so reassigning it moves later dialogs to the new screen.
	 */
	public Activity activity;
	/**
	 * Finished by clearStackView; ApplySuccessActivity adds itself here.
	 */
	public ArrayList<Activity> orderPayStack = new ArrayList<Activity>();
	/**
	 * Finished by clearTicketView; the refund screens add themselves here so the success screen
	 * can close them together.
	 */
	public Stack<Activity> stackFinshPActivities = new Stack<Activity>();

	public boolean m_bKeyRight = true;
	/**
	 * Finished by clearStack.
	 */
	public Stack<Activity> stackFinshActivities = new Stack<Activity>();

	@Override
	public void onTerminate() {
		LogInfo.e("------------------");
		super.onTerminate();
	}

	/**
	 * Calls finish() on each entry but never removes it, so the list keeps the references and a
	 * later call finishes them again.
	 */
	public void clearStackView() {
		for (Activity payActivity : orderPayStack) {
			payActivity.finish();
		}
	}

	public void clearTicketView() {
		for (Activity ticketActivity : stackFinshPActivities) {
			ticketActivity.finish();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this has run.
		mInstance = this;
	}

	public String getMyUUID() {

		TelephonyManager tm = (TelephonyManager) this.getBaseContext()
				.getSystemService(Context.TELEPHONY_SERVICE);

		final String tmDevice, tmSerial, androidId;
		// String concatenation turns a null id into the text "null", so a missing value still
		// yields a hash instead of throwing.
		tmDevice = "" + tm.getDeviceId();

		tmSerial = "" + tm.getSimSerialNumber();

		androidId = ""
				+ Settings.Secure.getString(
						getContentResolver(),
						Settings.Secure.ANDROID_ID);

		// The most significant 64 bits are the ANDROID_ID hash widened to long; the least
		// significant bits put the device id hash in the upper 32 and OR in the SIM serial hash,
		// so the same three values always give the same UUID string.
		UUID deviceUuid = new UUID(androidId.hashCode(),
				((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		return deviceUuid.toString();
	}

	/**
	 * Iterates without removing, so finished activities stay in stackFinshActivities.
	 */
	public void clearStack() {
		Iterator<Activity> iterator = stackFinshActivities.iterator();
		while (iterator.hasNext()) {
			Activity stacked = iterator.next();
			stacked.finish();
		}
	}

	public static WzApplication getInstance() {
		return mInstance;
	}

	/* 版本更新 */
	/*
	 * @url apk路径
	 * 
	 * @code 版本号
	 * 
	 * @title 弹框标题
	 * 
	 * @message 显示的信息
	 */
	public void showUpdataNote(final String url, final String code,
			String title, String message, final boolean cancelable) {
		// Positive button starts the download. When cancelable, the neutral button stores code
		// through ComSharePce.setVersionKey; otherwise it finishes activity and exits the process.
		AlertDialog.Builder builer = new AlertDialog.Builder(activity);
		builer.setTitle(title);
		builer.setMessage(message);
		builer.setCancelable(cancelable);
		// Created up front because the anonymous listener below can only capture a final local.
		final ComSharePce sp = new ComSharePce(getApplicationContext());
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				downLoadApk(url, cancelable);
			}

		});
		if (cancelable) {
			builer.setNeutralButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					sp.setVersionKey(code);
				}
			});
		} else {
			builer.setNeutralButton("退出", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					activity.finish();
					System.exit(0);

				}
			});

		}
		builer.create();
		builer.show();
	}

	/* 下载apk */
	public void downLoadApk(final String url, final boolean cancelable) {
		// The dialog is non-cancelable, so the back key reaches only the key listener set below,
		// which decides between aborting and exiting.
		final ProgressDialog pd = new ProgressDialog(activity);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setCancelable(false);
		pd.setMessage("正在下载更新");
		pd.show();
		new Thread() {

			@Override
			public void run() {
				Message message = new Message();
				// Encodes the flag for the handler: 1 means a failure only shows a toast, 0 means
				// it finishes activity and exits.
				if (cancelable) {
					message.arg1 = 1;
				} else {
					message.arg1 = 0;
				}
				try {

					FilePd file = getFileFromServer(url, pd);
					message.what = 99;
					message.obj = file;
					file.isUpdata = cancelable; // 校验后的安装对话框仍按可取消与否处理返回键
					handler.sendMessage(message);
				} catch (Exception e) {
					LogInfo.e("error:　" + e.getMessage());
					// Code 2 with the dialog as obj lets the handler dismiss it before reporting
					// the failure.
					message.what = 2;
					message.obj = pd;
					handler.sendMessage(message);
					e.printStackTrace();
				}
			}

		}.start();
		// Back disconnects the shared conn of the running download, then either dismisses the
		// dialog (cancelable) or finishes activity and exits; any key other than back returns
		// false and is passed on.
		pd.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean res = false;
				try {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (conn != null) {
							conn.disconnect();
						}

						if (cancelable) {
							pd.dismiss();
							Toast.makeText(activity, "下载终止", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(activity, "下载终止，程序退出", Toast.LENGTH_SHORT)
									.show();
							activity.finish();
							System.exit(0);
						}
						res = true;
					}
				} catch (Exception e) {
					// Errors while aborting are only reported through MobclickAgent, never
					// rethrown.
					MobclickAgent.reportError(getApplicationContext(),
							e.getMessage());
				}
				return res;

			}
		});
	}

	/* 是否直接安装 */
	public void showInstallDialog(final File file, final String url,
			final int cancelable) {
		// The dialog cannot be cancelled and its key listener consumes every back press; only with
		// cancelable == 1 does back dismiss it, with 0 it stays up and the install button, which
		// may be pressed repeatedly, is the only action.
		final Dialog dialog = new Dialog(activity, R.style.theme_dialog);
		dialog.setContentView(R.layout.dialog_uninstall);
		dialog.setCancelable(false);
		// Width is Common.getWidth(activity) less 32.
		dialog.getWindow().getAttributes().width = Common.getWidth(activity) - 32;
		dialog.findViewById(R.id.button_install).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						installApk(file, url);
					}
				});
		dialog.show();
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean res = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					res = true;
					if (cancelable == 1) {
						dialog.dismiss();
					} else if (cancelable == 0) {

					}
				}
				return res;
			}
		});
	}

	/* 验证文件是否完整 */
	private void checkDownload(final FilePd download) {
		// Opens a second connection to the same url only to read Content-Length and compares it
		// with the saved file size. For example, a 2,048,000-byte file against a header of
		// 2,048,000 posts 100. A server that sends no length gives -1 and always posts 4.
		new Thread() {
			@Override
			public void run() {
				try {
					URL urlPath = new URL(download.url);
					HttpURLConnection conn = (HttpURLConnection) urlPath
							.openConnection();
					conn.setConnectTimeout(50000);
					if (download.file.length() == conn.getContentLength()) {
						Message message = new Message();
						message.what = 100;
						// Forwards the cancelable flag so the install dialog knows whether back
						// may dismiss it.
						message.arg1 = download.isUpdata ? 1 : 0;
						message.obj = download;
						handler.sendMessage(message);
					} else {
						handler.sendEmptyMessage(4);
					}
				} catch (Exception e) {
					// 可取消的更新失败时不退出程序
					handler.sendMessage(handler.obtainMessage(2, download.isUpdata ? 1 : 0, 0));
				}
			}
		}.start();
	}

	/**
	 * @param file
	 *            下载完成的apk路径
	 * @param url
	 *            下载的超连接
	 */
	public void installApk(File file, String url) {
		// ACTION_VIEW on a file Uri with the package-archive MIME type opens the system installer;
		// NEW_TASK is added so the intent can start a new task.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
		LogInfo.e("apk 文件是存在我们的SD卡的，哈哈");
	}

	/**
	 * Written by getFileFromServer on the worker thread and read by the back-key listener on the
	 * main thread; it holds only the most recent download.
	 */
	HttpURLConnection conn;

	public FilePd getFileFromServer(String path, ProgressDialog pd)
			throws Exception {
		FilePd filePd = new FilePd();
		File file = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			URL url = new URL(path);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(50000);
			// The maximum is the reported byte count, so progress below counts raw bytes read.
			pd.setMax(conn.getContentLength());
			InputStream is = conn.getInputStream();

			String encoder = URLEncoder.encode(path);
			encoder += ".apk";
			file = new File(Environment.getExternalStorageDirectory(), encoder);
			FileOutputStream fos = new FileOutputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is);
			byte[] buffer = new byte[1024];
			int len;
			int total = 0;
			while ((len = bis.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				// Running byte count in an int, read 1024 bytes at a time.
				total += len;
				pd.setProgress(total);

			}
			handler.post(new Runnable() { // 对话框只能在主线程修改
				@Override
				public void run() {
					pd.setTitle("正在准备安装中....");
				}
			});
			fos.close();
			bis.close();
			is.close();
			// Filled only after the streams are closed, so the handler gets a complete file.
			filePd.file = file;
			filePd.pd = pd;
			filePd.url = path;
		} else {
			file.delete();
			Toast.makeText(activity, "您暂时外部存储可用", Toast.LENGTH_SHORT).show();
			return null;
		}
		return filePd;
	}

	/**
	 * Carries one download's file, progress dialog, source url and cancelable flag from the worker
	 * thread through handler messages.
	 */
	class FilePd {
		public File file;
		public ProgressDialog pd;
		public String url;
		public boolean isUpdata;

	}

	/**
	 * Built with no Looper argument while the Application is created, so it is bound to the main
	 * looper. handleMessage therefore runs on the UI thread: 2 means failure, 99 downloaded, 100
	 * size verified, 4 size mismatch.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				ProgressDialog pd = (ProgressDialog) msg.obj;
				// messages sent from checkDownload() carry no dialog
				if (pd != null) {
					pd.dismiss();
				}
				// An arg1 of 1 (cancelable) only shows a toast; an arg1 of 0 finishes activity and
				// kills the process.
				if (msg.arg1 == 1) {
					Toast.makeText(activity, "下载版本失败", Toast.LENGTH_SHORT).show();
				} else if (msg.arg1 == 0) {
					Toast.makeText(activity, "下载版本失败，程序退出", Toast.LENGTH_SHORT).show();
					activity.finish();
					System.exit(0);
				}
			} else if (msg.what == 100) {
				((FilePd) msg.obj).pd.dismiss();
				// Launches the installer at once and also shows the install dialog so installation
				// can be started again from the button.
				installApk(((FilePd) msg.obj).file, ((FilePd) msg.obj).url);
				// 显示直接安装对话框
				showInstallDialog(((FilePd) msg.obj).file,
						((FilePd) msg.obj).url, msg.arg1);
			} else if (msg.what == 99) {
				((FilePd) msg.obj).pd.dismiss();
				// The progress dialog is dismissed before the size check runs, so verification
				// shows no progress.
				checkDownload((FilePd) msg.obj);
			} else if (msg.what == 4) {
				// checkDownload sends 4 with no obj, so pd is null here and only the toast
				// appears; the progress dialog was already dismissed on 99.
				ProgressDialog pd = (ProgressDialog) msg.obj;
				if (pd != null) {
					pd.dismiss();
				}
				Toast.makeText(activity, "下载数据文件丢失", Toast.LENGTH_SHORT).show();
			}

		}
	};
}
