/*
 * Wraps one Baidu LocationClient shared by the app. getInstance builds it with address lookup
 * turned on, and start begins a fix or asks for another. The registered listener sorts each result
 * into success or failure and forwards it to whichever InterImpLocation was set last.
 * setimpLocation must be called before start, or the result is dropped.
 */
package cn.galdedex.common;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 本地定位 (百度定位): one shared client; the screen that starts it receives the fix through
 * {@link InterImpLocation} on the main thread and stops it after the first fix.
 *
 */
public class LocationDataSelf {

	private static LocationDataSelf instance;

	/** 定位客户端 */
	public LocationClient mLocationClient;

	private final Context context;

	private InterImpLocation impLocation;

	/** 定位结果回调 */
	public interface InterImpLocation {

		/** 定位成功 */
		void sucessLocation(BDLocation location);

		/** 定位失败 */
		void failLocation();
	}

	private LocationDataSelf(Context context) {
		this.context = context;
		mLocationClient = new LocationClient(context);
		LocationClientOption option = new LocationClientOption();
		// Results use Baidu's bd09ll latitude/longitude system.
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		// A scan span of 0 asks for a single fix per start rather than for periodic updates.
		option.setScanSpan(0);
		mLocationClient.setLocOption(option);
		// locationListener is a field whose initialiser runs before this constructor body, so it
		// is already non-null here even though it is declared below.
		mLocationClient.registerLocationListener(locationListener);
	}

	/** 单例, bound to the application context */
	public static synchronized LocationDataSelf getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (app == null) {
			app = context;
		}
		// Rebuilding for a different context first stops the old client, so that it no longer
		// delivers fixes. The new instance starts with no callback.
		if (instance == null || instance.context != app) {
			if (instance != null) {
				instance.stop();
			}
			instance = new LocationDataSelf(app);
		}
		return instance;
	}

	/** 设置定位回调; replaces the previous one */
	public void setimpLocation(InterImpLocation impLocation) {
		this.impLocation = impLocation;
	}

	/** 开始定位; while already started, asks for a new fix */
	public void start() {
		if (mLocationClient.isStarted()) {
			mLocationClient.requestLocation();
		} else {
			mLocationClient.start();
		}
	}

	/** 停止定位 */
	public void stop() {
		mLocationClient.stop();
	}

	private final BDLocationListener locationListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// The field is read once, so a concurrent setimpLocation cannot make it null between
			// the check and the call.
			InterImpLocation callback = impLocation;
			if (callback == null) {
				return;
			}
			if (location != null && isSuccess(location.getLocType())) {
				callback.sucessLocation(location);
			} else {
				callback.failLocation();
			}
		}
	};

	/** GPS, network, offline and cached fixes count as success */
	private static boolean isSuccess(int locType) {
		// Every other location type goes to failLocation.
		return locType == BDLocation.TypeGpsLocation
				|| locType == BDLocation.TypeNetWorkLocation
				|| locType == BDLocation.TypeOffLineLocation
				|| locType == BDLocation.TypeCacheLocation;
	}
}
