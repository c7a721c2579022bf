/*
 * Shows one merchant's detail page, using the merchantId passed in the intent to fetch the
 * merchant record and, separately, its picture album. setBeanData fills the header, rating,
 * service and introduction text, bank discounts and goods from the detail response, and hides any
 * section that has no content. It also stores the merchant, the picture count and the phone tag
 * that the click handlers read later. So the gallery, map and phone actions depend on that
 * response having loaded. Taps open the picture gallery, map navigation, a phone picker, the
 * comment list or a goods detail screen.
 */
package cn.galdedex.view.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.adapter.DiscountAdapter;
import cn.galdedex.adapter.GoodsListAdapter;
import cn.galdedex.adapter.MerchantImageAdapter;
import cn.galdedex.bean.AdvertImage;
import cn.galdedex.bean.BaseJsonBean;
import cn.galdedex.bean.GoodsItem;
import cn.galdedex.bean.MerchantDetailData;
import cn.galdedex.imageloader.ImageLoader;
import cn.galdedex.listener.ReloadingListener;
import cn.galdedex.util.Common;
import cn.galdedex.view.abstractbase.BaseActivity;
import cn.galdedex.view.widget.LoadingView;
import cn.galdedex.view.widget.UnScrollListView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <p>商家详情</p>
 */
public class MerchantDetailActivity extends BaseActivity {
	private ImageLoader imageLoader;
	private ImageButton navigation_back;// 返回按钮
	private UnScrollListView merchant_listview_card,merchant_listview_goods,merchant_listview_pictxt;
	private TextView merchant_txt_phone,merchant_txt_dis,merchant_txt_name,merchant_txt_conut,merchant_txt_address,merchant_txt_picsum,merchant_txt_minprice,merchant_txt_service,merchant_txt_jieshao,merchant_tv_sjjs,merchant_tv_sjfw;
	private RatingBar merchant_rat_conut;
	private ImageView merchant_img_pic;
	private RelativeLayout merchant_ry_pic;
	private LoadingView loading_view;
	private ScrollView layout_ly_data_viewmer;
	private String merchantId;
	/**
	 * Set from the detail response in setBeanData; the address click reads its location, name and
	 * introduction from here.
	 */
	private MerchantDetailData.Merchant merchant;
	private String address,title,latlng;//百度地图地址
	/**
	 * Goods from the detail response, bound to the goods list; item clicks index into it after
	 * removing the header offset.
	 */
	private ArrayList<GoodsItem> goods;
	/**
	 * Picture count parsed from picNo; it stays 0 when that value is missing or not numeric, and
	 * then tapping the picture area shows a toast instead of opening the gallery.
	 */
	private int mCountPic=0;
	/**
	 * Section containers for goods and bank offers, hidden when their lists come back empty.
	 */
	private LinearLayout merchant_sjsp,merchant_yhxx;
	
	@Override
	/**
	 * <p>初始化布局</p>
	 */
	protected void initLayoutView() {
		setContentView(R.layout.activity_merchantdetail);
		imageLoader=ImageLoader.getInstance(this);
		// Sets up the shared loader with the default goods image and a 100 by 80 dp size,
		// converted to pixels for this device's density.
		imageLoader.configureImageLoader(R.mipmap.default_goodslist, Common.dip2px(this, 100), Common.dip2px(this, 80));
		((TextView)findViewById(R.id.navigation_title)).setText("商家详情");
		navigation_back=(ImageButton) findViewById(R.id.navigation_back);
		navigation_back.setVisibility(View.VISIBLE);
	}

