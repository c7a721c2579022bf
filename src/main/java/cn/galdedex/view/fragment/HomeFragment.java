/*
 * Builds the group-buying home screen: a paged goods list that can be pulled down to refresh or up
 * for the next page, with a header of category shortcuts and a section that shows only when the
 * response has preferential entries. Each page is fetched from a web service with the saved city
 * id, the page number and the saved location. On success, showHomeData replaces or extends
 * goodsData, refills the category name-to-id map used by the shortcut clicks, and shows or hides
 * the header section. mPage and isFirst are shared by the refresh listeners, the reload listener,
 * the city-selection result and the response callbacks.
 */
package cn.galdedex.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.adapter.GoodsListAdapter;
import cn.galdedex.bean.BaseJsonBean;
import cn.galdedex.bean.GoodsItem;
import cn.galdedex.bean.HomeData;
import cn.galdedex.common.ComSharePce;
import cn.galdedex.listener.ReloadingListener;
import cn.galdedex.util.Common;
import cn.galdedex.util.SaveObjectTools;
import cn.galdedex.view.abstractbase.BaseFragment;
import cn.galdedex.view.activity.CitySelectActivity;
import cn.galdedex.view.activity.GoodsCategoryActivity;
import cn.galdedex.view.activity.GoodsDetailActivity;
import cn.galdedex.view.activity.HomeSearchActivity;
import cn.galdedex.view.activity.MoreCategoryActivity;
import cn.galdedex.view.widget.LoadingView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

public class HomeFragment extends BaseFragment {

