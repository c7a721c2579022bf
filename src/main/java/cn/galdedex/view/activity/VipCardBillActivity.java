/*
 * Shows a card's transaction history as a pull-to-refresh list loaded page by page. The card
 * arrives as a parcelable extra, and getDataForView requests the page held in mPageRecords. Its
 * callback either replaces the list (page 1) or appends to it, then advances the page and decides
 * whether pulling up is still allowed. mListdata is the single list shared with the adapter, so
 * every change goes through it and is followed by a refresh of the view.
 */
package cn.galdedex.view.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.adapter.VipCardBillAdapter;
import cn.galdedex.bean.BaseJsonBean;
import cn.galdedex.bean.VipCardBillData;
import cn.galdedex.bean.VipCardData;
import cn.galdedex.common.AppConstants;
import cn.galdedex.common.ComSharePce;
import cn.galdedex.util.LogInfo;
import cn.galdedex.view.abstractbase.BaseActivity;
import cn.galdedex.view.widget.LoadingView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

public class VipCardBillActivity extends BaseActivity {
	
	private PullToRefreshListView	mPllView;
	private ListView                recordsconsumption_listview; //账单列表
	private VipCardBillAdapter      adapter;                //适配器
	/**
	 * Page to request next. It is reset to 1 on pull-down and raised only after a full page
	 * arrives, so a failed load-more retries the same page.
	 */
	private int                     mPageRecords = 1;       //当前请求页码；
	private LoadingView             loading_view;           //数据加载view  
	private VipCardData 		    mWzcardinfodata;        //卡基本信息。
	
	private ArrayList<VipCardBillData> mListdata = new ArrayList<VipCardBillData>();
	


	@Override
	protected void initLayoutView() {
		setContentView(R.layout.activity_vipcardbill);
		TextView title = (TextView)findViewById(R.id.navigation_title);
		title.setText("五洲卡历史记录");
		initTitleShow();
	}

	private void initTitleShow() {
		
		ImageButton back = (ImageButton)findViewById(R.id.navigation_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				thisActivityFinish();
			}
		});
	}
	private void thisActivityFinish(){
		this.finish();
	}
	@Override
	protected void initView() {
		mPllView = (PullToRefreshListView) findViewById(R.id.recordsconsumption_listview);
		recordsconsumption_listview = mPllView.getRefreshableView();
		//加载数据view
		loading_view = (LoadingView) findViewById(R.id.loading_view);
		loading_view.setDataView(mPllView);
	}
	

	@Override
	protected void initData() {
		// getDataForView reads the card number from this object, so the extra must be present
		// before the first request is sent.
		mWzcardinfodata =getIntent().getParcelableExtra("mWzcardinfodata");
		adapter        = new VipCardBillAdapter(this,mListdata);
		
		getDataForView();
		loading_view.showLoading();
		
	}
	

	@Override
	protected void initOnclick() {
		mPllView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {

				mPageRecords = 1;
				getDataForView();
				// Re-enables pull-up right away; the response narrows it back to pull-down only if
				// the first page comes back short.
				mPllView.setMode(PullToRefreshBase.Mode.BOTH);
				LogInfo.e("first time");
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {

				getDataForView();
				LogInfo.e("again time");

			}
		});
	}
	/*
	 * 五洲卡消费记录
	 * 第一次请求 page=1,成功：从第一页开始加载，的20条记录，然后page自增，继续loadmore
	 * loadmore：增加20条新的记录。use（adapter 移除，在增加，更新） 
	 * */
	protected void getDataForView() {

		HashMap<String, Object> paramMap = new HashMap<String, Object>();

		paramMap.put("cardNo", mWzcardinfodata.getCardNo());			
		paramMap.put("page", mPageRecords+"");
		paramMap.put("userId",  new ComSharePce(VipCardBillActivity.this).getUserID());
		
		getData("https://interface.test.cardservice.example/rest/client/member/wzCardWebService/wzBusinessDetail", paramMap,
				new BaseJsonBean() {

					@Override
					public void getData(JsonElement data) {
						mPllView.onRefreshComplete();

						ArrayList<VipCardBillData> list = new Gson()
								.fromJson(data,
										new TypeToken<ArrayList<VipCardBillData>>() {
										}.getType());
						
						if (mPageRecords==1) {
							firstLoadData(list);
						}else{
							againLoadData(list);
						}
						
						// A full page means more may follow. For example, a page-1 reply of
						// AppConstants.items rows moves mPageRecords to 2 and keeps both pull
						// directions. A shorter reply leaves it at 1 and allows only pull-down,
						// which ends paging.
						if (list.size()>=AppConstants.items) {
							mPageRecords +=1;
							mPllView.setMode(PullToRefreshBase.Mode.BOTH);
						}else{
							mPllView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
						

					}

					@Override
					public void getonFailure() {

						mPllView.onRefreshComplete();
						// The fail screen replaces the list only when nothing has been loaded yet.
						// Otherwise the rows already shown stay in place and only a toast appears.
						if (mListdata.isEmpty()) {
							loading_view.showLoadingFail();
						}
						showToast("加载失败");

					}
					

					@Override
					public void getonFailure(String mesg) {

						mPllView.onRefreshComplete();
						if (mListdata.isEmpty()) {
							loading_view.showLoadingFail();
						}
						showToast(mesg);

					}

				}, false, null);
	}
	
	
	
	//when first loading data com
	private void firstLoadData(ArrayList<VipCardBillData> list){
		// Removing every element of the list from itself empties it in place, keeping the same
		// instance the adapter holds.
		mListdata.removeAll(mListdata);
		mListdata.addAll(list);
		// The adapter is attached here on each page-1 load rather than in initView, so the list
		// view stays empty until data arrives.
		recordsconsumption_listview.setAdapter(adapter);
		
		loading_view.showData();
	}
	//again loaddata
	private void againLoadData(ArrayList<VipCardBillData> list){
		mListdata.addAll(list);
		adapter.notifyDataSetChanged();
	}
	

}
