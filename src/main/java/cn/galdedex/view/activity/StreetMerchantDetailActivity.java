/*
 * Shows one merchant's details, fetched by the merchant id in the launching intent, together with
 * its picture-and-text list. requestData starts two independent requests, one for the merchant and
 * one for the pictures, so either may finish first. The merchant reply goes through setData, which
 * fills the views and stores merchant and the phone tag. The click listener reads that state
 * later. Address taps open a map at the merchant's location, phone taps offer the numbers to dial,
 * and the top picture area opens a photo viewer for the same id.
 */
package cn.galdedex.view.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.adapter.MerchantImageAdapter;
import cn.galdedex.bean.AdvertImage;
import cn.galdedex.bean.BaseJsonBean;
import cn.galdedex.bean.MerchantDetailData;
import cn.galdedex.imageloader.ImageLoader;
import cn.galdedex.util.Common;
import cn.galdedex.view.abstractbase.BaseActivity;
import cn.galdedex.view.widget.UnScrollListView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 街道铺商家详情界面
 */
public class StreetMerchantDetailActivity extends BaseActivity {

	/** 图片下载器 */
	private ImageLoader imageLoader;
	private String merchantId;
	/** 商家图片 */
	private ImageView merchant_img_pic;
	/** 商家名称 */
	private TextView merchant_txt_name1;
	/** 上一界面传入的商家内容 */
	private TextView merchant_txt_name2;
	/** 商家电话 (>=1) */
	private TextView merchant_txt_phone;
	/** 商家描述 */
	private TextView merchant_txt_jieshao;
	/** 顶区里面的背景 */
	private RelativeLayout merchant_ry_pic;
	/** 商家地址 */
	private TextView merchant_txt_address;
	/** 商家 图文详情 */
	private UnScrollListView merchant_listview_pictxt;
	/** 商家 */
	private MerchantDetailData.Merchant merchant;

	/**
	 * Shared by the address, phone and picture-area views. It tells them apart by comparing the
	 * clicked view's identity.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (merchant_txt_address == v) {
				// merchant stays null until the details load, and the location must hold a comma.
				// Any exception from either case is swallowed, so the tap does nothing. The second
				// comma-separated part goes in as lat and the first as lng, so "a,b" gives lat b
				// and lng a.
				try {
					toFwordActivity(StreetMerchantDetailActivity.this, merchant
							.getLocation().split(",")[1], merchant
							.getLocation().split(",")[0], merchant.getName(),
							merchant.getIntroduce());
				} catch (Exception e) {
				}
			} else if (merchant_txt_phone == v) {
				// The tag is set only in setData: before the merchant has loaded there is no number
				// to show.
				if (v.getTag() != null) {
					alertShowPhone(v.getTag().toString());
				}
			} else if (merchant_ry_pic == v) {
				startActivity(new Intent(StreetMerchantDetailActivity.this,
						PhotoViewReadActivity.class).putExtra("merchantId",
						merchantId));
			}
		}
	};

	@Override
	protected void initLayoutView() {
		setContentView(R.layout.activity_streetmerchantdetail);
		imageLoader = ImageLoader.getInstance(this);
		// Sets the loader's default image and a 100dp target size, converted to pixels for this
		// screen, before any displayImage call in setData.
		imageLoader.configureImageLoader(R.mipmap.default_circlelist,
				Common.dip2px(StreetMerchantDetailActivity.this, 100),
				Common.dip2px(StreetMerchantDetailActivity.this, 100));
		setBack();
	}

	/** 返回按钮事件处理 */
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

	/** 结束界面 */
	private void finshThisActivity() {
		finish();
	}

	@Override
	protected void initView() {
		((TextView) findViewById(R.id.navigation_title)).setText("商家详情");
		merchant_img_pic = (ImageView) findViewById(R.id.merchant_img_pic);
		merchant_txt_name1 = (TextView) findViewById(R.id.merchant_txt_name1);
		merchant_txt_name2 = (TextView) findViewById(R.id.merchant_txt_name2);
		merchant_txt_phone = (TextView) findViewById(R.id.merchant_txt_phone);
		merchant_txt_jieshao = (TextView) findViewById(R.id.merchant_txt_jieshao);
		merchant_txt_address = (TextView) findViewById(R.id.merchant_txt_address);
		merchant_ry_pic = (RelativeLayout) findViewById(R.id.merchant_ry_pic);
		merchant_listview_pictxt = (UnScrollListView) findViewById(R.id.merchant_listview_pictxt);
	}

	@Override
	protected void initData() {
		// merchantId must be read before requestData, because both requests and the photo viewer
		// send it.
		merchantId = getIntent().getStringExtra("merchantId");
		requestData();
		merchant_txt_name2.setText(getIntent().getStringExtra("merchantContext"));
	}

	@Override
	protected void initOnclick() {
		merchant_txt_address.setOnClickListener(listener);
		merchant_txt_phone.setOnClickListener(listener);
		merchant_ry_pic.setOnClickListener(listener);
	}

