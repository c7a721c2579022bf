/*
 * Pages through a merchant's comments in a pull-to-refresh list backed by one shared data list.
 * Pulling down resets mPage to 1 and reloads, while pulling up requests the current mPage.
 * showResult replaces the list on page 1 and appends on later pages. It then moves mPage forward
 * and keeps pull-up enabled only when a full page of AppConstants.items came back; otherwise only
 * pull-down is allowed.
 */
package cn.galdedex.view.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.adapter.CommentAdapter;
import cn.galdedex.bean.BaseJsonBean;
import cn.galdedex.bean.GoodsDetailData;
import cn.galdedex.common.AppConstants;
import cn.galdedex.view.abstractbase.BaseActivity;
import cn.galdedex.view.widget.LoadingView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * <p>商家评论</p>
 */
public class MerchantDiscussActivity extends BaseActivity {

	private PullToRefreshListView pullToRefreshListView;
	private ListView categorygoods_listview;
	private String merchantId;
	/**
	 * Backing list owned by the adapter; it is edited in place and then notifyDataSetChanged
	 * refreshes the list.
	 */
	private ArrayList<GoodsDetailData.Comments>data=new ArrayList<GoodsDetailData.Comments>();
	private CommentAdapter lunAdapter;
	/**
	 * The next page to request, starting at 1; showResult advances it only after a full page.
	 */
	private int mPage=1;
	private LoadingView loading_view;
	
	@Override
	protected void initLayoutView() {
		setContentView(R.layout.activity_merchantdiscuss);
		((TextView) findViewById(R.id.navigation_title)).setText("商家评论");
		setBack();
	}

	/**
	 * <p>设置返回按钮</p>	
	 */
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

	/**
	 * <p>点击返回按钮</p>	
	 */
	private void finshThisActivity() {
		finish();			
	}

	@Override
	protected void initView() {
		pullToRefreshListView=(PullToRefreshListView) findViewById(R.id.categorygoods_listview);
		// Both directions start enabled; showResult narrows this to pull-down once a short page
		// arrives.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		categorygoods_listview=pullToRefreshListView.getRefreshableView();
		lunAdapter=new CommentAdapter(this, data, false, true);
		categorygoods_listview.setAdapter(lunAdapter);
		loading_view=(LoadingView) findViewById(R.id.loading_view);
		loading_view.setDataView(pullToRefreshListView);
	}

	@Override
	protected void initData() {
		merchantId=getIntent().getStringExtra("merchantId");
		getDataInfo();
	}

	@Override
	protected void initOnclick() {
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pulling down restarts from page 1, and showResult then clears the old comments.
				mPage=1;
				getDataInfo();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Requests the page that showResult already advanced to after the last full page.
				getDataInfo();
			}
		});
	}
	/** 请求数据 */
	private void getDataInfo() {
		HashMap<String, Object> map=new HashMap<String, Object>();
		map.put("merchantId", merchantId);
		// The page number is sent as a string.
		map.put("page",""+mPage);
		getData("https://interface.test.example/rest/client/mobileMerchantWebService/getCommentByMerchantId", map, new BaseJsonBean() {
			
			@Override
			public void getData(JsonElement d) {
				ArrayList<GoodsDetailData.Comments> list=new Gson().fromJson(d, new TypeToken<ArrayList<GoodsDetailData.Comments>>(){}.getType());
				// A JSON null body becomes an empty list, so showResult handles it as a page with
				// no comments.
				if(list==null){
					list=new ArrayList<GoodsDetailData.Comments>();
				}
				showResult(list);
				// Stops the refresh spinner after the result has been bound.
				pullToRefreshListView.onRefreshComplete();
			}
			
			@Override
			public void getonFailure() {
				// Only the no-argument failure switches the loading view to its failure state; the
				// message variant just stops the spinner.
				pullToRefreshListView.onRefreshComplete();
				loading_view.showLoadingFail();
			}
			
			@Override
			public void getonFailure(String msg) {
				pullToRefreshListView.onRefreshComplete();						
			}
		},false,null);
	}
	/** 显示数据 */
	protected void showResult(ArrayList<GoodsDetailData.Comments> t) {
		// Page 1 replaces everything. An empty first page shows the no-data state and returns
		// before the pull mode is changed.
		if(mPage==1){
			data.clear();
			if(t.size()==0){
				lunAdapter.notifyDataSetChanged();
				loading_view.showNodata();
				return;
			}
		}
		data.addAll(t);
		lunAdapter.notifyDataSetChanged();
		if(mPage==1){
			// After a reload the list jumps back to the top.
			categorygoods_listview.setSelection(0);
		}
		// With a page size of 10, for example, 10 comments move mPage to 2 and keep pull-up, while
		// 7 limit the list to pull-down.
		if(t.size()>=AppConstants.items){
			mPage++;
			pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		}else{
			pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}

}
