/*
 * Shows a five-page swipeable guide with a row of dot indicators, and each page's button opens
 * HuoDongActivity once. In parallel, initData starts locating, and onResume either warns about a
 * bad network or checks the city data version, downloading the full city list when it changed. A
 * location fix and the city list can arrive in either order, so both callbacks try to match the
 * fix's city name against the list. A match stores the city id and name in ComSharePce and fetches
 * that city's common data. Results are cached through SaveObjectTools under the keys "latLng",
 * "Allcity", "city" and "commonData".
 */
package cn.galdedex.view.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.galdedex.R;
import cn.galdedex.bean.BaseJsonBean;
import cn.galdedex.bean.CityData;
import cn.galdedex.bean.CommonData;
import cn.galdedex.bean.VersionCode;
import cn.galdedex.common.ComSharePce;
import cn.galdedex.common.LocationDataSelf;
import cn.galdedex.util.Common;
import cn.galdedex.util.LogInfo;
import cn.galdedex.util.SaveObjectTools;
import cn.galdedex.view.abstractbase.BaseActivity;

import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 功能：广告轮播
 */
public class GuideViewActivity extends BaseActivity {
	// 包裹滑动图片
	private ViewPager guide_Pages;
	// 包裹小圆点
	private LinearLayout guide_Group;
	// 图片广告数组
	private ImageView[] imageViews;
	// 图片广告的视图
	private ArrayList<View> pageViews;
	/**
	 * Shared location service obtained in initData; it is stopped after a non-null fix and again
	 * in onDestroy.
	 */
	private LocationDataSelf locationdata;
	/**
	 * Latest fix from sucessLocation; while it is null, getAllCityInfo skips the city match.
	 */
	private BDLocation location = null;
	private SaveObjectTools objectTools;
	// 是否跳转进入主界面，保证只进一次
	private boolean isJmp = true;

	/**
	 * Registered with the location service before start(); a failed fix does nothing, so the city
	 * stays unset by this path.
	 */
	LocationDataSelf.InterImpLocation impLocation = new LocationDataSelf.InterImpLocation() {

		@Override
		public void failLocation() {
		}

		@Override
		public void sucessLocation(BDLocation lct) {
			if (lct != null) {
				location = lct;
				// Saved as longitude then latitude joined by a comma, e.g. "116.4,39.9".
				objectTools.saveData(
						lct.getLongitude() + "," + lct.getLatitude(), "latLng");
				locationdata.stop();
				// Uses only the cached city list; if it is not cached yet, getAllCityInfo does the
				// match later, because it reads the location field set above.
				List<CityData> mListCitys = (List<CityData>) objectTools
						.getObjectData("Allcity");
				if (mListCitys != null) {
					for (CityData cd : mListCitys) {
						// Exact string equality between the city's value and the fix's city name;
						// break keeps only the first match.
						if (cd.getValue().equals(lct.getCity())) {
							ComSharePce spce = new ComSharePce(
									GuideViewActivity.this);
							spce.setCityID(cd.getId());
							spce.setCityName(cd.getValue());
							LogInfo.e("cityID: " + cd.getId());
							// Common data is requested only for a matched city; with no match, the
							// stored city id and name are left as they were.
							getBaseCommonData(cd.getId());
							break;
						}
					}

				}
			}

		}
	};

	@Override
	protected void initLayoutView() {
		setContentView(R.layout.activity_guideview);

	}

	@Override
	protected void initView() {
		guide_Pages = (ViewPager) findViewById(R.id.guide_Pages);
		guide_Group = (LinearLayout) findViewById(R.id.guide_Group);
	}

	@Override
	protected void initData() {
		// Must exist before locating starts, since sucessLocation saves and reads through it.
		objectTools = new SaveObjectTools(this);
		locationdata = LocationDataSelf.getInstance(GuideViewActivity.this);
		locationdata.setimpLocation(impLocation);
		locationdata.start();
	}

	@Override
	protected void onDestroy() {
		// stops locating when no fix arrived before leaving, or locating failed
		locationdata.stop();
		super.onDestroy();
	}

	@Override
	protected void initOnclick() {
		// Builds the pager here, which relies on guide_Pages and guide_Group already being found
		// in initView.
		loadViewLayout();

	}

