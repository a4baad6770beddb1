// Stand-in for a sign-in platform's account data: read from the "sharesdk" preferences
// (keys <platform>_id, _token, _icon, _name), else derived from the platform name.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

public class PlatformDb {
	private final SharedPreferences sp;
	private final String name;

	PlatformDb(Context context, String name) {
		this.sp = context.getSharedPreferences("sharesdk", Context.MODE_PRIVATE);
		this.name = name;
	}

	private String get(String key, String def) {
		return sp.getString(name + "_" + key, def);
	}

	public String getUserId() {
		return get("id", name.toLowerCase() + "_uid");
	}

	public String getToken() {
		return get("token", name.toLowerCase() + "_token");
	}

	public String getUserIcon() {
		return get("icon", "");
	}

	public String getUserName() {
		return get("name", name + "用户");
	}
}
