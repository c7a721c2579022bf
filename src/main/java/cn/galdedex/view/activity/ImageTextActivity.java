/*
 * Shows a goods item's picture-and-text detail page. Prices come from the Goodsinfo passed in the
 * launching Intent, while the combo list and picture list are fetched by goodsId through getData
 * and bound in setDataView. LoadingView switches between the data, no-data, failure and
 * bad-network screens, and its reload hook calls getDataInfo again. The buy button goes through
 * isToLogin and, once the user is logged in, forwards goodsId, info and goodsName to
 * SubmitOrderActivity.
 */
package cn.galdedex.view.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.adapter.GoodsCombosAdapter;
import cn.galdedex.adapter.ImageTxtAdapter;
import cn.galdedex.bean.BaseJsonBean;
import cn.galdedex.bean.GoodsDetailData;
import cn.galdedex.common.ComSharePce;
import cn.galdedex.listener.ReloadingListener;
import cn.galdedex.util.Common;
import cn.galdedex.view.abstractbase.BaseActivity;
import cn.galdedex.view.widget.LoadingView;
import cn.galdedex.view.widget.UnScrollListView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashMap;

public class ImageTextActivity extends BaseActivity{
	
	private UnScrollListView goodsdetails_order_listview;

	private TextView order_txt_now_price;
	private TextView order_txt_original_price;
	private Button order_but_buy;
	private TextView goodsdetails_tv_pictxt;
	private TextView order_txt_prepay_price;
	/**
	 * Price rows that initData hides: both when a "shopping" extra is present, and goods_ly_view
	 * alone when the "huodong" flag is true.
	 */
	private View goods_ly_view,goods_ly_view1;
	private LoadingView loading_view;
	private LinearLayout layout_ly_data,goodsdetail_ly_tancan;
	private String goodsId;
	/**
	 * Taken from the "info" extra and may be null; every use in initData checks it, and the buy
	 * click forwards it as is.
	 */
	private GoodsDetailData.Goodsinfo mGoodsinfo;
	private String goodsName,shopping;
	@Override
	protected void initLayoutView() {

		setContentView(R.layout.activity_imagetext);
		TextView navigation_title = (TextView) this.findViewById(R.id.navigation_title);
		navigation_title.setText("图文详情");

		initTitleShow();
	}

