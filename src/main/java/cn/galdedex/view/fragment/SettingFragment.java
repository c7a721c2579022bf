/*
 * Builds a settings screen whose rows all share one click listener. The listener checks which view
 * was tapped and then does one of these: opens feedback, clears the cache, opens help or about
 * pages in a web view, opens the store page, offers phone or email contact, checks for an update,
 * or opens an external download page. The cache size label is recomputed from the FileCache
 * directory on every resume and after each clearing. The update check sends the installed version
 * code to the server. It then compares the returned code with the installed one and asks the
 * application object to show either a forced or an optional update notice.
 */
package cn.galdedex.view.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.bean.BaseJsonBean;
import cn.galdedex.bean.UpdataData;
import cn.galdedex.common.CacheSize;
import cn.galdedex.imageloader.FileCache;
import cn.galdedex.util.Common;
import cn.galdedex.view.abstractbase.BaseFragment;
import cn.galdedex.view.abstractbase.WzApplication;
import cn.galdedex.view.activity.OpinionActivity;
import cn.galdedex.view.activity.WebKitActivity;
import cn.galdedex.view.widget.UnScrollListView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.File;
import java.util.HashMap;

public class SettingFragment extends BaseFragment{
	private View rootView;
	
	//导航
	private TextView navigation_title;
	
	private RelativeLayout setting_opinion;
	private RelativeLayout setting_clearcache;
	private RelativeLayout setting_payhelp;
	private RelativeLayout setting_aboutus;
	private RelativeLayout setting_invite;
	private TextView setting_cachesize;
	private TextView setting_appversion;
	private RelativeLayout setting_contacttel;
	private RelativeLayout setting_contactemail;
	private RelativeLayout setting_getupdate;
	private RelativeLayout setting_merchantdownload;
	
	/**
	 * A single listener serves every row and compares the tapped view by identity against the
	 * fields. For that reason addViewListener must run after initView has filled those fields in.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view == setting_opinion) {
				//意见
				startActivity(new Intent(getActivity(), OpinionActivity.class));
			} else if (view == setting_clearcache) {
				//清除缓存
				FileCache fileCache = new FileCache(getActivity());
				// After the cached files are deleted, the label is recomputed from the directory
				// rather than set to zero, so it shows whatever size remains.
				fileCache.clearFiles();
				setting_cachesize.setText(getCacheLenth(fileCache.getCachePath()));
				showToast("清理完成");
				
			} else if (view == setting_payhelp) {
				//支付帮助
				Intent intent = new Intent(getActivity(), WebKitActivity.class);
				intent.putExtra("title", "支付帮助");
				intent.putExtra("url", "http://interface.test.shop.example/help/payHelp.html");
				startActivity(intent);
				
			} else if (view == setting_aboutus) {
				//关于我们
				Intent intent = new Intent(getActivity(), WebKitActivity.class);
				intent.putExtra("title", "关于我们");
				intent.putExtra("url", "http://interface.test.shop.example/help/aboutUs.html");
				startActivity(intent);
				
			} else if (setting_invite == view) {
				//打开应用市场
				Uri uri = Uri.parse("market://details?id="+getActivity().getPackageName());  
				Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);  
				goMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
				if (Common.judge(getActivity(), goMarket)) {
					startActivity(goMarket);  
				} else {
					
					showToast("手机中没有相关应用市场");
				}
				
			} else if (view == setting_contacttel) {
				//联系方式电话
				alertShowPhone();
				
			} else if (view == setting_contactemail) {
				//联系方式邮件
				sendEmail();
				
			} else if (view == setting_getupdate) {
				//检测版本更新
				initUpData();

			} else if (view == setting_merchantdownload) {
				//商家版下载
				startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.shop.example/merchantd.html")));
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflation, view lookup and listener binding happen once per fragment instance. Later
		// calls reuse the same view after detaching it from any previous parent.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_setting, container, false);
			initView(rootView);
			addViewListener();
		}
		ViewGroup parent = (ViewGroup)rootView.getParent();
		if(parent!=null)
			parent.removeView(rootView);
		return rootView;
	}

	/**
	 * Must run after initView, because it binds the listener to the fields that initView assigns.
	 */
	private void addViewListener() {
		setting_opinion.setOnClickListener(clickListener );
		setting_clearcache.setOnClickListener(clickListener );
		setting_payhelp.setOnClickListener(clickListener );
		setting_aboutus.setOnClickListener(clickListener);
		setting_invite.setOnClickListener(clickListener);
		setting_contacttel.setOnClickListener(clickListener);
		setting_contactemail.setOnClickListener(clickListener);
		setting_getupdate.setOnClickListener(clickListener);
		setting_merchantdownload.setOnClickListener(clickListener);
	}

