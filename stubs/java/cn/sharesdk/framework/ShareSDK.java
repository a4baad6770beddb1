// Stand-in for the third-party sign-in SDK: hands out sign-in platforms by name.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static void initSDK(Context c) {
	}

	public static Platform getPlatform(String name) {
		return new Platform(name);
	}
}
