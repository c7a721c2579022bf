/*
 * Shows a paged list of orders, filtered by the state string passed in through newInstance. Each
 * resume or pull-down resets to page 1 and sends a request, and each pull-up moves to the next
 * page and requests again. The success callback parses the JSON into OrderInfo objects.
 * showOrderList then replaces or extends orderList, the list the adapter was built with, and
 * notifies the adapter so the list redraws. LoadingView switches between loading, data, no-data,
 * bad-network and failure views, and its reload hook runs initData again.
 */
package cn.galdedex.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.galdedex.R;
import cn.galdedex.adapter.MineOrderListAdapter;
import cn.galdedex.bean.BaseJsonBean;
import cn.galdedex.bean.OrderInfo;
import cn.galdedex.common.ComSharePce;
import cn.galdedex.listener.ReloadingListener;
import cn.galdedex.util.Common;
import cn.galdedex.util.LogInfo;
import cn.galdedex.view.abstractbase.BaseFragment;
import cn.galdedex.view.widget.LoadingView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

public class OrderFragment extends BaseFragment{
	private static final String ARG = "arg";
	private View rootView;

	private PullToRefreshListView pullToRefreshListView;
	private ListView order_listview;
	private MineOrderListAdapter orderListAdapter;

	//订单数据
	private ArrayList<OrderInfo> orderList = new ArrayList<OrderInfo>();
	/**
	 * Order state sent with every request. It is read from the arguments in onCreateView, so
	 * requests rely on onCreateView having run first.
	 */
	private String state;
	/**
	 * Page number, starting at 1. Page 1 replaces the list and any larger value appends to it.
	 */
	private int mPage = 1;
	
	//加载视图
	private LoadingView loading_view;

	public OrderFragment() {
	}

	/**
	 * Stores arg under ARG so that onCreateView can read it back as the order state filter.
	 */
	public static Fragment newInstance(String arg) {
		Fragment fragment = new OrderFragment();
		Bundle bundle = new Bundle();
		bundle.putString(ARG, arg);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		//获取状态
		Bundle b = getArguments();
		state = b.getString(ARG);

		// The inflated view is kept across onCreateView calls, so initView runs only once and the
		// loaded list survives.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_order, container, false);
			initView(rootView);
		}
		// A cached rootView may still be attached to its earlier parent. Detaching it lets the
		// caller add it again, since Android refuses to add a view that already has a parent.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		} else {
			LogInfo.e("_____");
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		//请求数据
		mPage = 1;
		// Every resume reloads from page 1, so pages appended earlier are replaced.
		initData();
	}

	public void initData() {
		// On a bad network only the bad-network view is shown and no request is sent. The
		// LoadingView reload hook calls back into this method.
		if (Common.StateNet.BadNet.equals(Common.netState(getActivity()))) {
			loading_view.showBadnet();
		} else {
			loading_view.showLoading();
			//请求数据
			requestData();
		}


	}

	private void requestData() {
		HashMap<String, Object> request = new HashMap<>();
		request.put("userId", new ComSharePce(getActivity()).getUserID());
		request.put("state", state);
		// The page is sent as a string, so mPage 3 is sent as "3".
		request.put("page", ""+mPage);
		getData("https://interface.test.shop.example/rest/client/member/mobileOrderWebService/getOrderListByState", request, new BaseJsonBean() {
			@Override
			public void getData(JsonElement data) {
				// The data is parsed as a JSON array of orders. A null result is swapped for an
				// empty list so showOrderList can treat it as an empty page.
				ArrayList<OrderInfo> orders = new Gson().fromJson(data, new TypeToken<ArrayList<OrderInfo>>() {
				}.getType());
				loading_view.showData();
				// The pull-to-refresh indicator is stopped on success and on both failure paths,
				// so the list can be pulled again.
				pullToRefreshListView.onRefreshComplete();

				if (orders == null) {
					orders = new ArrayList<OrderInfo>();
				}
					
					showOrderList(orders);
				
			}

			@Override
			public void getonFailure() {
				loading_view.showLoadingFail();
				pullToRefreshListView.onRefreshComplete();
				showToast("加载失败");
			}

			@Override
			public void getonFailure(String errorMessage) {
				loading_view.showLoadingFail();
				pullToRefreshListView.onRefreshComplete();
				showToast(errorMessage);
			}
		}, false, null);
	}

	/**
	 * Page 1 clears orderList and turns both pull directions back on; later pages append to it.
	 * The adapter was built with this same list, so notifyDataSetChanged is what redraws it.
	 */
	private void showOrderList(ArrayList<OrderInfo> orders) {
		//添加数据
		if (mPage == 1) {
			pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			orderList.clear();
		}
		orderList.addAll(orders);
		orderListAdapter.notifyDataSetChanged();
		
		//无数据
		if (orderList.size() ==0) {
			// An empty list overall shows the no-data view, even after a successful load.
			loading_view.showNodata();
		}
		
		// An empty later page marks the end of the data. For example, page 4 returning 0 orders
		// shows a toast and turns off pull-up until the next page-1 load sets BOTH again.
		if (mPage > 1) {
			if (orders.size() == 0) {
				showToast("没有更多数据");
				pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
		}
		

	}

	private void initView(View v) {
		//list
		pullToRefreshListView = (PullToRefreshListView) v.findViewById(R.id.fragment_order_listview);
		order_listview = pullToRefreshListView.getRefreshableView();
		// The adapter is given orderList, which showOrderList changes before calling
		// notifyDataSetChanged.
		orderListAdapter = new MineOrderListAdapter(getActivity(), orderList);
		order_listview.setAdapter(orderListAdapter);
		//loading
		loading_view = (LoadingView) v.findViewById(R.id.loading_view);
		loading_view.setDataView(pullToRefreshListView);
		// Gives the adapter a way to switch LoadingView to its no-data view.
		orderListAdapter.setNodata(new MineOrderListAdapter.NoData() {

			@Override
			public void nodata() {
				loading_view.showNodata();
			}
		});

		// 上下拉
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					// 下拉
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mPage = 1;
						requestData();
					}

					@Override
					// 上拉
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-up requests the following page. Pull-down sets the page back to 1
						// so that the response replaces the list.
						mPage++;
						requestData();
					}

				});
		
		loading_view.setReloadingListener(new ReloadingListener() {
			
			@Override
			public void reloading() {
				initData();
			}
		});
	}

}