	private void initView(View v) {
		//navigation_bar
		navigation_title = (TextView) v.findViewById(R.id.navigation_title);
		navigation_title.setText("更多");
		
		setting_opinion = (RelativeLayout) v.findViewById(R.id.setting_opinion);
		setting_clearcache = (RelativeLayout) v.findViewById(R.id.setting_clearcache);
		setting_payhelp = (RelativeLayout) v.findViewById(R.id.setting_payhelp);
		setting_aboutus = (RelativeLayout) v.findViewById(R.id.setting_aboutus);
		setting_invite = (RelativeLayout) v.findViewById(R.id.setting_invite);
		setting_appversion = (TextView) v.findViewById(R.id.setting_appversion);
		setting_cachesize = (TextView) v.findViewById(R.id.setting_cachesize);
		setting_contacttel = (RelativeLayout) v.findViewById(R.id.setting_contacttel);
		setting_contactemail = (RelativeLayout) v.findViewById(R.id.setting_contactemail);
		setting_merchantdownload= (RelativeLayout) v.findViewById(R.id.setting_merchantdownload);

		// The version label is set once, at inflation, from Common.getVersion.
		setting_appversion.setText("当前版本："+Common.getVersion(getActivity()));
		setting_getupdate = (RelativeLayout) v.findViewById(R.id.setting_getupdate);

	}
	//=========== 显示电话号码===================
	protected void alertShowPhone() {
		// Builds a dialog holding a one-item list with the contact number. Tapping that item opens
		// the dialer with the number filled in and then closes the dialog.
		LayoutInflater factory = LayoutInflater.from(getActivity());// 提示框
		final View view = factory.inflate(R.layout.dialog_show_phone, null);
		UnScrollListView phone_list = (UnScrollListView) view.findViewById(R.id.dialog_phone_list);
		
		String [] strs = new String []{"400 000 0000"};
		ListAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1,strs );
		phone_list.setAdapter(adapter);
		//显示
		final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
		// Zero spacing lets the custom view fill the dialog without the default padding.
		dialog.setView(view, 0, 0, 0, 0);
		dialog.show();
		
		phone_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
					// Every position uses the same number, because the list holds only one entry.
					String	phoneNumber = "400 000 0000";
				Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
				phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(phoneIntent);
				dialog.dismiss();
				
			}
			
		});
		
	}

	// ==========发送邮件===========
	protected void sendEmail() {
		// Builds an ACTION_SEND intent with a recipient, a subject and an empty body. It always
		// goes through a chooser, so the user picks which app sends the mail.
		Intent email = new Intent(android.content.Intent.ACTION_SEND);
		// 设置邮件格式
		email.setType("plain/text");
		// 接收者
		String emailReciver = "service@shop.example";

		// 邮件主题
		String emailSubject = "客服邮件";
		// 设置邮件地址
		email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { emailReciver });
		// 设置邮件标题
		email.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
		// 设置发送的内容
		emailSubject = "";
		// emailSubject is reused for the body after the subject extra has already been set from
		// it, so the body sent is empty.
		email.putExtra(android.content.Intent.EXTRA_TEXT, emailSubject);

		// 调用系统的邮件系统
		startActivity(Intent.createChooser(email, "请选择邮件发送软件"));
	}
	
	@Override
	public void onResume() {
		// The size is recomputed on every resume, so the label is current whenever the screen is
		// shown again.
		FileCache fileCache = new FileCache(getActivity());
		setting_cachesize.setText(getCacheLenth(fileCache.getCachePath()));
		super.onResume();
	}
	
	/**
	 * Directories are measured with getFileSize and single files with getFileSizes, and both
	 * results are formatted by FormetFileSize. Any exception while measuring falls back to "0K".
	 */
	private String getCacheLenth(File file) {
		CacheSize cacheSize = new CacheSize();
		// 获取该目录的大小
		String str = "0K";
		try {// 文件大小的格式化
			if (file.isDirectory()) {
				long size = cacheSize.getFileSize(file);
				str = cacheSize.FormetFileSize(size);

			} else {
				long size = cacheSize.getFileSizes(file);
				str = cacheSize.FormetFileSize(size);
				System.out.println(file.getAbsolutePath() + "文件的大小为：" + str);
			}
		} catch (Exception e) {
			e.printStackTrace();
			str = "0K";
		}
		return str;
	}
	
	/**
	 * 检测版本更新
	 */
	public void initUpData() {
		// With no usable network, no request is sent and only a toast is shown.
		if (Common.StateNet.BadNet.equals(Common.netState(getActivity()))) {
			showToast("请检查您的网络设置");
		} else {
			//请求数据
			requestData();
		}
	}
	
	private void requestData() {
		HashMap<String, Object> request = new HashMap<>();
		// The installed version code is sent with the request.
		request.put("versionCode", Common.getVersionCode(getActivity()));
		getData("https://interface.test.shop.example/rest/softVersionWebService/getSoftVersion", request, new BaseJsonBean() {
			@Override
			public void getData(JsonElement data) {
				// A null parse result is reported as a data error and never reaches upData.
				UpdataData updataData = new Gson().fromJson(data,UpdataData.class);
				if (updataData != null ) {
					upData(updataData);
				} else {
					showToast("数据异常，请重新尝试");
				}
			}

			@Override
			public void getonFailure() {
				showToast("请重新尝试");
			}

			@Override
			public void getonFailure(String errorMessage) {
				showToast(errorMessage);
			}
		}, true, "检查中...");
	}
	
	/**
	 * A notice appears only when the server version code is strictly greater than the installed
	 * one. For example, installed 5 with server "6" shows a notice, while server "5" gives the
	 * already-latest toast. Version state "1" picks the forced notice with false as the last
	 * argument, and any other state picks the optional one with true. A non-numeric code makes
	 * Integer.valueOf throw, which is caught and shown as the version-data toast.
	 */
	private void upData(UpdataData updataData) {
		int mCodeVersion = Common.getVersionCode(getActivity());
		try {
			int mNetCode = Integer.valueOf(updataData.getVersionCode());
			if (mCodeVersion < mNetCode) {
				if ("1".equals(updataData.getVersionState())) {
					((WzApplication) getActivity().getApplicationContext())
							.showUpdataNote(updataData.getUrl(),
									updataData.getVersionCode(), "强制更新   ",
									updataData.getVersionDesc(), false);
				} else {
					((WzApplication) getActivity().getApplicationContext())
							.showUpdataNote(updataData.getUrl(),
									updataData.getVersionCode(), "升级通知   ",
									updataData.getVersionDesc(), true);
				}
			} else {
				showToast("您的版本已经是最新的了");
			}
		} catch (Exception e) {
			showToast("版本数据出现问题啦");
		}
	}
}