	@Override
	/**
	 * <p>初始化控件</p>
	 */
	protected void initView() {
		merchant_img_pic=(ImageView) findViewById(R.id.merchant_img_pic);
		merchant_txt_picsum=(TextView) findViewById(R.id.merchant_txt_picsum);
		merchant_txt_name=(TextView) findViewById(R.id.merchant_txt_name);
		merchant_rat_conut=(RatingBar) findViewById(R.id.merchant_rat_conut);
		merchant_txt_conut=(TextView) findViewById(R.id.merchant_txt_conut);
		merchant_txt_dis=(TextView) findViewById(R.id.merchant_txt_dis);
		merchant_txt_minprice=(TextView) findViewById(R.id.merchant_txt_minprice);
		merchant_listview_card=(UnScrollListView) findViewById(R.id.merchant_listview_card);
		merchant_listview_goods=(UnScrollListView) findViewById(R.id.merchant_listview_goods);
		merchant_listview_pictxt=(UnScrollListView) findViewById(R.id.merchant_listview_pictxt);
		merchant_txt_service=(TextView) findViewById(R.id.merchant_txt_service);
		merchant_txt_jieshao=(TextView) findViewById(R.id.merchant_txt_jieshao);
		merchant_txt_phone=(TextView) findViewById(R.id.merchant_txt_phone);
		merchant_txt_address=(TextView) findViewById(R.id.merchant_txt_address);
		merchant_ry_pic=(RelativeLayout) findViewById(R.id.merchant_ry_pic);
		loading_view=(LoadingView) findViewById(R.id.loading_view);
		layout_ly_data_viewmer=(ScrollView) findViewById(R.id.layout_ly_data_viewmer);
		// Links the content scroll view to the loading view, whose showLoading, showData and
		// failure calls below decide what the screen shows.
		loading_view.setDataView(layout_ly_data_viewmer);
		loading_view.setReloadingListener(new ReloadingListener() {
			
			@Override
			public void reloading() {
				// Retrying repeats the whole detail request, which also fetches the pictures
				// again.
				getMerchantDetailInfo();
			}
		});
		merchant_tv_sjjs=(TextView) findViewById(R.id.merchant_tv_sjjs);
		merchant_tv_sjfw=(TextView) findViewById(R.id.merchant_tv_sjfw);
		merchant_sjsp=(LinearLayout) findViewById(R.id.merchant_sjsp);
		merchant_yhxx=(LinearLayout) findViewById(R.id.merchant_yhxx);
	}

	@Override
	/**
	 * <p>初始化数据</p>
	 */
	protected void initData() {
		// Sent by MerchantInfoActivty; it is used in both requests and passed on to the gallery
		// and comment screens.
		merchantId=getIntent().getStringExtra("merchantId");
		getMerchantDetailInfo();
	}

