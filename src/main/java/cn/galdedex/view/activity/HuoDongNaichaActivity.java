/*
 * Shows the goods of one promotion in a pull-to-refresh list, under a header with the promotion
 * image, the remaining quantity and a countdown. Each resume or reload first gets a device
 * location and stores it as "longitude,latitude" under the latLng key. Only then does it request a
 * page of goods, and that request reads the location back from the same store. Results flow into
 * showResult, which replaces or appends to the shared goodsListData, decides whether the countdown
 * runs and sets whether pull-up paging is offered. A Handler-driven Runnable ticks the countdown
 * once a second and switches the header and adapter to the started state when it passes zero.
 */
package cn.galdedex.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.adapter.HuodongGoodsListAdapter;
import cn.galdedex.bean.BaseJsonBean;
import cn.galdedex.bean.GoodsItem;
import cn.galdedex.bean.HuoDongGoodsData;
import cn.galdedex.common.AppConstants;
import cn.galdedex.common.ComSharePce;
import cn.galdedex.common.LocationDataSelf;
import cn.galdedex.imageloader.NewImageLoader;
import cn.galdedex.listener.ReloadingListener;
import cn.galdedex.util.Common;
import cn.galdedex.util.SaveObjectTools;
import cn.galdedex.view.abstractbase.BaseActivity;
import cn.galdedex.view.widget.LoadingView;

