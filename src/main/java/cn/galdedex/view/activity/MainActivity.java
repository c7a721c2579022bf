/*
 * Hosts the main screen as a tab host of four fragments and handles update prompts and exiting.
 * initLayoutView sets the layout, loads the tab labels and starts a version check. initView then
 * builds one tab per fragment class, pairing each by index with a label and an icon. The check
 * sends the installed version code, and a reply with a higher code makes the application object
 * show an update note, either forced or optional. The back key exits only when pressed twice
 * within two seconds.
 */
package cn.galdedex.view.activity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.bean.BaseJsonBean;
import cn.galdedex.bean.UpdataData;
import cn.galdedex.common.ComSharePce;
import cn.galdedex.util.Common;
import cn.galdedex.view.abstractbase.BaseActivity;
import cn.galdedex.view.abstractbase.WzApplication;
import cn.galdedex.view.fragment.CircleFragment;
import cn.galdedex.view.fragment.HomeFragment;
import cn.galdedex.view.fragment.MineFragment;
import cn.galdedex.view.fragment.SettingFragment;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity {
	private LayoutInflater layoutInflater;
	// 定义myFragmentTabHost
	private FragmentTabHost mTabHost;

	/**
	 * fragmentArray, mTextviewArray and mImageViewArray are parallel by index: entry i of each
	 * makes tab i, so all three must keep the same order and at least four entries or initView
	 * throws.
	 */
	private Class fragmentArray[] = { CircleFragment.class, HomeFragment.class,
			MineFragment.class, SettingFragment.class };
	private String mTextviewArray[];

	private int mImageViewArray[] = { R.drawable.ic_merchant,
			R.drawable.ic_shoppingcart, R.drawable.ic_mine, R.drawable.ic_home };

	@Override
	protected void initLayoutView() {
		setContentView(R.layout.activity_main);
		// The labels must be loaded before initView reads them to build the tabs.
		mTextviewArray = getResources().getStringArray(R.array.main_table_array);
		requestData();
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initOnclick() {

	}

	@SuppressLint("NewApi")
	@Override
	protected void initView() {
		layoutInflater = LayoutInflater.from(this);

		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// Binds the host to the fragment manager and to the R.id.realtabcontent container, which
		// shows the selected tab's fragment.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		int count = fragmentArray.length;
		for (int i = 0; i < count; i++) {
			// Each tab's tag is its label text.
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i])
					.setIndicator(getTabItemView(i));
			mTabHost.addTab(tabSpec, fragmentArray[i], null);
			// setShowDividers is only called at or above HONEYCOMB_MR1; it repeats for each tab
			// with the same effect.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
				mTabHost.getTabWidget().setShowDividers(
						TabWidget.SHOW_DIVIDER_NONE);
			}
		}
	}

	public void setCurrenMaintab() {
		// Index 0 is the first entry of fragmentArray, CircleFragment.
		mTabHost.setCurrentTab(0);
	}

	private View getTabItemView(int index) {
		View view = layoutInflater.inflate(R.layout.tab_item_view, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
		// The icon is applied as the image view's background, not its source.
		imageView.setBackgroundResource(mImageViewArray[index]);
		TextView textView = (TextView) view.findViewById(R.id.textview);
		textView.setText(mTextviewArray[index]);
		return view;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super.onKeyDown is never called, and false is returned for every key.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			exitBy2Click();
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Static, so the flag is shared by all instances and lasts as long as the process.
	 */
	private static Boolean isExit = false;

	/**
	 * The first press sets the flag and schedules a reset 2000 ms later on the timer's thread. A
	 * press before the reset finishes the activity and ends the process. Example: presses at 0 ms
	 * and 1500 ms exit; presses at 0 ms and 2500 ms only show the toast twice.
	 */
	private void exitBy2Click() {
		if (!isExit) {
			isExit = true;
			showToast("双击返回键退出程序！");
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
				}
			}, 2000); // 2秒后重置退出标志
		} else {
			finish();
			System.exit(0);
		}
	}

	private void requestData() {
		HashMap<String, Object> maPparams = new HashMap<String, Object>();
		maPparams.put("versionCode", Common.getVersionCode(this));
		getData("https://interface.test.shop.example/rest/softVersionWebService/getSoftVersion",
				maPparams, new BaseJsonBean() {

			@Override
			public void getonFailure(String msg) {
			}

			@Override
			public void getonFailure() {

			}

			@Override
			public void getData(JsonElement data) {
				UpdataData mData = new Gson().fromJson(data, UpdataData.class);
				// A null result from Gson becomes an empty UpdataData so upData still runs; any
				// failure inside upData is swallowed by its catch.
				if(mData==null){
					mData = new UpdataData();
				}
				upData(mData);
			}
		}, false, null);
	}

	private void upData(UpdataData data) {
		ComSharePce sp = new ComSharePce(MainActivity.this);
		int mCodeVersion = Common.getVersionCode(this);
		try {
			// Example: installed code 5 with server "6" prompts; "5" or "4" does nothing; "abc"
			// throws NumberFormatException, which is caught, so nothing is shown.
			int mNetCode = Integer.valueOf(data.getVersionCode());
			if (mCodeVersion < mNetCode) {
				// A state of "1" takes the forced path, which passes false where the optional path
				// passes true; any other state is treated as optional.
				if ("1".equals(data.getVersionState())) {
					((WzApplication) getApplicationContext()).showUpdataNote(
							data.getUrl(), data.getVersionCode(), "版本强制更新",
							data.getVersionDesc(), false);
				} else {
					// When the stored key for this version returns the version code itself, the
					// optional prompt is skipped.
					if (sp.getVersionKey(data.getVersionCode()).equals(
							data.getVersionCode())) {
						return; // 已取消过的版本不再提示
					}
					((WzApplication) getApplicationContext()).showUpdataNote(
							data.getUrl(), data.getVersionCode(), "版本升级通知",
							data.getVersionDesc(), true);
				}
			}
		} catch (Exception e) {

		}
	}

}
