/*
 * Lists the merchants of one street page by page. The street id comes from the intent, and each
 * request sends that id, the location saved under latLng, and the current page. mPage is the state
 * shared by all paths: pull-down resets it to 1, pull-up raises it, and a failed request lowers it
 * again. showResult then replaces the list for page 1 or appends to it for later pages. The
 * loading view switches between the list and a no-data state, and its retry action repeats the
 * current page.
 */
package cn.galdedex.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.adapter.BstreetMerchantAdapter;
import cn.galdedex.bean.BaseJsonBean;
import cn.galdedex.bean.BstreetMerchantItem;
import cn.galdedex.bean.CommonData;
import cn.galdedex.listener.ReloadingListener;
import cn.galdedex.util.SaveObjectTools;
import cn.galdedex.view.abstractbase.BaseActivity;
import cn.galdedex.view.widget.LoadingView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

public class CircleBstreetActivity extends BaseActivity {

	private ImageButton navigation_back;
	private PullToRefreshListView pullToRefreshListView;
	private ListView categorygoods_listview;
	private BstreetMerchantAdapter merchantAdapter;
	/**
	 * The adapter is built on this same list, so clearing or adding to it and then calling
	 * notifyDataSetChanged is how the screen updates.
	 */
	private ArrayList<BstreetMerchantItem> merchantItems = new ArrayList<BstreetMerchantItem>();
	/**
	 * Page numbers start at 1, and requestData always sends whatever value mPage holds at call
	 * time.
	 */
	private int mPage =1;
	private String streetId;
	private ArrayList<CommonData.TextChildId> treeList;
	private LoadingView loading_view;

	@Override
	protected void initLayoutView() {
		setContentView(R.layout.activity_circlebstreet);

		// 获得传递过来的数据
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			streetId = bundle.getString("streetId");
			treeList = (ArrayList<CommonData.TextChildId>) bundle.getSerializable("treeList");
		}

		TextView navigation_title = (TextView) findViewById(R.id.navigation_title);
		// The screen title is the name extra, which the calling screen fills with the tapped
		// street's name.
		navigation_title.setText(bundle.getString("name"));
		
		setBack();
		// 商家搜索功能
		ImageButton navigation_btn_right = (ImageButton) findViewById(R.id.navigation_btn_share);
		navigation_btn_right.setVisibility(View.VISIBLE);
		navigation_btn_right
				.setImageResource(R.mipmap.ibtn_search_flag);
		navigation_btn_right
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(CircleBstreetActivity.this,
								HomeSearchActivity.class);
						// The search screen is limited to this street and opened for merchants
						// rather than goods.
						i.putExtra("streetId", streetId);
						i.putExtra("isGoods", false);
						startActivity(i);
					}
				});
	}

	private void setBack() {
		ImageButton navigation_back = (ImageButton) findViewById(R.id.navigation_back);
		navigation_back.setVisibility(View.VISIBLE);
		navigation_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finshThisActivity();
			}
		});

	}
	@SuppressWarnings("static-access")
	private void finshThisActivity(){
		this.finish();
	}
	@Override
	protected void initView() {
		navigation_back = (ImageButton) findViewById(R.id.navigation_back);
		navigation_back.setVisibility(View.VISIBLE);

		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.categorygoods_listview);
		// BOTH enables pull-down and pull-up, which drive the two refresh callbacks below: reload
		// from page 1 and fetch the next page.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		categorygoods_listview = pullToRefreshListView.getRefreshableView();
		merchantAdapter = new BstreetMerchantAdapter(this, merchantItems);
		categorygoods_listview.setAdapter(merchantAdapter);
		loading_view = (LoadingView) findViewById(R.id.loading_view);
		// The loading view is given the list as its data view, so showData and showNodata toggle
		// between the list and the empty state.
		loading_view.setDataView(pullToRefreshListView);

	}
	
	private void requestData() {
		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("streetId", streetId);
		request.put("location", new SaveObjectTools(this).getObjectData("latLng"));
		// The page goes out as a string, for example mPage 3 is sent as "3".
		request.put("page", mPage + "");
		getData("https://interface.test.example/rest/client/projectWebService/getMerchantList",
				request,
				new BaseJsonBean() {
					@Override
					public void getData(JsonElement d) {
						ArrayList<BstreetMerchantItem> list = new Gson().fromJson(d,
								new TypeToken<ArrayList<BstreetMerchantItem>>() {
								}.getType());
						// A JSON null body becomes an empty list, so showResult still runs and can
						// show the no-data state on page 1.
						if (list == null) {
							list = new ArrayList<BstreetMerchantItem>();
						}
						loading_view.showData();
						// The pull indicator is ended on success and in both failure callbacks;
						// otherwise the list would stay in its refreshing state.
						pullToRefreshListView.onRefreshComplete();
						showResult(list);
					}

					@Override
					public void getonFailure() {
						pullToRefreshListView.onRefreshComplete();
						showToast("加载失败");
						// Page 1 is never lowered, so the counter never drops below 1.
						if (mPage > 1) {
							mPage--;
						}
					}

					@Override
					public void getonFailure(String mesg) {
						pullToRefreshListView.onRefreshComplete();
						showToast(mesg);
						if (mPage > 1) {
							mPage--;
						}

					}
				}, false, null);
	}

	@Override
	protected void initData() {
		requestData();
	}

	/**
	 * Page 1 clears the list and scrolls to the top; later pages only append. The no-data view
	 * appears only when the whole list is empty, so an empty page 3 after 20 items leaves those
	 * items visible.
	 */
	protected void showResult(ArrayList<BstreetMerchantItem> t) {

		if (mPage == 1) {
			merchantItems.clear();
		}
		merchantItems.addAll(t);
		merchantAdapter.notifyDataSetChanged();
		if (mPage == 1) {
			categorygoods_listview.setSelection(0);
		}
		if (merchantItems.size() == 0) {
			loading_view.showNodata();
		}
	}

	@Override
	protected void initOnclick() {
		// This replaces the listener setBack put on the same back button; both end the activity.
		// navigation_back must already be set by initView.
		navigation_back.setOnClickListener(listener);
		categorygoods_listview.setOnItemClickListener(onitemclicklistener);

		loading_view.setReloadingListener(new ReloadingListener() {
			@Override
			public void reloading() {
				// Retry keeps mPage unchanged, so it repeats whichever page was last requested.
				requestData();
			}
		});
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resetting to 1 before the request makes showResult clear the old items instead
				// of appending.
				mPage = 1;
				requestData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A failed request takes the page back, so the next pull-up asks for it again.
				mPage++;
				requestData();
			}
		});

	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			if(v == navigation_back){
				finish();
			}
			
		}
	};
	
	private AdapterView.OnItemClickListener onitemclicklistener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// List positions count header views, so they are subtracted to get the index into
			// merchantItems. With one header, a tap on position 0 is the header and is ignored.
			int mCount = position -
					(categorygoods_listview.getHeaderViewsCount());
			if (mCount >= 0) {
				Intent intent = new Intent(CircleBstreetActivity.this,
						StreetMerchantDetailActivity.class);
				intent.putExtra("merchantId", merchantItems.get(mCount).getMerchantId());
				intent.putExtra("merchantContext", merchantItems.get(mCount).getClassifyName());
				startActivity(intent);
			}
			
		}
	};
}
