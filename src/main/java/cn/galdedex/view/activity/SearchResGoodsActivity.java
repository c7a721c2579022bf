/*
 * Shows the goods found by a search whose name and landmark id arrive in the launching intent, in
 * a list that pages with pull gestures. initView wires the pull-to-refresh list, the loading view
 * and item clicks. initData attaches the adapter and sends the first request. Each requestData
 * call posts the current page number. Its callback decodes the reply into goods items and hands
 * them to showHomeData, which fills the shared list and decides whether pull-up paging stays on.
 * Tapping a row opens the goods detail screen for that item.
 */
package cn.galdedex.view.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.adapter.GoodsListAdapter;
import cn.galdedex.bean.BaseJsonBean;
import cn.galdedex.bean.GoodsItem;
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
import java.util.Map;

public class SearchResGoodsActivity extends BaseActivity {
	/**
	 * Page sent with the next request. Pull-down resets it to 1, and only showHomeData advances
	 * it, after a full page arrives.
	 */
	private int mPage = 1;
	private PullToRefreshListView pullToRefreshListView;
	private LoadingView loading_view;
	/**
	 * The adapter is built over this same list, so the list is changed in place and followed by
	 * notifyDataSetChanged rather than reassigned.
	 */
	private ArrayList<GoodsItem> data = new ArrayList<GoodsItem>();
	private ListView search_listview;

	private GoodsListAdapter adapter;
	private String nameStr;
	private String landMarkId;

	@Override
	protected void initLayoutView() {
		setContentView(R.layout.activity_searchresult);
		TextView navigation_title = (TextView) findViewById(R.id.navigation_title);
		navigation_title.setText("搜索");
		nameStr = getIntent().getStringExtra("name");
		landMarkId = getIntent().getStringExtra("landMarkId");
		navigation_title.setText(nameStr);
	}

	@Override
	protected void initData() {
		// search_listview is assigned in initView, so initView must already have run when this
		// executes.
		adapter = new GoodsListAdapter(this, data);
		search_listview.setAdapter(adapter);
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
		// BOTH allows pull-down refresh and pull-up loading of the next page until showHomeData
		// sees a short page.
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
				// The retry from the loading view checks connectivity first. On a bad network it
				// shows that state instead of sending a request, otherwise it re-requests the
				// current page.
				if (Common.StateNet.BadNet == Common.netState(SearchResGoodsActivity.this)) {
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
						// The click position counts header rows. Subtracting them gives the index
						// into data, and taps on a header give a negative index and are ignored.
						int headViewCount = search_listview
								.getHeaderViewsCount();
						if (position - headViewCount >= 0) {
							Intent intent = new Intent(
									SearchResGoodsActivity.this,
									GoodsDetailActivity.class);
							intent.putExtra("goodsId",
									data.get(position - headViewCount)
											.getGoodsId()).putExtra(
									"goodsName",
									data.get(position - headViewCount)
											.getGoodsName());
							startActivity(intent);
						}
					}
				});
	}

	/**
	 * Builds the query from the intent values, the stored "latLng" object and mPage, which is sent
	 * as a string, so page 2 goes out as "2".
	 */
	protected void requestData() {
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("landMarkId", landMarkId);
		request.put("name", nameStr);
		request.put("location",new SaveObjectTools(SearchResGoodsActivity.this).getObjectData("latLng"));
		request.put("page", "" + mPage);
		getData("https://interface.test.example/rest/client/searchWebService/searchByCondition",
				request, new BaseJsonBean() {
					@Override
					public void getData(JsonElement datas) {
						loading_view.showData();
						// Ends the pull animation whichever gesture started the request. The
						// failure callbacks below do the same so the list is not left spinning.
						pullToRefreshListView.onRefreshComplete();
						Gson gson = new Gson();
						ArrayList<GoodsItem> temp = gson.fromJson(datas,
								new TypeToken<ArrayList<GoodsItem>>() {
								}.getType());
						// A JSON null reply decodes to null. Treating it as an empty page keeps
						// showHomeData from failing on size().
						if (null == temp) {
							temp = new ArrayList<GoodsItem>();
						}
						showHomeData(temp);
					}

					@Override
					public void getonFailure() {
						pullToRefreshListView.onRefreshComplete();
						loading_view.showLoadingFail();
						showToast("加载失败");
					}

					@Override
					public void getonFailure(String mesg) {
						pullToRefreshListView.onRefreshComplete();
						loading_view.showLoadingFail();
						showToast(mesg);
					}

				}, false, null);
	}

	/**
	 * Page 1 replaces the list, and later pages append to it. An empty page 1 shows the no-data
	 * view and leaves the current list as it is.
	 */
	protected void showHomeData(ArrayList<GoodsItem> t) {
		if (mPage == 1) {
			if (t.size() == 0) {
				loading_view.showNodata();
			} else {
				data.removeAll(data);
				data.addAll(t);
				adapter.notifyDataSetChanged();
			}
		} else {
			data.addAll(t);
			adapter.notifyDataSetChanged();
		}
		// A page at least AppConstants.items long means more may follow. For example, with a page
		// size of 10, receiving 10 items moves mPage from 1 to 2, while receiving 7 keeps mPage
		// and limits the list to pull-down only.
		if (t.size() >= AppConstants.items) {
			pullToRefreshListView.setMode(Mode.BOTH);
			mPage++;
		} else {
			pullToRefreshListView.setMode(Mode.PULL_FROM_START);
		}
	}

}