	private void initTitleShow() {
		ImageButton mImageBtnBack = (ImageButton) this.findViewById(R.id.navigation_back);
		mImageBtnBack.setVisibility(View.VISIBLE);
		mImageBtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				thisActivityFinish();
			}
		});

	}

	private void thisActivityFinish() {
		this.finish();
	}

	@Override
	protected void initView() {
		goodsdetails_order_listview = (UnScrollListView) findViewById(R.id.goodsdetails_order_listview);
		goodsdetails_listview_pictxt = (UnScrollListView) findViewById(R.id.goodsdetails_listview_pictxt);
		order_txt_now_price = (TextView) findViewById(R.id.order_txt_now_price);
		order_txt_original_price = (TextView) findViewById(R.id.order_txt_original_price);
		order_txt_prepay_price = (TextView) findViewById(R.id.order_txt_prepay_price);
		order_but_buy = (Button) findViewById(R.id.order_but_buy);
		goods_ly_view = findViewById(R.id.goods_ly_view);
		goods_ly_view1 = findViewById(R.id.goods_ly_view1);
		loading_view = (LoadingView) findViewById(R.id.loading_view);
		layout_ly_data = (LinearLayout) findViewById(R.id.layout_ly_data);
		// Gives LoadingView the layout it shows or hides for its data and status screens.
		loading_view.setDataView(layout_ly_data);
		goodsdetail_ly_tancan = (LinearLayout) findViewById(R.id.goodsdetail_ly_tancan);
		goodsdetails_tv_pictxt = (TextView) findViewById(R.id.goodsdetails_tv_pictxt);
	}

	@Override
	protected void initData() {
		// These extras come from the launching Intent; getDataInfo below needs goodsId to be set
		// first.
		goodsId = getIntent().getStringExtra("goodsId");
		mGoodsinfo = (GoodsDetailData.Goodsinfo) getIntent().getSerializableExtra("info");
		goodsName = getIntent().getStringExtra("goodsName");
		shopping = getIntent().getStringExtra("shopping");
		boolean huodong = getIntent().getBooleanExtra("huodong",false);
		getDataInfo();
		// Any non-null "shopping" extra hides both price rows and skips price filling, even when
		// info is present.
		if(shopping != null){
			goods_ly_view1.setVisibility(View.GONE);
			goods_ly_view.setVisibility(View.GONE);
		}
		else if (mGoodsinfo != null){
			order_txt_original_price.setText(mGoodsinfo.getOriginalPrice() + "元");
			order_txt_original_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			order_txt_prepay_price.setText("预付" + mGoodsinfo.getPayment() + "元");


			// The price's last character is the unit. For a member price of 88 the text has 3
			// characters, so the digits [0,2) are drawn at 1.2 times size and the unit [2,3) at
			// normal size.
			SpannableString ss = new SpannableString(mGoodsinfo.getMemberPrice() + "元");
			ss.setSpan(new RelativeSizeSpan(1.2f), 0, ss.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new RelativeSizeSpan(1.0f), ss.length() - 1, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			order_txt_now_price.setText(ss);
		}

		// Only support "0", a null support value or a null info hides the prepay line. "1", "2"
		// and any other value leave it visible.
		if(mGoodsinfo != null && (mGoodsinfo.getSupport() != null )){
			if("2".equals(mGoodsinfo.getSupport())){}
			else if("1".equals(mGoodsinfo.getSupport())){}
			else if ("0".equals(mGoodsinfo.getSupport())){
				order_txt_prepay_price.setVisibility(View.GONE);
			}
		}else{
			order_txt_prepay_price.setVisibility(View.GONE);
		}
		if(huodong){
			goods_ly_view.setVisibility(View.GONE);
		}
	}
	@Override
	protected void initOnclick() {
		order_but_buy.setOnClickListener(clickListener);

		loading_view.setReloadingListener(new ReloadingListener() {

			@Override
			public void reloading() {
				// The network is checked before refetching, so a tap on reload while offline just
				// shows the bad-network screen again.
				if (Common.StateNet.BadNet == Common.netState(ImageTextActivity.this)) {
					loading_view.showBadnet();
				} else {
					getDataInfo();
				}
			}
		});
	}
	private View.OnClickListener clickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
		    if(v == order_but_buy){//提交订单
		    	// isToLogin opens the login screen and returns false when needed. The order screen
		    	// is then not opened, so the user has to tap buy again after logging in.
		    	if(isToLogin()){
					startActivity(new Intent(ImageTextActivity.this, SubmitOrderActivity.class).putExtra("goodsId",goodsId)
							.putExtra("info",mGoodsinfo).putExtra("goodsName",goodsName));
				}
		    }
		}
	};
	    //判断是否登录
		private boolean isToLogin() {
			if (!new ComSharePce(this).getLoginStatus()) {
				startActivity(new Intent(this, LoginActivity.class));
				return false;
			}
			return true;
		}

	/**
	 * Assigned in initView together with the other views, even though it is declared here.
	 */
	private UnScrollListView goodsdetails_listview_pictxt;

	//获取商品详情
	private void getDataInfo() {
		// The bad-network screen is set here, but the request below is still sent either way.
		if(Common.netState(this) == Common.StateNet.BadNet){
				loading_view.showBadnet();
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("goodsId", goodsId);
		getData("https://api.example/rest/client/mobileGoodsWebService/getMenuDetails", map, new BaseJsonBean() {

			@Override
			public void getData(JsonElement json) {
				// Gson returns null for a JSON null element, and that case gets the no-data
				// screen. Note that a plain failure shows the load-failed screen, while a failure
				// with a message shows no-data.
				GoodsDetailData mGoodsDetailData = new Gson().fromJson(json, GoodsDetailData.class);
				if(mGoodsDetailData != null){
					setDataView(mGoodsDetailData);
					loading_view.showData();
				}else {
					loading_view.showNodata();
				}
			}

			@Override
			public void getonFailure() {
				loading_view.showLoadingFail();
			}

			@Override
			public void getonFailure(String msg) {
				loading_view.showNodata();
			}
		}, false, null);
	}

	private void setDataView(GoodsDetailData mGoodsDetailData) {
		ArrayList<GoodsDetailData.Combo> combos = mGoodsDetailData.getCombo();
		// An empty combo list hides the whole combo block instead of binding an empty adapter.
		if (combos.size() == 0){
			goodsdetail_ly_tancan.setVisibility(View.GONE);
		}else {
			GoodsCombosAdapter mGoodsCombosAdapter = new GoodsCombosAdapter(ImageTextActivity.this,combos);
			goodsdetails_order_listview.setAdapter(mGoodsCombosAdapter);
		}
		ArrayList<GoodsDetailData.Pictures> pics =  mGoodsDetailData.getPicture();
		if (pics.size() == 0){
			goodsdetails_listview_pictxt.setVisibility(View.GONE);
			goodsdetails_tv_pictxt.setVisibility(View.GONE);
		}else {

			ArrayList<GoodsDetailData.Pictures> goodsimgList=new ArrayList<GoodsDetailData.Pictures>();
			// Entries whose picture string is null or empty are dropped, so the adapter only gets
			// images it can load.
			for (GoodsDetailData.Pictures mPictures : pics) {
				String picture = mPictures.getPicture();
				if(!TextUtils.isEmpty(picture)){
					goodsimgList.add(mPictures);
				}
			}
			ImageTxtAdapter imageTxtAdapter = new ImageTxtAdapter(ImageTextActivity.this,goodsimgList);
			goodsdetails_listview_pictxt.setAdapter(imageTxtAdapter);
			goodsdetails_tv_pictxt.setVisibility(View.VISIBLE);
			goodsdetails_tv_pictxt.setVisibility(View.VISIBLE);
		}
	}
}
