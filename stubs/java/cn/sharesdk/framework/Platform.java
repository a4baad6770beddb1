// Stand-in for a sign-in platform: authorize() succeeds at once on the calling (main) thread.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
	private final PlatformDb db;
	private PlatformActionListener listener;

	Platform(String name) {
		this.db = new PlatformDb(name);
	}

	public void setPlatformActionListener(PlatformActionListener l) {
		listener = l;
	}

	public void authorize() {
		if (listener != null) {
			// 1: the authorizing action
			listener.onComplete(this, 1, new HashMap<String, Object>());
		}
	}

	public PlatformDb getDb() {
		return db;
	}
}