import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class HuoDongNaichaActivity extends BaseActivity {
	private PullToRefreshListView pullToRefreshListView;
	private ListView huodonggoods_listview;
	private ArrayList<GoodsItem> goodsListData = new ArrayList<>();
	private HuodongGoodsListAdapter goodsListAdapter;
	private ImageButton navigation_back;
	private TextView navigation_title;
	private LoadingView loading_view;

	private String huodongId;// 活动id
	private NewImageLoader imageLoader;

	private ImageView huodong_image;
	private TextView activity_end;
	private LinearLayout activity_run;
	private TextView sales_timer_lab;
	private TextView sales_timer_d;
	private TextView sales_timer_h;
	private TextView sales_timer_m;
	private TextView sales_timer_s;
	private TextView huodong_amount;

	private Handler handler = new Handler();
	/**
	 * Seconds left in the countdown; runnable decrements it once per tick and passes it to
	 * showTimer.
	 */
	private long timer;
	/**
	 * The current countdown task, kept so that showResult and onDestroy can remove it from handler
	 * before a new one starts or the screen goes away.
	 */
	private Runnable runnable;
	/**
	 * Page to request next: goLocation and pull-down reset it to 1 and pull-up increments it; page
	 * 1 replaces the list and later pages append to it.
	 */
	private int mPage = 1;
	/**
	 * When true, the back action only closes this screen; otherwise it opens MainActivity first.
	 */
	private boolean isBack;
	private String title;
	private String tag;
	private int limit;
	private SaveObjectTools objectTools;
	private LocationDataSelf locationdata;

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == navigation_back) {
				toMain();
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key takes the same route as the toolbar back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			toMain();
		}
		return false;
	}

	private void toMain() {
		if (isBack) {
			finish();
		} else {
			Intent intent = new Intent(HuoDongNaichaActivity.this,
					MainActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void initLayoutView() {
		setContentView(R.layout.activity_huodongnaicha);

		Bundle bundle = getIntent().getExtras();
		title = bundle.getString("title");
		huodongId = bundle.getString("huodongId");
		tag = bundle.getString("tag");
		// Defaults to true when the extras carry no back flag, so back just finishes unless the
		// caller passes false.
		isBack = bundle.getBoolean("back", true);
		limit = bundle.getInt("limit");
	}

	@Override
	protected void initView() {
		navigation_title = (TextView) findViewById(R.id.navigation_title);
		navigation_title.setText(title);
		navigation_back = (ImageButton) findViewById(R.id.navigation_back);
		navigation_back.setVisibility(View.VISIBLE);

		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.huodonggoods_listview);
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		huodonggoods_listview = pullToRefreshListView.getRefreshableView();

		// The header holds the promotion image, the ended and running state views and the
		// countdown digits; adding it shifts every list position by the header count, which the
		// item click handler corrects for.
		View headView = LayoutInflater.from(this).inflate(
				R.layout.header_naichahuodong, null);
		huodong_image = (ImageView) headView.findViewById(R.id.huodong_image);
		huodonggoods_listview.addHeaderView(headView);
		// The adapter shares goodsListData, so showResult changes the list in place and then only
		// needs notifyDataSetChanged.
		goodsListAdapter = new HuodongGoodsListAdapter(this, goodsListData,
				huodongId, tag, limit);
		huodonggoods_listview.setAdapter(goodsListAdapter);

		loading_view = (LoadingView) findViewById(R.id.loading_view);
		loading_view.setDataView(pullToRefreshListView);

		activity_run = (LinearLayout) headView.findViewById(R.id.activity_run);
		activity_end = (TextView) headView.findViewById(R.id.activity_end);
		sales_timer_lab = (TextView) headView
				.findViewById(R.id.sales_timer_lab);
		sales_timer_d = (TextView) headView.findViewById(R.id.sales_timer_d);
		sales_timer_h = (TextView) headView.findViewById(R.id.sales_timer_h);
		sales_timer_m = (TextView) headView.findViewById(R.id.sales_timer_m);
		sales_timer_s = (TextView) headView.findViewById(R.id.sales_timer_s);

		huodong_amount = (TextView) headView
				.findViewById(R.id.huodong_amount);

	}

	// 请求数据
	private void requestData() {
		HashMap<String, Object> request = new HashMap<String, Object>();
        request.put("cityId", new ComSharePce(HuoDongNaichaActivity.this).getCityID());
		request.put("huodongId", huodongId);
		request.put("userId",
				new ComSharePce(HuoDongNaichaActivity.this).getUserID());
		// Reads back the coordinates that the location callback saved just before it called this
		// method.
		request.put("location",
				new SaveObjectTools(this).getObjectData("latLng"));
		request.put("page", "" + mPage);
		getData("https://interface.test.example/rest/client/mobileGoodsWebService/getActivityGoods",
				request, new BaseJsonBean() {
			@Override
			public void getData(JsonElement d) {
				// Success and both failure paths all end the pull-to-refresh animation, so the
				// list is not left spinning whichever way the request ends.
				loading_view.showData();
				pullToRefreshListView.onRefreshComplete();
				HuoDongGoodsData huoDongGoodsData = new Gson().fromJson(d,
						HuoDongGoodsData.class);
				showResult(huoDongGoodsData);
			}

			@Override
			public void getonFailure() {
				pullToRefreshListView.onRefreshComplete();
				loading_view.showLoadingFail();
				showToast("加载失败");
			}

			@Override
			public void getonFailure(String msessage) {
				pullToRefreshListView.onRefreshComplete();
				loading_view.showLoadingFail();
				showToast(msessage);
			}
		}, false, null);
	}

	@Override
	protected void initData() {

	}

	// 显示结果
	protected void showResult(HuoDongGoodsData huoDongGoodsData) {
		// Cancels any countdown from an earlier response so that two Runnables never tick the same
		// timer.
		if (handler != null && runnable != null) {
			handler.removeCallbacks(runnable);
		}
		// Page 1 replaces the list; for example, after a pull-down the old rows are dropped before
		// the new page is added.
		if (mPage == 1) {
			pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			goodsListData.clear();
		}
		goodsListData.addAll(huoDongGoodsData.getHuodongGoods());
		if (goodsListData.size() == 0) {
			loading_view.showNodata();
		}
		activity_end.setText(huoDongGoodsData.getHuodongInfo().getStateName());
		sales_timer_lab.setText(huoDongGoodsData.getHuodongInfo()
				.getStateName());
		goodsListAdapter.notifyDataSetChanged();
		goodsListAdapter.setStart(false);
		// The countdown runs only when the state is "0" and some time remains; otherwise the
		// header shows the state name as the ended text.
		if ("0".equals(huoDongGoodsData.getHuodongInfo().getState())
				&& !"0".equals(huoDongGoodsData.getSurplusTime())) {
			activity_end.setVisibility(View.GONE);
			activity_run.setVisibility(View.VISIBLE);
			startTimer(huoDongGoodsData.getSurplusTime());
		} else {
			activity_end.setVisibility(View.VISIBLE);
			activity_run.setVisibility(View.GONE);
		}
		if (huoDongGoodsData.getHuodongGoods().size() > 0) {
			setAmount(huodong_amount,huoDongGoodsData.getHuodongInfo().getGoodsQuantity());
			
		}
		// A full page of at least AppConstants.items rows suggests more may follow, so pull-up
		// stays on; a short page leaves only pull-down, which stops further paging.
		if (huoDongGoodsData.getHuodongGoods().size() >= AppConstants.items) {
			pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		} else {
			pullToRefreshListView
					.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}

		imageLoader = NewImageLoader.getInstance(HuoDongNaichaActivity.this);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) huodong_image
				.getLayoutParams();
		imageLoader.displayImage(huoDongGoodsData.getHuodongInfo().getHdImage(),
				huodong_image, R.mipmap.default_advertisement,
				Common.getWidth(HuoDongNaichaActivity.this), layoutParams, 3);

	}

	/**
	 * Builds the remaining-quantity line and enlarges and colours only the quantity: with quantity
	 * "12" the prefix is 5 characters, so both spans cover offsets 5 to 7.
	 */
	private void setAmount(TextView tv,String goodsQuantity) {
		SpannableString sp = new SpannableString("当日还剩：" + goodsQuantity + "份");
		int prefixLength = "当日还剩：".length();
		sp.setSpan(new RelativeSizeSpan(1.5f), prefixLength, prefixLength + goodsQuantity.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp.setSpan(
				new ForegroundColorSpan(Color.parseColor("#0096ff")), prefixLength,
				prefixLength + goodsQuantity.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(sp);
	}
	
	
	private void goLocation() {
		// On a bad network neither location nor request starts; the loading view shows the
		// bad-network state, and its reload listener calls back here.
		if (Common.StateNet.BadNet.equals(Common.netState(this))) {
			loading_view.showBadnet();
		} else {
			loading_view.showLoading();
			mPage = 1;
			objectTools = new SaveObjectTools(this);
			locationdata = LocationDataSelf.getInstance(this);
			locationdata.setimpLocation(impLocation);
			locationdata.start();
		}

	}

	LocationDataSelf.InterImpLocation impLocation = new LocationDataSelf.InterImpLocation() {
		@Override
		public void sucessLocation(BDLocation location) {
			// Stored as "longitude,latitude" under latLng for requestData to send.
			objectTools.saveData(
					location.getLongitude() + "," + location.getLatitude(),
					"latLng");
			// Location updates stop after the first fix, so each goLocation triggers a single
			// request.
			locationdata.stop();
			requestData();
		}

		@Override
		public void failLocation() {
			loading_view.showLoadingFail();
		}
	};

	@Override
	protected void initOnclick() {
		navigation_back.setOnClickListener(listener);
		loading_view.setReloadingListener(new ReloadingListener() {
			@Override
			public void reloading() {
				goLocation();
			}
		});

		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mPage = 1;
						requestData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						mPage = mPage + 1;
						requestData();
					}
				});

		huodonggoods_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions count header views first; with one header, position 1 maps to
				// goodsListData index 0, and a tap on the header at position 0 is ignored.
				int i = huodonggoods_listview.getHeaderViewsCount();
				if (position - i >= 0) {

					Intent intent = new Intent(HuoDongNaichaActivity.this,
							HuoDongHanbaoActivity.class);
					intent.putExtra("title", goodsListData.get(position - i)
							.getGoodsName());
					intent.putExtra("huodongId", huodongId);
					intent.putExtra("goodsId",
							goodsListAdapter.getItem(position - i));
					intent.putExtra("limit", limit);
					startActivity(intent);
				}

			}
		});


	}

	/**
	 * surplusTime must be a decimal count of seconds, since Long.parseLong throws on anything
	 * else.
	 */
	protected void startTimer(String surplusTime) {
		timer = Long.parseLong(surplusTime);
		runnable = new Runnable() {
			@Override
			public void run() {
				// The next tick is queued before this one is shown. When showTimer sees a negative
				// value, its removeCallbacks cancels that queued tick and the loop ends. The first
				// tick runs at once and shows surplusTime minus one.
				handler.postDelayed(this, 1000);
				showTimer(--timer);

			}
		};
		handler.post(runnable);
	}

	@Override
	protected void onDestroy() {
		if (handler != null && runnable != null) {
			handler.removeCallbacks(runnable);
		}
		super.onDestroy();
	}

	// 展示倒计时
	protected void showTimer(long timer) {
		// Splits the seconds into days, hours, minutes and seconds by repeated division. For
		// example, 90061 gives 1 second and 1501 minutes, then 1 minute and 25 hours, then 1 hour
		// and 1 day, shown as 1, 01, 01, 01.
		if (timer >= 0) {
			DecimalFormat formatter = new DecimalFormat("00");
			long second = timer % 60;
			long min = timer / 60;
			sales_timer_s.setText(formatter.format(second));
			second = min % 60;
			min = min / 60;
			sales_timer_m.setText(formatter.format(second));
			second = min % 24;
			min = min / 24;
			sales_timer_h.setText(formatter.format(second));
			sales_timer_d.setText("" + min);
		} else {
			// Once the countdown passes zero, the adapter is switched to the started state and the
			// header shows a running-state text in place of the digits.
			handler.removeCallbacks(runnable);
			goodsListAdapter.setStart(true);
			activity_end.setText("活动进行中");
			activity_end.setVisibility(View.VISIBLE);
			activity_run.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Every resume, including a return from a screen opened here, reloads from page 1 through
		// a fresh location fix.
		goLocation();
	}
}