	/**
	 * Every guide layout must contain a view with id button; otherwise findViewById gives null and
	 * setOnClickListener throws.
	 */
	private View initGuidePage(int layoutId) {
		View view = getLayoutInflater().inflate(layoutId, null);
		Button btn = (Button) view.findViewById(R.id.button);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goToMainActivity();
			}
		});
		return view;
	}

	private void goToMainActivity() {
		// The flag lets repeated taps launch HuoDongActivity only once, even before finish() takes
		// effect.
		if (isJmp) {
			isJmp = false;
			Intent intent = new Intent(this, HuoDongActivity.class);
			startActivity(intent);
			finish();// 结束

		}
	}

	/**
	 * One dot is made per page, so five pages give five dots, and the first dot starts focused to
	 * match page 0.
	 */
	protected void loadViewLayout() {
		// 获得要展示的视图数组
		pageViews = new ArrayList<View>();
		pageViews.add(initGuidePage(R.layout.guide_view1));
		pageViews.add(initGuidePage(R.layout.guide_view2));
		pageViews.add(initGuidePage(R.layout.guide_view3));
		pageViews.add(initGuidePage(R.layout.guide_view4));
		pageViews.add(initGuidePage(R.layout.guide_view5));

		// 广告的数组
		imageViews = new ImageView[pageViews.size()];
		// 创建小圆点
		int mWidth = Common.dip2px(this, 15);
		// Each dot is 15dp square with 30dp padding on both sides to space them out; dip2px turns
		// these into pixels for this screen.
		int mmLeft = Common.dip2px(this, 30);
		for (int i = 0; i < pageViews.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(mWidth,
					mWidth));
			// 在这里设置小圆点之间距离
			imageView.setPadding(mmLeft, 0, mmLeft, 0);
			imageViews[i] = imageView;

			// 设置选中的状态
			if (i == 0) {
				imageViews[i]
						.setBackgroundResource(R.mipmap.page_indicator_focused);
			} else {
				imageViews[i].setBackgroundResource(R.mipmap.page_indicator);
			}
			// 小圆点放入视图中
			guide_Group.addView(imageViews[i]);
		}

		// 构造适配器
		GuidePageAdapter adapter = new GuidePageAdapter();
		guide_Pages.setAdapter(adapter);
		// 触摸监听事件
		guide_Pages.setOnPageChangeListener(new GuidePageChangeListener());

	}

	/**
	 * Serves the pre-inflated pageViews directly: instantiateItem adds the view for a position and
	 * returns that same view as the key, so isViewFromObject compares by identity.
	 */
	class GuidePageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		/**
		 * No pager state is saved, so restoreState has nothing to restore.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}

	}

	// 滑动状态初始监听事件
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		/**
		 * Marks the dot at the selected position as focused and resets every other dot to the
		 * plain image.
		 */
		@Override
		public void onPageSelected(int position) {
			// 设置当前的状态
			for (int i = 0; i < imageViews.length; i++) {
				if (position != imageViews.length) {
					imageViews[position]
							.setBackgroundResource(R.mipmap.page_indicator_focused);
					if (position != i) {
						imageViews[i]
								.setBackgroundResource(R.mipmap.page_indicator);
					}
				}
			}
		}

	}

	/**
	 * Exit finishes this activity; the other button opens wireless settings, and on return
	 * onResume checks the network again.
	 */
	private void showDialogTellNet() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("网络异常，请检查");
		builder.setTitle("提示");
		builder.setPositiveButton("退出", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		builder.setNegativeButton("去设置", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
				startActivity(intent);
			}
		});

		builder.create().show();

	}

	/**
	 * Runs on every resume, so the version check repeats each time the screen comes back with a
	 * usable network.
	 */
	@Override
	protected void onResume() {
		// 网络判断
		if (Common.netState(this) == Common.StateNet.BadNet) {
			showDialogTellNet();
		} else {
			getCityVersionInfo();
		}
		super.onResume();
	}

	/**
	 * 获得网络版本
	 */
	private void getCityVersionInfo() {
		getData("https://interface.test.shop.example/rest/client/dataWebService/getFunctionVersionInfo", null,
				new BaseJsonBean() {

			@Override
			public void getonFailure() {
			}

			@Override
			public void getonFailure(String mesg) {
				showToast(mesg);
			}

			@Override
			public void getData(JsonElement res) {
				VersionCode newCodeObject = new Gson().fromJson(res,
						VersionCode.class);
				VersionCode oldCodeObject = (VersionCode) objectTools
						.getObjectData("city");
				// The list is downloaded when nothing is cached under "city", or when the new code
				// is null or different; only an equal, non-null code skips it.
				if (oldCodeObject != null) {
					String newCode = newCodeObject.getVersionCode();
					if (newCode != null
							&& newCode.equals(oldCodeObject.getVersionCode())) {
						// 数据不更新处理
						return;
					}
				}
				// 如果版本不同同步信息; the new version is kept once the city list has arrived
				getAllCityInfo(newCodeObject);
			}
		}, false, null);
	}

	/**
	 * 获取所有城市信息
	 */
	private void getAllCityInfo(final VersionCode newCodeObject) {
		// The list and the new version are cached together, and only for a non-null list, so a
		// failed download keeps the old version and a later resume retries.
		getData("https://interface.test.shop.example/rest/client/dataWebService/getAllCity", null,
				new BaseJsonBean() {

			@Override
			public void getonFailure() {
			}

			@Override
			public void getonFailure(String mesg) {
				showToast(mesg);
			}

			@Override
			public void getData(JsonElement res) {
				List<CityData> mListCitys = new Gson().fromJson(res,
						new TypeToken<List<CityData>>() {
						}.getType());
				if (mListCitys != null) {
					objectTools.saveData(mListCitys, "Allcity");
					objectTools.saveData(newCodeObject, "city");
					// Covers a location fix that arrived before the list existed; the match is the
					// same exact name comparison as in sucessLocation.
					if (location != null && location.getCity() != null) {
						for (CityData cd : mListCitys) {
							if (cd.getValue().equals(location.getCity())) {
								ComSharePce spce = new ComSharePce(
										GuideViewActivity.this);
								spce.setCityID(cd.getId());
								spce.setCityName(cd.getValue());
								LogInfo.e("cityID: " + cd.getId());
								getBaseCommonData(cd.getId());
								break;
							}
						}
					}
				}
			}
		}, false, null);
	}

	/**
	 * 获取城市公共数据
	 */
	private void getBaseCommonData(String cityId) {
		// The request body carries only the city id under "cityId".
		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("cityId", cityId);
		getData("https://interface.test.shop.example/rest/client/dataWebService/getCommonData", body,
				new BaseJsonBean() {

			@Override
			public void getonFailure() {
			}

			@Override
			public void getonFailure(String mesg) {
				showToast(mesg);
			}

			@Override
			public void getData(JsonElement res) {
				CommonData commonData = new Gson().fromJson(res,
						CommonData.class);
				// Cached only when parsing yields an object, so an empty response keeps any
				// earlier "commonData".
				if (commonData != null) {
					objectTools.saveData(commonData, "commonData");
				}
			}
		}, false, null);
	}

}