	@Override
	/**
	 * <p>加载点击事件</p>
	 */
	protected void initOnclick() {
		merchant_listview_goods.setOnItemClickListener(itemClickListener);
		navigation_back.setOnClickListener(listener);
		merchant_txt_phone.setOnClickListener(listener);
		merchant_txt_address.setOnClickListener(listener);
		merchant_txt_dis.setOnClickListener(listener);
		merchant_ry_pic.setOnClickListener(listener);
	}
	/**
	 * <p>点击事件</p>	
	 */
	private View.OnClickListener listener=new View.OnClickListener() {
		
		@Override
		/**
		 * <p>点击事件</p>
		 */
		public void onClick(View v) {
			// The same listener serves several views, so the tapped view is matched by identity.
			if(navigation_back==v){
				finish();
			}else if(merchant_ry_pic==v){
				if(mCountPic>0){
					startActivity(new Intent(MerchantDetailActivity.this,PhotoViewReadActivity.class)
							.putExtra("merchantId", merchantId));
				}else{
					showToast("暂无图片");
				}			
			}else if(merchant_txt_address==v){
				// The location string is split on a comma, with the second part passed as latitude
				// and the first as longitude; for example "120.15,30.28" gives lat 30.28 and lng
				// 120.15.
				toFwordActivity(MerchantDetailActivity.this, merchant.getLocation().split(",")[1], merchant.getLocation().split(",")[0], merchant.getName(), merchant.getIntroduce());
			}else if(merchant_txt_phone==v){
				// The tag holds the raw telephone string set in setBeanData, which may hold
				// several numbers separated by "/".
				callTellToMerchant(v.getTag().toString());
			}else if(merchant_txt_dis==v){
				startActivity(new Intent(MerchantDetailActivity.this,MerchantDiscussActivity.class)
				.putExtra("merchantId", merchantId));
			}
			
		}
	};
	/**
	 * <p>点击事件</p>	
	 */
	private AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {

		@Override
		/**
		 * <p>商品详情</p>
		 */
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// List positions include header views. Subtract the header count so the position lines
			// up with goods, and ignore taps on headers.
			int headViewCount=merchant_listview_goods.getHeaderViewsCount();
			if(position-headViewCount>=0){
				Intent intent=new Intent(MerchantDetailActivity.this,GoodsDetailActivity.class);
				// With one header view, a tap at position 1 opens goods.get(0).
				intent.putExtra("goodsId", goods.get(position-headViewCount).getGoodsId())
				.putExtra("goodsName", goods.get(position-headViewCount).getGoodsName());
				startActivity(intent);
			}					
		}
	};
	/**
	 * <p>导航程序</p>	
	 * @param context
	 */
	protected void toFwordActivity(Context context, String lat,String lng,String title,String contentStr) {
		// With the Baidu Map app installed, an intent: URI naming its bdapp scheme and package
		// opens the marker screen directly; otherwise a web marker page is opened.
		if (isInstallBaidu(context)) {// 如果安装了百度地图				
			// Each value is passed through Uri.encode so that commas, ampersands or spaces in the
			// title or content cannot break the query.
			String s = "intent://map/marker?location="+Uri.encode(lat)+","+Uri.encode(lng)+
					"&title="+Uri.encode(title)+
					"&content="+Uri.encode(contentStr)+
					"&src=cn.wzh|示例商城#" +
					"Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";
			Intent ai;
			try {
				// URI_INTENT_SCHEME parses the "#Intent;...;end" suffix into scheme and package
				// extras; a malformed URI is only logged and nothing opens.
				ai = Intent.parseUri(s, Intent.URI_INTENT_SCHEME);						
				context.startActivity(ai);			
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}	

			
		} else {// 未安装百度地图				
			// Fallback when the app is absent: the same marker parameters go to the web marker
			// service, with output=html asking for a browser page.
			String s="http://api.map.baidu.com/marker?location="+Uri.encode(lat)+","+Uri.encode(lng)+
					"&title="+Uri.encode(title)+"&content="+Uri.encode(contentStr)+
					"&output=html&src=cn.galdedex|示例商城";
			try {
				// For a plain http URI, parseUri returns a VIEW intent for that address; any
				// failure here, including no app able to open it, shows the toast.
				Intent it = Intent.parseUri(s, Intent.URI_INTENT_SCHEME);
				context.startActivity(it);
			} catch (Exception e) {
				showToast("找不到浏览器");
			}
		}

	}
	
	/**
	 * <p>是否安装了百度地图</p>	
	 * @param context
	 * @return
	 */
	private boolean isInstallBaidu(Context context) {
		// Scans the installed applications and returns true at the first package name match.
		PackageManager packageManager = context.getPackageManager();
		// 获取所有已安装程序的包信息
		List<ApplicationInfo> packs = packageManager
				.getInstalledApplications(PackageManager.GET_ACTIVITIES);
		for (ApplicationInfo applicationInfo : packs) {
			// Only apps without FLAG_SYSTEM are checked, so a copy preinstalled as a system app is
			// not counted.
			if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
				if ("com.baidu.BaiduMap".equals(applicationInfo.packageName)) {
					return true;
				}
			}
		}

		return false;
	}
	
	/** 拨打电话处理 */
	private void callTellToMerchant(final String mPhone) {
		// The telephone string is split on "/" into one row per number; for example "111/222"
		// gives two rows.
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_show_phone, null);
		UnScrollListView phone_list=(UnScrollListView) view.findViewById(R.id.dialog_phone_list);
		phone_list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mPhone.split("/")));
        final AlertDialog dialog = new AlertDialog.Builder(MerchantDetailActivity.this).create();
        // Zero spacing lets the inflated layout fill the dialog.
        dialog.setView(view, 0, 0, 0, 0);
        dialog.show();
        phone_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped position indexes the same split array the adapter rows came from.
				// ACTION_DIAL only pre-fills the dialer and places no call.
				Intent phoneIntent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + mPhone.split("/")[position]));
				phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(phoneIntent);	
				// The dialog is closed once the dialer has been launched.
				dialog.dismiss();
			}
        });
		
	}
	/** 获取商家详情 */
	private void getMerchantDetailInfo(){
		// Shows loading first. With a bad network the request is skipped and only the bad-network
		// state is shown.
		loading_view.showLoading();
		if(Common.netState(this)==Common.StateNet.BadNet){
			loading_view.showBadnet();
		}else{
			HashMap<String, Object> request=new HashMap<String, Object>();
			request.put("merchantId", merchantId);
			getData("https://interface.test.example/rest/client/mobileMerchantWebService/findInfoByMerchantId",request, new BaseJsonBean() {
				
				@Override
				public void getData(JsonElement d) {
					// Gson maps the response body onto MerchantDetailData before binding.
					MerchantDetailData data=new Gson().fromJson(d, MerchantDetailData.class);					
					setBeanData(data);
					// Content is revealed only after every field has been bound.
					loading_view.showData();
				}
				
				@Override
				public void getonFailure() {
					// Both failure callbacks switch to the same failure state, from which the
					// reload listener can retry.
					loading_view.showLoadingFail();
				}

				@Override
				public void getonFailure(String msg) {
					loading_view.showLoadingFail();				
				}
				
			}, false, null);
			// The album request is sent right away without waiting for the detail result; its
			// outcome only affects the picture list, not the loading view.
			getPicMerchantData();
		}
		
	}
	
	/** 获取图片相册 */
	private void getPicMerchantData() {
		HashMap<String, Object> request=new HashMap<String, Object>();
		request.put("merchantId", merchantId);
		getData("https://interface.test.example/rest/client/mobileMerchantWebService/getMerchantPictures",request, new BaseJsonBean() {
			
			@Override
			public void getData(JsonElement d) {
				// The picture list is hidden when the response is empty or a JSON null body.
				ArrayList<AdvertImage> datas = new Gson().fromJson(d,new TypeToken<ArrayList<AdvertImage>>() {}.getType());
				if(datas!=null&&datas.size()>0){
					merchant_listview_pictxt.setVisibility(View.VISIBLE);
					merchant_listview_pictxt.setAdapter(new MerchantImageAdapter(MerchantDetailActivity.this, datas));
				}else{
					merchant_listview_pictxt.setVisibility(View.GONE);
				}
			}
			
			// Album failures are ignored, leaving the picture list as it was.
			@Override
			public void getonFailure() {

			}

			@Override
			public void getonFailure(String mesg) {

			}
		},false,null);
	}

	/** 数据解析 */
	private void setBeanData(MerchantDetailData mData) {
		// A null response leaves every view untouched.
		if(mData!=null){
			merchant=mData.getMerchant();
			if(merchant!=null){
				imageLoader.displayImage(merchant.getSignboard(), merchant_img_pic);	
				try{
					// picNo is parsed as a double and then truncated, so "12.0" gives 12; a null
					// or non-numeric value falls through to 0.
					mCountPic=Double.valueOf(merchant.getPicNo()).intValue();
				}catch(Exception e){
					mCountPic=0;				
				}			
				merchant_txt_picsum.setText("共"+mCountPic+"张图片");
				merchant_txt_name.setText(merchant.getName());
				// The score string drives both the star rating and the text beside it; for example
				// "4.5" gives four and a half stars.
				merchant_rat_conut.setRating(Float.valueOf(merchant.getScore()));
				merchant_txt_conut.setText(merchant.getScore());
				merchant_txt_dis.setText("共"+merchant.getSumComment()+"个评论");
				// An empty or "0" per-person spend shows nothing; "35" shows "人均消费35元".
				if(TextUtils.isEmpty(merchant.getConsumptionPerson())||"0".equals(merchant.getConsumptionPerson())){
					merchant_txt_minprice.setText("");
				}else{
					merchant_txt_minprice.setText("人均消费"+merchant.getConsumptionPerson()+"元");
				}
				
				// The heading and the body text are hidden or shown together, so an empty service
				// never leaves a bare heading.
				if(TextUtils.isEmpty(merchant.getStoreService())){
					merchant_tv_sjfw.setVisibility(View.GONE);
					merchant_txt_service.setVisibility(View.GONE);
				}else{
					merchant_tv_sjfw.setVisibility(View.VISIBLE);
					merchant_txt_service.setVisibility(View.VISIBLE);
					merchant_txt_service.setText(merchant.getStoreService());					
				}			
				if(TextUtils.isEmpty(merchant.getIntroduce())){
					merchant_tv_sjjs.setVisibility(View.GONE);
					merchant_txt_jieshao.setVisibility(View.GONE);
				}else{
					merchant_tv_sjjs.setVisibility(View.VISIBLE);
					merchant_txt_jieshao.setVisibility(View.VISIBLE);
					merchant_txt_jieshao.setText(merchant.getIntroduce());					
				}		
				
				merchant_txt_phone.setText(merchant.getTelephone());
				// The tag keeps the full string for the phone dialog, independent of whatever the
				// TextView displays.
				merchant_txt_phone.setTag(merchant.getTelephone());
				merchant_txt_address.setText(merchant.getRegisterAddress());
				title=merchant.getName();
				address=merchant.getRegisterAddress();
				latlng=merchant.getLocation();
			}
			// The bank offer section is shown only when the response lists at least one entry.
			if(mData.getBankInfo().size()==0){
				merchant_yhxx.setVisibility(View.GONE);
			}else{
				merchant_yhxx.setVisibility(View.VISIBLE);
				merchant_listview_card.setAdapter(new DiscountAdapter(this, mData.getBankInfo()));
			}
			goods=mData.getGoods();
			// The goods section is hidden when there are no goods; item clicks index into this
			// same list.
			if(goods.size()==0){
				merchant_sjsp.setVisibility(View.GONE);
			}else{
				merchant_sjsp.setVisibility(View.VISIBLE);
				merchant_listview_goods.setAdapter(new GoodsListAdapter(this, goods));
			}			
		}
	}	
	
}
