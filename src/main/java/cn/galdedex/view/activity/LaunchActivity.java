/*
 * Launch screen that loads shared data before leaving. initLayoutView starts a location request
 * whose success saves "longitude,latitude" under "latLng" and then stops it. In parallel, initData
 * chains two requests: the city list is saved as "Allcity", then common data for the stored city
 * ID is saved as "commonData". Each step goes on to the next even when it fails, so goToView is
 * always reached after the second request answers. goToView shows the guide once per app version
 * code and otherwise opens HuoDongActivity after a delay.
 */
package cn.galdedex.view.activity;

import android.content.Intent;
import android.os.Handler;

import cn.galdedex.R;
import cn.galdedex.bean.BaseJsonBean;
import cn.galdedex.bean.CityData;
import cn.galdedex.bean.CommonData;
import cn.galdedex.common.ComSharePce;
import cn.galdedex.common.LocationDataSelf;
import cn.galdedex.util.Common;
import cn.galdedex.util.SaveObjectTools;
import cn.galdedex.view.abstractbase.BaseActivity;

import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

public class LaunchActivity extends BaseActivity {

	/**
	 * Delay in milliseconds before the main screen opens; it is used only on the path that skips
	 * the guide.
	 */
	private final int TIME_IN = 1000;   
	private ComSharePce comSharePce;
	private SaveObjectTools objectTools;
	private LocationDataSelf locationdata;
	@Override
	protected void initLayoutView() {
		setContentView(R.layout.activity_launch);
		objectTools = new SaveObjectTools(this);
        // The location client starts while the layout is being set up, so it can run alongside the
        // two data requests.
        locationdata=LocationDataSelf.getInstance(this);
        locationdata.setimpLocation(impLocation);
        locationdata.start();
	}
	
	@Override
	protected void initView() {
		comSharePce = new ComSharePce(this);

	}
	
	/**
	 * 获取基础数据 
	 */
	private void getBaseCommonData(String cityid){
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("cityId", cityid);
		getData("https://api.example/rest/client/dataWebService/getCommonData", hashMap, new BaseJsonBean() {
			
			@Override
			public void getonFailure(String msg) {
				goToView();
			}
			
			@Override
			public void getonFailure() {
				goToView();
			}
			
			@Override
			public void getData(JsonElement json) {
				CommonData mCommonData = new Gson().fromJson(json, CommonData.class);
				if(mCommonData != null){
					objectTools.saveData(mCommonData, "commonData");
				}
				goToView();
			}
		}, false, null);
	}
	/**
	 * 获取全部城市信息 
	 */
	private void getAllCityInfo(){
		getData("https://api.example/rest/client/dataWebService/getAllCity", null, new BaseJsonBean() {
			
			@Override
			public void getonFailure(String msg) {
				// A failed city-list request still moves on to the common-data request, so startup
				// never stops here.
				getBaseCommonData(comSharePce.getCityID());
			}
			
			@Override
			public void getonFailure() {
				getBaseCommonData(comSharePce.getCityID());
			}
			
			@Override
			public void getData(JsonElement json) {
				List<CityData> data = new Gson().fromJson(json, new TypeToken<List<CityData>>() {
                }.getType());
				if(data != null){
					objectTools.saveData(data, "Allcity");
				}
				getBaseCommonData(comSharePce.getCityID());
			}
		}, false, null);
	}
	@Override
	protected void initData() {
        
		getAllCityInfo();
	}
	
	protected void goToView(){
		// The stored "version_guide" value is compared with the installed version code. A match
		// means the guide was already shown for this version.
		if(comSharePce.getInt("version_guide")==Common.getVersionCode(LaunchActivity.this)){
			goToMainView();
		}else{
			goToGuideView();
			// This still runs after goToGuideView calls finish, because finish does not end the
			// current method. Saving the value means the next launch on the same version skips the
			// guide.
			comSharePce.setInt("version_guide", Common.getVersionCode(LaunchActivity.this));
		}
	}
	
	@Override
	protected void initOnclick() {

	}
	
	private void goToMainView() {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				startActivity(new Intent(LaunchActivity.this, HuoDongActivity.class));
				finish();
			}
		}, TIME_IN);
	}
	
	private void goToGuideView(){
		startActivity(new Intent(LaunchActivity.this, GuideViewActivity.class));
		finish();
	}
	
	LocationDataSelf.InterImpLocation impLocation = new LocationDataSelf.InterImpLocation() {
		
		@Override
		public void sucessLocation(BDLocation location) {
			 // The coordinates are stored as one string with longitude first, and the client is
			 // stopped after the first fix.
			 objectTools.saveData(location.getLongitude() + ","+
					 location.getLatitude(), "latLng"); 
		    locationdata.stop();	
		}
		
		@Override
		public void failLocation() {
			
		}
	};
	
	 @Override
	protected void onDestroy() {
		
		// The location client is stopped on exit, in case no fix has arrived and the success
		// callback never stopped it.
		if (locationdata.mLocationClient != null) {
			locationdata.mLocationClient.stop();
		}
		super.onDestroy();
	}
}
