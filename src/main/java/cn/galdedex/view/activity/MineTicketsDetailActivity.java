/*
 * Shows the list of detail entries for one ticket, whose id arrives in the launching intent, and
 * lets the user open the order behind each entry. On resume, on first data load and on pull-down,
 * requestData sends the user id and ticket id to the ticket-info service. The callback rebuilds
 * the shared ticketList in place, refreshes the adapter and switches the LoadingView between its
 * loading, data, no-data and failure states. Tapping a row opens OrderDetailActivity with that
 * entry's orderId.
 */
package cn.galdedex.view.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.adapter.MineTicketDetailAdapter;
import cn.galdedex.bean.BaseJsonBean;
import cn.galdedex.bean.TicketDetailItem;
import cn.galdedex.common.ComSharePce;
import cn.galdedex.view.abstractbase.BaseActivity;
import cn.galdedex.view.abstractbase.WzApplication;
import cn.galdedex.view.widget.LoadingView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 查看券详情
 * 
 */
public class MineTicketsDetailActivity extends BaseActivity {
	/**
	 * 导航栏组件
	 */
	private TextView navigation_title;
	private ImageButton navigation_back;
	/**
	 * 下拉刷新的list
	 */
	private PullToRefreshListView pullToRefreshListView;
	private MineTicketDetailAdapter ticketListAdapter;
	/**
	 * The adapter is built over this same list object, so it is only ever changed in place
	 * (clear/addAll) and each change is followed by notifyDataSetChanged.
	 */
	private ArrayList<TicketDetailItem> ticketList = new ArrayList<TicketDetailItem>();
	private ListView mineticket_listview;
	private LoadingView loading_view;
	private String ticketid;

	@Override
	protected void initLayoutView() {
		setContentView(R.layout.activity_minetickets);
		((WzApplication) getApplication()).stackFinshPActivities.add(this);
		// The launching intent must carry a "ticketid" extra. Its value is sent to the server as
		// goodsId.
		ticketid = getIntent().getExtras().getString("ticketid");
	}

	@Override
	protected void initView() {
		navigation_title = (TextView) findViewById(R.id.navigation_title);
		navigation_title.setText("我的星河券");
		navigation_back = (ImageButton) findViewById(R.id.navigation_back);
		navigation_back.setVisibility(View.VISIBLE);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.minewuzhouquan_listview);
		mineticket_listview = pullToRefreshListView.getRefreshableView();
		ticketListAdapter = new MineTicketDetailAdapter(this, ticketList);
		mineticket_listview.setAdapter(ticketListAdapter);
		loading_view = (LoadingView) findViewById(R.id.loading_view);
		// Hands the pull-to-refresh list to the LoadingView as its data view; the
		// showLoading/showData/showNodata/showLoadingFail calls below switch the screen against
		// it.
		loading_view.setDataView(pullToRefreshListView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		loading_view.showLoading();
		// Reloads every time the activity returns to the foreground, for example after coming back
		// from the order detail opened from a row.
		requestData();
	}

	@Override
	protected void initData() {
		loading_view.showLoading();
		requestData();
	}

	/**
	 * 请求数据web端
	 */
	protected void requestData() {
		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("userId", new ComSharePce(MineTicketsDetailActivity.this).getUserID());
		request.put("goodsId", ticketid);
		getData("https://interface.test.shop.example/rest/client/member/ticketWebService/getTicketInfoList", request,
				new BaseJsonBean() {

					@Override
					public void getData(JsonElement d) {
						// 获取数据完毕，停止刷新
						loading_view.showData();
						// The refresh spinner is stopped on success and on both failure paths, so
						// a pull-down never leaves it running.
						pullToRefreshListView.onRefreshComplete();
						ticketList.clear();
						Gson gson = new Gson();
						ArrayList<TicketDetailItem> items = gson.fromJson(
								d,
								new TypeToken<ArrayList<TicketDetailItem>>() {
								}.getType());

						// Gson yields null when the payload is JSON null; an empty list is used
						// instead, so the no-data state below still shows.
						items = (items == null ? new ArrayList<TicketDetailItem>()
								: items);
						ticketList.addAll(items);
						ticketListAdapter.notifyDataSetChanged();
						// Checked after the adapter refresh, so an empty result replaces the data
						// view with the no-data state.
						if (ticketList.size() == 0) {
							loading_view.showNodata();
						}
					}

					@Override
					public void getonFailure() {
						loading_view.showLoadingFail();
						pullToRefreshListView.onRefreshComplete();
						showToast("加载失败");

					}

					@Override
					public void getonFailure(String msg) {
						loading_view.showLoadingFail();
						pullToRefreshListView.onRefreshComplete();
						showToast(msg);
					}
				}, false, null);
	}

	/**
	 * Only the back button is wired to this listener.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == navigation_back) {
				finish();
			}
		}
	};

	@Override
	protected void initOnclick() {
		navigation_back.setOnClickListener(listener);
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Re-runs the same request without showLoading, so the current list stays
						// visible while it reloads.
						requestData();
					}

					// Pull-up is left empty, so the list is never paged.
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}
				});
		/**
		 * 条目点击，跳转订单详情
		 */
		mineticket_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						int headerCount = mineticket_listview
								.getHeaderViewsCount();
						// The position counts any header views, so it is shifted to a list index.
						// With one header, a tap at position 1 opens ticketList.get(0), and a tap
						// on the header itself gives -1 and is ignored.
						position = position - headerCount;
						if (position >= 0) {
							startActivity(new Intent(
									MineTicketsDetailActivity.this,
									OrderDetailActivity.class).putExtra(
									"orderId", ticketList.get(position)
											.getOrderId()));
						}
					}
				});
	}

}
