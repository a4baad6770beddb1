// Stand-in for the phone's location service: after start() it reports one fix on the main thread, city from -Dlocation.city (default 深圳市).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {

	private BDLocationListener listener;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		this.listener = listener;
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		final BDLocation location = new BDLocation(System.getProperty("location.city", "深圳市"));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onReceiveLocation(location);
			}
		});
	}
}
