// Stand-in for the third-party sign-in SDK: hands out sign-in platforms by name.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	private static Context context;

	public static void initSDK(Context c) {
		context = c.getApplicationContext();
	}

	public static Platform getPlatform(String name) {
		return new Platform(context, name);
	}
}
