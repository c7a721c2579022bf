/*
 * Lists the merchants found by a search, paging through results with pull gestures and opening a
 * merchant's detail screen on tap. Name, landmark id, street id and the platform-only flag come
 * from the launching intent in initLayoutView. initView sets up the list, the loading view and
 * click handling. initData attaches the adapter and makes the first request. requestData sends
 * these values with the current page, and its callback passes the decoded merchants to
 * showHomeData. showHomeData fills the shared list, advances the page and switches pull-up paging
 * on or off.
 */
package cn.galdedex.view.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.adapter.MerchantListAdapter;
import cn.galdedex.bean.BaseJsonBean;
import cn.galdedex.bean.MerchantItem;
import cn.galdedex.common.AppConstants;
import cn.galdedex.listener.ReloadingListener;
import cn.galdedex.util.Common;
import cn.galdedex.util.SaveObjectTools;
import cn.galdedex.view.abstractbase.BaseActivity;
import cn.galdedex.view.widget.LoadingView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchResMerchantActivity extends BaseActivity {

	private PullToRefreshListView pullToRefreshListView;
	private ListView search_listview;
	private LoadingView loading_view;

	/**
	 * Next page to request. Pull-down sets it back to 1, and showHomeData increments it only after
	 * a full page.
	 */
	private int mPage = 1;
	/** 商家列表适配器 */
	private MerchantListAdapter merchantListAdapter;
	/** 商家列表 */
	private ArrayList<MerchantItem> merchantListData = new ArrayList<MerchantItem>();
	private String nameStr;
	private String landMarkId;
	/**街道ID */
	private String streetId;
	/** true:仅查找平台商家 , false:查找全部商家 */
	private boolean isVip = false;

	@Override
	protected void initLayoutView() {
		setContentView(R.layout.activity_searchresult);
		TextView navigation_title = (TextView) findViewById(R.id.navigation_title);
		nameStr = getIntent().getStringExtra("name");
		landMarkId = getIntent().getStringExtra("landMarkId");
		streetId = getIntent().getStringExtra("streetId");
		// A missing extra defaults to false, so a plain search covers all merchants.
		isVip = getIntent().getBooleanExtra("isVip", false);
		navigation_title.setText(nameStr);
	}

	@Override
	protected void initData() {
		merchantListAdapter = new MerchantListAdapter(this, merchantListData);
		// Depends on initView having already assigned search_listview.
		search_listview.setAdapter(merchantListAdapter);
		requestData();
	}

	@Override
	protected void initOnclick() {

	}

	@Override
	protected void initView() {
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.search_listview);
		search_listview = pullToRefreshListView.getRefreshableView();
		loading_view = (LoadingView) findViewById(R.id.loading_view);
		loading_view.setDataView(pullToRefreshListView);
		loading_view.showLoading();
		// Pull-up paging is on from the start and is turned off by showHomeData once a page comes
		// back short.
		pullToRefreshListView.setMode(Mode.BOTH);
		pullToRefreshListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mPage = 1;
						requestData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// mPage already points to the next page after a full page was loaded
						requestData();
					}

				});
		loading_view.setReloadingListener(new ReloadingListener() {
			@Override
			public void reloading() {
				// On a bad network the retry only shows that state. Otherwise it repeats the
				// request for the current mPage.
				if (Common.StateNet.BadNet == Common.netState(SearchResMerchantActivity.this)) {
					loading_view.showBadnet();
				} else {
					requestData();
				}
			}
		});
		search_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Header rows shift click positions. After subtracting them the value
						// indexes merchantListData, and header taps are skipped.
						int headViewCount = search_listview
								.getHeaderViewsCount();
						if (position - headViewCount >= 0) {
							Intent intent = new Intent(
									SearchResMerchantActivity.this,
									MerchantDetailActivity.class);
							intent.putExtra(
									"merchantId",
									merchantListData.get(
											position - headViewCount)
											.getMerchantId());
							startActivity(intent);
						}
					}
				});
	}

	/**
	 * Sends the search terms, the stored location and the page as a string. streetId is put in
	 * even when the intent had none.
	 */
	protected void requestData() {
		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("landMarkId", landMarkId);
		request.put("name", nameStr);
		request.put("location", new SaveObjectTools(SearchResMerchantActivity.this).getObjectData("latLng"));
		request.put("page", "" + mPage);
		request.put("streetId", streetId);
		// The platform-only filter is sent as "isWZMerchant"="1" only when isVip is true.
		// Otherwise the key is left out entirely.
		if (isVip) {
			request.put("isWZMerchant", "1");
		}
		getData("https://interface.test.example/rest/client/searchWebService/searchMerchantByCondition",
				request, new BaseJsonBean() {
					@Override
					public void getData(JsonElement datas) {
						loading_view.showData();
						pullToRefreshListView.onRefreshComplete();
						Gson gson = new Gson();
						ArrayList<MerchantItem> temp = gson.fromJson(datas,
								new TypeToken<ArrayList<MerchantItem>>() {
								}.getType());
						// A null JSON body is turned into an empty list so showHomeData can read
						// its size.
						if (null == temp) {
							temp = new ArrayList<MerchantItem>();
						}
						showHomeData(temp);
					}

					@Override
					public void getonFailure() {
						// Both failure paths show the failed state and stop the pull indicator. A
						// later retry then resends the same page.
						loading_view.showLoadingFail();
						pullToRefreshListView.onRefreshComplete();
						showToast("加载失败");
					}

					@Override
					public void getonFailure(String mesg) {
						loading_view.showLoadingFail();
						pullToRefreshListView.onRefreshComplete();
						showToast(mesg);
					}

				}, false, null);
	}

	/**
	 * On page 1 a non-empty result replaces the list, and an empty one shows the no-data view
	 * without touching the list. Any later page appends.
	 */
	protected void showHomeData(ArrayList<MerchantItem> t) {
		if (mPage == 1) {
			if (t.size() == 0) {
				loading_view.showNodata();
			} else {
				merchantListData.clear();
				merchantListData.addAll(t);
				merchantListAdapter.notifyDataSetChanged();
			}
		} else {
			merchantListData.addAll(t);
			merchantListAdapter.notifyDataSetChanged();
		}
		// A full page keeps BOTH modes and moves to the next page number. For example, with a page
		// size of 20, getting 20 merchants on page 3 makes the next pull-up ask for page 4.
		// Getting 12 leaves mPage at 3 and allows only pull-down.
		if (t.size() >= AppConstants.items) {
			pullToRefreshListView.setMode(Mode.BOTH);
			mPage++;
		} else {
			pullToRefreshListView.setMode(Mode.PULL_FROM_START);
		}
	}

}