	/** 请求数据 */
	private void requestData() {
		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("merchantId", merchantId);
		getData("https://interface.test.example/rest/client/mobileMerchantWebService/findInfoByMerchantId",
				request, new BaseJsonBean() {
					@Override
					public void getData(JsonElement datas) {
						// Only the nested merchant object is used, and the decoded data is assumed
						// to be non-null here.
						MerchantDetailData data = new Gson().fromJson(datas,
								MerchantDetailData.class);
						setData(data.getMerchant());
					}

					@Override
					public void getonFailure() {
						showToast("加载失败");
					}

					@Override
					public void getonFailure(String mesg) {
						showToast(mesg);
					}

				}, false, null);

		// The pictures request is sent right after the details request, without waiting for its
		// reply.
		getPicMerchantData();
	}

	/**
	 * 商家图文数据
	 */
	private void getPicMerchantData() {
		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("merchantId", merchantId);
		// Failures of this request are silent, and the picture list keeps whatever visibility the
		// layout gave it.
		getData("https://interface.test.example/rest/client/mobileMerchantWebService/getMerchantPictures",
				request, new BaseJsonBean() {
					@Override
					public void getData(JsonElement datas) {
						ArrayList<AdvertImage> pictures = new Gson().fromJson(
								datas,
								new TypeToken<ArrayList<AdvertImage>>() {
								}.getType());
						// An empty picture list, or none (a JSON null body), hides the image-text
						// section instead of leaving an empty list visible.
						if (pictures != null && pictures.size() > 0) {
							merchant_listview_pictxt
									.setVisibility(View.VISIBLE);
							merchant_listview_pictxt
									.setAdapter(new MerchantImageAdapter(
											StreetMerchantDetailActivity.this,
											pictures));
						} else {
							merchant_listview_pictxt.setVisibility(View.GONE);
						}
					}

					@Override
					public void getonFailure() {
					}

					@Override
					public void getonFailure(String mesg) {
					}

				}, false, null);
	}

	/** 设置数据 */
	private void setData(MerchantDetailData.Merchant merchant) {
		// Storing the merchant here is what makes later address taps work. The phone tag set at
		// the end is what makes phone taps open the dialog.
		this.merchant = merchant;
		imageLoader.displayImage(merchant.getSignboard(), merchant_img_pic);
		merchant_txt_name1.setText(merchant.getName());
		merchant_txt_phone.setText(merchant.getTelephone());
		merchant_txt_jieshao.setText(merchant.getIntroduce());
		merchant_txt_address.setText(merchant.getRegisterAddress());
		merchant_txt_phone.setTag(merchant.getTelephone());
	}

	/**
	 * Opens the map app with a marker when it is installed, otherwise a web map page. Title and
	 * content are escaped with Uri.encode so characters such as & or # inside them cannot end
	 * their query parameter.
	 */
	protected void toFwordActivity(Context context, String lat, String lng,
			String alertTitleName, String alertTitleContent) {
		if (isInstallBaidu(context)) {
			String url = "intent://map/marker?location=" + lat + "," + lng
					+ "&title=" + Uri.encode(alertTitleName) + "&content="
					+ Uri.encode(alertTitleContent) + "&src=cn.galdedex|示例商城"
					+ "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";
			Intent ai;
			try {
				// URI_INTENT_SCHEME reads the "#Intent;...;end" tail, producing an intent with
				// scheme bdapp aimed at the map package.
				ai = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
				context.startActivity(ai);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}

		} else {
			String url = "http://api.map.baidu.com/marker?location=" + lat
					+ "," + lng + "&title=" + Uri.encode(alertTitleName) + "&content="
					+ Uri.encode(alertTitleContent) + "&output=html&src=cn.galdedex|示例商城";
			try {
				// The http address parses into a plain view intent. Starting it fails when nothing
				// can open it, and that case shows the no-browser toast.
				Intent it = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
				context.startActivity(it);
			} catch (Exception e) {
				showToast("找不到浏览器");
			}
		}
	}

	/** 是否安装了非系统自带的百度地图 */
	private boolean isInstallBaidu(Context context) {
		final PackageManager packageManager = context.getPackageManager();
		List<ApplicationInfo> packages = packageManager
				.getInstalledApplications(PackageManager.GET_ACTIVITIES);
		for (ApplicationInfo applicationInfo : packages) {
			// FLAG_SYSTEM is a single bit, so the masked value is 0 for non-system apps. Only
			// those are matched by package name, and the first match returns true.
			if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
				if ("com.baidu.BaiduMap"
						.equals(applicationInfo.packageName)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 显示电话
	 * 
	 * @param mPhone
	 *            电话数据
	 */
	protected void alertShowPhone(final String mPhone) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_show_phone, null);
		UnScrollListView phone_list = (UnScrollListView) view
				.findViewById(R.id.dialog_phone_list);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, mPhone.split("/"));
		phone_list.setAdapter(adapter);
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setView(view, 0, 0, 0, 0);
		dialog.show();
		phone_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The row position picks the same split entry, so tapping row 1 of
						// "111/222" dials 222. ACTION_DIAL opens the dialer with the number filled
						// in rather than placing the call.
						Intent phoneIntent = new Intent(Intent.ACTION_DIAL,
								Uri.parse("tel:" + mPhone.split("/")[position]));
						phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(phoneIntent);
						// Closes the phone dialog once the dialer has been started.
						dialog.dismiss();
					}
				});
	}

}
