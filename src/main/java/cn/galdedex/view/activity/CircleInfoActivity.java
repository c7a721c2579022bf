/*
 * Shows the details of one circle passed in as the parcelable extra landMark: name as title,
 * business phone, info text, name and image. Tapping the phone line opens a dialog listing each
 * number from a "/"-separated string, and picking a number opens the dialer. Tapping the address
 * opens a map marker at the circle's coordinates, either in the installed map app or on the map
 * web page. mLandMark is read in initLayoutView and used afterwards by initData and both click
 * handlers.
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
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.bean.CircleInfoData;
import cn.galdedex.imageloader.ImageLoader;
import cn.galdedex.util.Common;
import cn.galdedex.util.LogInfo;
import cn.galdedex.view.abstractbase.BaseActivity;
import cn.galdedex.view.widget.UnScrollListView;

import java.net.URISyntaxException;
import java.util.List;

public class CircleInfoActivity extends BaseActivity {

	private TextView txt_gong_phone,txt_gong_context,txt_gong_name,txt_gong_adder;
	private ImageView txt_gong_img;
	private CircleInfoData mLandMark;
	
	private ImageLoader imageLoader;// 图片加载

	@Override
	protected void initLayoutView() {
		setContentView(R.layout.activity_circleinfo);
		TextView navigation_title = (TextView) findViewById(R.id.navigation_title);
		imageLoader = ImageLoader.getInstance(this);
        imageLoader.configureImageLoader(
        		R.mipmap.default_circlelist,
        		Common.getWidth(this),
				Common.dip2px(this, 160));
        
        // If the extras or the parcelable are missing, the exception is logged and mLandMark stays
        // null, so initData leaves the fields empty.
        try {
        	mLandMark = getIntent().getExtras().getParcelable("landMark");
        	navigation_title.setText(mLandMark.getName());
		} catch (Exception e) {
			LogInfo.e(e.getMessage());
		}
		

        setBack();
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
	private void finshThisActivity() {
		this.finish();
	}

	@Override
	protected void initView() {
		txt_gong_phone = (TextView) findViewById(R.id.txt_gong_phone);
		txt_gong_context = (TextView) findViewById(R.id.txt_gong_context);
		txt_gong_name = (TextView) findViewById(R.id.txt_gong_name);
		txt_gong_img = (ImageView) findViewById(R.id.txt_gong_img);
		txt_gong_adder = (TextView) findViewById(R.id.txt_gong_adder);
	}

	@Override
	protected void initData() {
		if(mLandMark != null) {
			// The raw phone string is shown behind a fixed label; it may hold several numbers
			// separated by "/".
			txt_gong_phone.setText("招商电话："+mLandMark.getBusinessPhone());
			txt_gong_context.setText(mLandMark.getInfo());
			txt_gong_name.setText(mLandMark.getName());
			imageLoader.displayImage(mLandMark.getImage(), txt_gong_img);
		}
	}

	@Override
	protected void initOnclick() {
		txt_gong_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty phone string opens no dialog.
				if(!TextUtils.isEmpty(mLandMark.getBusinessPhone())) {
					alertShowPhone(mLandMark.getBusinessPhone());
				}
				
			}
		});
		txt_gong_adder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The map's Y value is passed as latitude and X as longitude, and the circle name
				// serves as both marker title and content.
				toFwordActivity(CircleInfoActivity.this, 
						mLandMark.getMapY(), 
						mLandMark.getMapX(), 
						mLandMark.getName(), 
						mLandMark.getName());
			}
		});
	}
	/**
	 * Splits the phone string on "/" into dialog rows. For "123/456" the dialog shows two rows,
	 * and tapping row 1 splits again and dials "tel:456". ACTION_DIAL only fills in the dialer,
	 * and the dialog closes once the dialer is started.
	 */
	protected void alertShowPhone(String mPhone) {
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_show_phone, null);
		UnScrollListView phone_list = (UnScrollListView) view.findViewById(R.id.dialog_phone_list);
		phone_list.setAdapter(new ArrayAdapter<String>(
				this, android.R.layout.simple_list_item_1, mPhone.split("/")));
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		// Zero spacing lets the custom phone layout fill the dialog.
		dialog.setView(view, 0, 0, 0, 0);
		dialog.show();
		phone_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent phoneIntent = new Intent(
						Intent.ACTION_DIAL, Uri.parse("tel:" + mPhone.split("/")[position]));
				 phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				 startActivity(phoneIntent);
				 dialog.dismiss();
			}
		});
	}

	/**
	 * When the Baidu Maps app is installed, an intent: URI aimed at its package is used; otherwise
	 * the web marker page is used. Title and content are URL-encoded.
	 */
	protected void toFwordActivity(Context context,
			String lat, String lng, String title, String contentStr){
		if (isInstallBaidu(context)) {
			// Coordinates are joined as "lat,lng", and the trailing #Intent part names the scheme
			// and the package that must handle the URI.
			String s = "intent://map/marker?location="+lat+","+lng+
					"&title="+Uri.encode(title)+"&content="+Uri.encode(contentStr)+"&src=cn.galdedex|示例商城#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";
			Intent ai;
			try {
				ai = Intent.parseUri(s, Intent.URI_INTENT_SCHEME);
				context.startActivity(ai);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		} else {
			String uir_data = "http://api.map.baidu.com/marker?location=" + 
					lat + "," + lng + "&title=" + Uri.encode(title) +
					"&content=" + Uri.encode(contentStr) + "&output=html&src=cn.galdedex|示例商城";
			LogInfo.e(uir_data);
			Intent it;
			try {
				// Parsing a plain http URL produces a view intent for that address; a failure to
				// start it, such as no app to open it, shows a toast.
				it = Intent.parseUri(uir_data, Intent.URI_INTENT_SCHEME);
				context.startActivity(it);
			} catch (Exception e) {
				showToast("找不到浏览器");
			}
		}
	}
	/**
	 * Scans the installed applications for the map package. A match counts only when the system
	 * flag is clear, so a preinstalled system copy returns false and the web page is used instead.
	 */
	private boolean isInstallBaidu(Context context) {
		PackageManager packageManager = context.getPackageManager();
		// 获取所有已安装程序的包信息
		List<ApplicationInfo> packs = packageManager
				.getInstalledApplications(PackageManager.GET_ACTIVITIES);
		for (ApplicationInfo applicationInfo : packs) {
			if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0 &&
					"com.baidu.BaiduMap".equals(applicationInfo.packageName)) {
				return true;
			}
		}
		return false;
	}
}
