/*
 * Splash advertisement screen that asks the server whether a promotion is running and, if so,
 * shows its image for a three-second countdown before opening MainActivity. The image comes from
 * the file cache when it can be decoded, or is downloaded into that cache by a background task.
 * Otherwise, and on any failure, MainActivity opens at once. Tapping the image opens one of three
 * promotion screens picked by tag. The handler and runnable are shared by both image paths, and
 * onDestroy removes any pending tick.
 */
package cn.galdedex.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.bean.BaseJsonBean;
import cn.galdedex.bean.HuodongAdData;
import cn.galdedex.imageloader.FileCache;
import cn.galdedex.imageloader.Utils;
import cn.galdedex.util.BitmapUtil;
import cn.galdedex.util.Common;
import cn.galdedex.view.abstractbase.BaseActivity;
import cn.galdedex.view.widget.LoadingView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HuoDongActivity extends BaseActivity {
	private RelativeLayout data;
	private ImageView image;
	private TextView time;
	private LoadingView loadingview;
	private FileCache fileCache;
	Handler handler = new Handler();
	/**
	 * Starts at 3 to match the "3" shown before the first tick; each tick lowers it before
	 * checking.
	 */
	int secondsLeft = 3;

	@Override
	protected void initLayoutView() {
		setContentView(R.layout.activity_huodong);
	}

	@Override
	protected void initView() {
		data = (RelativeLayout) findViewById(R.id.huodong_rl_data);
		image = (ImageView) findViewById(R.id.huodong_image);
		time = (TextView) findViewById(R.id.huodong_time);

		loadingview = (LoadingView) findViewById(R.id.loading_view);
		loadingview.setDataView(data);
	}

	@Override
	protected void initData() {
		loadingview.showLoading();
		getData("https://interface.test.shop.example/rest/client/mobileIndexWebService/getIndexPicture", null,
				new BaseJsonBean() {

			@Override
			public void getonFailure(String mesg) {
				toMainView();
			}

			@Override
			public void getData(JsonElement res) {
				HuodongAdData object = new Gson().fromJson(res,
						HuodongAdData.class);
				// Only "1" shows the advertisement; any other value, null included, goes straight
				// to the main screen.
				String status = object.getHasHuoDong();
				if ("1".equals(status)) {
					// Kept for the image click handler, which reads its tag, name and id.
					item = object.getHdAdvertImage();
					showAdvert(object.getHdAdvertImage());
				} else {
					toMainView();
				}
			}

			@Override
			public void getonFailure() {
				toMainView();
			}
		}, false, null);
	}

	private HuodongAdData.HuodongInfo item;

	@Override
	protected void initOnclick() {
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// "hamburg_002" and "milky_tea_001" have their own screens; any other tag opens
				// the general goods screen, always with back set to false.
				if ("hamburg_002".equals(item.getHuodongTag())) {
					intent.setClass(HuoDongActivity.this,
							HuoDongHanbaoActivity.class);
				} else if ("milky_tea_001".equals(item.getHuodongTag())) {
					intent.setClass(HuoDongActivity.this,
							HuoDongNaichaActivity.class);
				} else {
					intent.setClass(HuoDongActivity.this,
							HuoDongGoodsActivity.class);
				}
				intent.putExtra("title", item.getHuodongName());
				intent.putExtra("tag", item.getHuodongTag());
				intent.putExtra("huodongId", item.getHuodongId());
				intent.putExtra("back", false);
				startActivity(intent);
				finish();
			}
		});

	}

	// 去显示页面
	private void showAdvert(final HuodongAdData.HuodongInfo item) {
		// Decodes the cached file for this URL, scaled to the screen size; a null bitmap (no file
		// or undecodable) falls back to downloading.
		fileCache = new FileCache(this);
		File f = fileCache.getFile(item.getUrl());
		Bitmap bmap = BitmapUtil.decodeFile(f, Common.getWidth(this),
				Common.getHeight(this));
		if (bmap != null) {
			image.setImageBitmap(bmap);
			loadingview.showData();
			time.setText("3");
			// The first tick runs one second after "3" is shown.
			handler.postDelayed(runnable, 1000);
		} else {
			loadNetImage(item.getUrl());
		}

	}

	// 显示倒计时
	public void showDaojishi(Boolean result) {
		// False means the download or decode threw, so the countdown is skipped.
		if (result) {
			loadingview.showData();
			time.setText("3");
			handler.postDelayed(runnable, 1000);
		} else {
			toMainView();
		}
	}

	// 显示网络图片
	private void loadNetImage(final String path) {
		new AsyncTask<String, String, Boolean>() {
			@Override
			protected void onPostExecute(Boolean result) {
				showDaojishi(result);
				super.onPostExecute(result);
			}

			@Override
			protected Boolean doInBackground(String... params) {
				// Writes into the cache file for this URL, so a later launch finds it in
				// showAdvert.
				File f = fileCache.getFile(params[0]);
				try {
					URL imageUrl = new URL(params[0]);
					HttpURLConnection conn = (HttpURLConnection) imageUrl
							.openConnection();
					conn.setConnectTimeout(30000);
					conn.setReadTimeout(30000);
					conn.setInstanceFollowRedirects(true);
					InputStream is = conn.getInputStream();
					OutputStream os = new FileOutputStream(f);
					// The finally block closes both streams and disconnects even when the copy
					// fails.
					try {
						Utils.CopyStream(is, os);
					} finally {
						os.close();
						is.close();
						conn.disconnect();
					}
					final Bitmap b = BitmapUtil.decodeFile(f,
							Common.getWidth(HuoDongActivity.this),
							Common.getHeight(HuoDongActivity.this));
					// Decoding runs off the main thread; setting the bitmap is posted back to the
					// view.
					image.post(new Runnable() {
						@Override
						public void run() {
							image.setImageBitmap(b);
						}
					});
				} catch (Throwable ex) {
					// Any Throwable, including a timeout after 30 seconds, makes the result false.
					ex.printStackTrace();
					return false;
				}
				return true;
			}
		}.execute(path);

	}

	// 计时器
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Each tick lowers secondsLeft by one and shows it, for example 2 then 1. At 0 it stops
			// rescheduling and leaves.
			secondsLeft--;
			if (secondsLeft > 0) {
				time.setText(secondsLeft + "");
				handler.postDelayed(this, 1000);
			} else {
				handler.removeCallbacks(this);
				toMainView();
			}
		}
	};

	/**
	 * Removing the pending tick stops toMainView from firing after this screen has already
	 * finished, for example after an image tap.
	 */
	@Override
	protected void onDestroy() {
		if (handler != null) {
			handler.removeCallbacks(runnable);
		}
		super.onDestroy();
	}

	/**
	 * Finishing here keeps back navigation from returning to the splash.
	 */
	private void toMainView() {
		startActivity(new Intent(HuoDongActivity.this, MainActivity.class));
		finish();
	}

}
