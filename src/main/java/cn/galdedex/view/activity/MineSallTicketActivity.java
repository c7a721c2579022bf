/*
 * Shows the coupon screen: a titled page whose pull-to-refresh list is managed by a LoadingView,
 * with pulling turned off. initData sets the loading state and requests the coupon list for the
 * stored user ID. On success it switches to the data view, or to the no-data view for an empty
 * answer; failures show the fail state and a toast. The LoadingView's reload callback runs
 * initData again, so a retry repeats the whole request, including the loading state.
 */
package cn.galdedex.view.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.bean.BaseJsonBean;
import cn.galdedex.bean.CouponItem;
import cn.galdedex.common.ComSharePce;
import cn.galdedex.listener.ReloadingListener;
import cn.galdedex.view.abstractbase.BaseActivity;
import cn.galdedex.view.widget.LoadingView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

public class MineSallTicketActivity extends BaseActivity {

	private TextView navigation_title;
	private ImageButton navigation_back;
	private PullToRefreshListView pullToRefreshListView;
	private ListView minesallticket_listview;
	private LoadingView loadingView;
	View.OnClickListener listener = new View.OnClickListener() {
		

		@Override
		public void onClick(View v) {
			if(v == navigation_back){
				MineSallTicketActivity.this.finish();
			}
		}
	};
	@Override
	protected void initLayoutView() {
		setContentView(R.layout.activity_minesallticket);
	}

	@Override
	protected void initView() {
		navigation_title = (TextView)findViewById(R.id.navigation_title);
		navigation_title.setText("我的优惠券");
		navigation_back = (ImageButton)findViewById(R.id.navigation_back);
		navigation_back.setVisibility(View.VISIBLE);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.minesallticket_listview);
		minesallticket_listview = pullToRefreshListView.getRefreshableView();
		minesallticket_listview.setAdapter(null);
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		loadingView = (LoadingView) findViewById(R.id.loading_view);
		// From here on, LoadingView decides whether the list or its own state view is visible.
		loadingView.setDataView(pullToRefreshListView);
	}

	@Override
	protected void initData() {
		loadingView.showLoading();
		HashMap<String, Object> request = new HashMap<String, Object>();
		ComSharePce sharePce = new ComSharePce(this);
		request.put("userId", sharePce.getUserID());
		getData("https://interface.test.app.example/rest/client/member/couponWebService/getCouponList", request, new BaseJsonBean() {

			@Override
			public void getData(JsonElement d) {
				// The TypeToken keeps the CouponItem element type so Gson builds a typed list.
				ArrayList<CouponItem> items = new Gson().fromJson(d, new TypeToken<ArrayList<CouponItem>>(){}.getType());
				// A null parse result becomes an empty list so the size check below cannot fail.
				if(items == null){
					items = new ArrayList<CouponItem>();
				}
				// showData runs first and showNodata overrides it when the list is empty. For
				// example, zero items ends on the no-data view, while three items stay on the data
				// view.
				loadingView.showData();
				if(items.size() == 0){
					loadingView.showNodata();
				}
			}

			@Override
			public void getonFailure() {
				// Both failure paths set the fail state, which is what lets the reload callback
				// offer a retry.
				loadingView.showLoadingFail();
				showToast("加载失败");
			}

			@Override
			public void getonFailure(String msg) {
				loadingView.showLoadingFail();
				showToast(msg);
			}
		}, false, null);
	}

	@Override
	protected void initOnclick() {
		navigation_back.setOnClickListener(listener);

		// Retry reuses initData unchanged, so it relies on loadingView having been set in
		// initView.
		loadingView.setReloadingListener(new ReloadingListener() {
			@Override
			public void reloading() {
				initData();
			}
		});
	}

}