	/**
	 * Cached for the fragment's lifetime, so the loaded list and header survive each time the view
	 * is rebuilt.
	 */
	private View rootView;
	private PullToRefreshListView pullToRefreshListView;
	private ListView preference_listview;
	private LoadingView loading_view;
	/**
	 * Backs the adapter directly, so any change must be followed by notifyDataSetChanged.
	 */
	private ArrayList<GoodsItem> goodsData = new ArrayList<GoodsItem>();
	private GoodsListAdapter goodsListAdapter;
	/**
	 * Page sent with the next request; page 1 means the list is replaced rather than extended.
	 */
	private int mPage = 1;
	private LinearLayout perference_ly_hotel, perference_ly_food,
			perference_ly_fun, perference_ly_life,perference_ly_more;
	private LinearLayout bank_layout;
	private View bank_line;
	private ArrayList<HomeData.Preferential> bankList = new ArrayList<HomeData.Preferential>();
	private TextView navigation_title, navigation_city;
	private ImageButton navigation_btn_right;
	/**
	 * Maps a category's value to its id; it stays empty until the first successful response, so
	 * shortcut clicks before then pass a null id.
	 */
	private HashMap<String, String> items = new HashMap<String, String>();
	/**
	 * True while nothing has been shown since the last start, reload or city change; it decides
	 * whether a failure switches to the failure view.
	 */
	private boolean isFirst = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the first call inflates and wires up views and requests data; later calls return
		// the same view.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_home, container,
					false);
			// initView must run before initOnclick, because the listeners are set on views found
			// there.
			initView(rootView);
			initOnclick();
			initData();
		}
		// A view can have only one parent, so it is detached from the old container before being
		// returned again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	/**
	 * Entries are added or overwritten but never removed, so a category missing from a later
	 * response keeps its earlier id.
	 */
	private void initCategory(ArrayList<HomeData.Category> categorys) {
		for (HomeData.Category item : categorys) {
			items.put(item.getValue(), item.getId());
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// With a bad network, no request is sent; the reload listener can call initData again
		// later.
		if (Common.StateNet.BadNet.equals(Common.netState(getActivity()))) {
			loading_view.showBadnet();
		} else {
			loading_view.showLoading();
			//初始化列表数据
			requestData();

		}
	}

	/**
	 * 请求商品数据
	 */
	private void requestData() {
		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("cityId", new ComSharePce(getActivity()).getCityID());
		request.put("page", mPage + "");
		request.put("location", new SaveObjectTools(getActivity())
				.getObjectData("latLng"));
		getData("https://interface.test.example/rest/client/mobileIndexWebService/getIndexData",
				request, new BaseJsonBean() {

					@Override
					public void getData(JsonElement jsonElement) {
						HomeData bean = new Gson().fromJson(jsonElement,
								HomeData.class);
						loading_view.showData();
						// After any success, later refresh failures leave the list on screen
						// instead of switching to the failure view.
						isFirst = false;
						// Every callback ends the pull indicator, so it never keeps spinning after
						// a response or failure.
						pullToRefreshListView.onRefreshComplete();
						showHomeData(bean);
					}

					@Override
					public void getonFailure() {
						pullToRefreshListView.onRefreshComplete();
						// A failed next page is asked for again on the next pull-up.
						if (mPage > 1) {
							mPage--;
						}
						if (isFirst) {
							loading_view.showLoadingFail();
							isFirst = false;
						}
					}

					@Override
					public void getonFailure(String mesg) {
						// Same handling as the no-argument failure, plus a toast with the returned
						// message.
						pullToRefreshListView.onRefreshComplete();
						if (mPage > 1) {
							mPage--;
						}
						if (isFirst) {
							loading_view.showLoadingFail();
							isFirst = false;
						}
						showToast(mesg);
					}

				}, false, null);
	}

	/**
	 * 展示数据更新UI
	 * 
	 * @param bean
	 */
	private void showHomeData(HomeData bean) {
		// Page 1 restores both pull directions, because an earlier empty page may have limited
		// them to pull-down, and drops the old items. Example: page 3 comes back empty, so the
		// mode is set to pull-down only; a pull-down then sets mPage to 1, and this branch turns
		// pull-up back on.
		if (mPage == 1) {
			pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			goodsData.clear();
		}
		goodsData.addAll(bean.getGoods());
		goodsListAdapter.notifyDataSetChanged();
		// An empty page after page 1 turns off pull-up. mPage stays at the empty page number
		// until a pull-down resets it to 1.
		if (mPage > 1 && bean.getGoods().size() == 0) {
			showToast("没有更多数据");
			pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}

		// The category map and bankList are refreshed from every page, not only from page 1.
		initCategory(bean.getCategorys());
		bankList.clear();
		bankList.addAll(bean.getPreferentials());
		if (bankList.size() > 0) {
			bank_layout.setVisibility(View.VISIBLE);
			bank_line.setVisibility(View.VISIBLE);
		} else {
			bank_layout.setVisibility(View.GONE);
			bank_line.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取控件
	 * 
	 * @param rootView
	 */
	private void initView(View rootView) {
		navigation_title = (TextView) rootView
				.findViewById(R.id.navigation_title);
		navigation_title.setText("团购");

		navigation_city = (TextView) rootView
				.findViewById(R.id.navigation_city);
		navigation_city.setText(new ComSharePce(getActivity()).getCityName());

		pullToRefreshListView = (PullToRefreshListView) rootView
				.findViewById(R.id.preference_listview);
		// Pull-down refreshes and pull-up loads the next page.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		preference_listview = pullToRefreshListView.getRefreshableView();
		View headView = LayoutInflater.from(getActivity()).inflate(
				R.layout.header_home_list, null);
		// The header is added before setAdapter, which older ListView versions require.
		preference_listview.addHeaderView(headView);
		goodsListAdapter = new GoodsListAdapter(getActivity(), goodsData);
		preference_listview.setAdapter(goodsListAdapter);
		initHeadView(headView);

		loading_view = (LoadingView) rootView.findViewById(R.id.loading_view);
		loading_view.setDataView(pullToRefreshListView);

		navigation_btn_right = (ImageButton) rootView
				.findViewById(R.id.navigation_btn_right);
		navigation_btn_right.setVisibility(View.VISIBLE);
		navigation_btn_right.setImageResource(R.mipmap.ibtn_search_flag);

	}

	private void initHeadView(View headView) {
		bank_layout = (LinearLayout) headView.findViewById(R.id.bank_layout);
		bank_line = headView.findViewById(R.id.bank_line);

		perference_ly_food = (LinearLayout) headView
				.findViewById(R.id.perference_ly_food);
		perference_ly_fun = (LinearLayout) headView
				.findViewById(R.id.perference_ly_fun);
		perference_ly_life = (LinearLayout) headView
				.findViewById(R.id.perference_ly_life);
		perference_ly_more=(LinearLayout)headView.findViewById(R.id.perference_ly_more);
		perference_ly_hotel = (LinearLayout) headView
				.findViewById(R.id.perference_ly_hotel);
	}

	private void initOnclick() {
		perference_ly_hotel.setOnClickListener(listener);
		perference_ly_food.setOnClickListener(listener);
		perference_ly_fun.setOnClickListener(listener);
		perference_ly_life.setOnClickListener(listener);
		perference_ly_more.setOnClickListener(listener);

		preference_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions include the header rows, so the header count is subtracted to get
				// the goodsData index. Example: with one header, position 1 opens
				// goodsData.get(0), and a tap on the header at position 0 does nothing.
				int headViewCount = preference_listview.getHeaderViewsCount();
				if (position - headViewCount >= 0) {
					Intent intent = new Intent(getActivity(),
							GoodsDetailActivity.class);
					intent.putExtra("goodsId", goodsData
							.get(position - headViewCount).getGoodsId());
					intent.putExtra("goodsName", goodsData
							.get(position - headViewCount).getGoodsName());
					startActivity(intent);
				}
			}
		});

		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 刷新
						mPage = 1;
						// mPage is reset to 1 first, so showHomeData clears the list when the
						// response arrives.
						requestData();

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 加载更多
						mPage++;
						// mPage is raised before the request; the failure callbacks lower it
						// again.
						requestData();
					}
				});
		loading_view.setReloadingListener(new ReloadingListener() {

			@Override
			public void reloading() {
				// Setting isFirst makes a failed reload show the failure view again instead of
				// leaving the loading view up.
				isFirst = true;
				initData();
			}
		});
		navigation_btn_right.setOnClickListener(listener);
		navigation_city.setOnClickListener(listener);

	}

	/**
	 * One listener serves all shortcut views and navigation buttons, telling them apart by
	 * comparing view references. Each category shortcut sends the id looked up in items under its
	 * fixed name, together with that name.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == perference_ly_food) {
				Intent intent = new Intent(getActivity(),
						GoodsCategoryActivity.class);
				intent.putExtra("categoryId", items.get("美食"));
				intent.putExtra("categoryName", "美食");
				startActivity(intent);
			} else if (v == perference_ly_fun) {
				Intent intent = new Intent(getActivity(),
						GoodsCategoryActivity.class);
				intent.putExtra("categoryId", items.get("娱乐"));
				intent.putExtra("categoryName", "娱乐");
				startActivity(intent);
			} else if (v == perference_ly_life) {
				Intent intent = new Intent(getActivity(),
						GoodsCategoryActivity.class);
				intent.putExtra("categoryId", items.get("生活"));
				intent.putExtra("categoryName", "生活");
				startActivity(intent);
			} else if (v == perference_ly_hotel) {
				Intent intent = new Intent(getActivity(),
						GoodsCategoryActivity.class);
				intent.putExtra("categoryId", items.get("酒店"));
				intent.putExtra("categoryName", "酒店");
				startActivity(intent);
			} else if (v == perference_ly_more) {
				// This shortcut starts its screen with no extras.
				startActivity(new Intent(getActivity(),
						MoreCategoryActivity.class));
			} else if (navigation_btn_right == v) {
				// 搜索
				Intent i = new Intent(getActivity(), HomeSearchActivity.class);
				i.putExtra("isGoods", true);
				startActivity(i);
			} else if (navigation_city == v) {
				// 选择城市
				startActivityForResult(new Intent(getActivity(),
						CitySelectActivity.class), REQUESTCODE);
			}
		}
	};
	/**
	 * Matched in onActivityResult to recognise the city-selection result.
	 */
	private final int REQUESTCODE = 100;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The city name is read back from preferences, and the list
		// restarts at page 1 for the new city. As on a reload, a failure then shows the failure
		// view instead of leaving the loading view up.
		if (requestCode == REQUESTCODE && resultCode == Activity.RESULT_OK) {
			navigation_city.setText(new ComSharePce(getActivity()).getCityName());
			mPage = 1;
			isFirst = true;
			initData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
