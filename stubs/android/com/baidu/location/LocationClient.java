// Stand-in for the Baidu location SDK, which no registry serves: a device that reports a fix taken from
// system properties (galdedex.location.lng, .lat, .city, .addr, .type), by default in 无锡.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Locates the device. After start() (and after requestLocation() while started) one fix is posted
 * to the main thread for every registered listener.
 */
public class LocationClient {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = currentFix(option.needAddress);
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				l.onReceiveLocation(location);
			}
		}
	};

	/**
	 * The context is ignored in this stub, whereas Baidu's own client uses it to run its location
	 * service.
	 */
	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		handler.post(deliver);
	}

	/** Asks for one more fix; 0 when it was requested, 1 when the client is not started. */
	public int requestLocation() {
		// This stub only ever answers 0 or 1, unlike Baidu's client, which also answers 2 when no
		// listener is registered and 6 when requests come too close together.
		if (!started) {
			return 1;
		}
		handler.removeCallbacks(deliver);
		handler.post(deliver);
		return 0;
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(deliver);
	}

	/** The fix the device reports now, read from the system properties. */
	private static BDLocation currentFix(boolean needAddress) {
		int type = Integer.parseInt(System.getProperty("galdedex.location.type",
				String.valueOf(BDLocation.TypeNetWorkLocation)));
		double lng = Double.parseDouble(System.getProperty("galdedex.location.lng", "120.30"));
		double lat = Double.parseDouble(System.getProperty("galdedex.location.lat", "31.57"));
		String city = System.getProperty("galdedex.location.city", "无锡市");
		String addr = System.getProperty("galdedex.location.addr", "江苏省无锡市梁溪区中山路");
		return new BDLocation(type, lat, lng, needAddress ? city : null,
				needAddress ? addr : null);
	}
}
