// Stand-in for the phone's location service: after start() it reports one fix on the main thread unless stopped first, city from -Dlocation.city (default 深圳市).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {

	private BDLocationListener listener;
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		this.listener = listener;
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		if (this.listener == listener)
			this.listener = null;
	}

	public void setLocOption(LocationClientOption option) {
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		started = true;
		final BDLocation location = new BDLocation(System.getProperty("location.city", "深圳市"));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (started && listener != null)
					listener.onReceiveLocation(location);
			}
		});
	}

	public void stop() {
		started = false;
	}
}
