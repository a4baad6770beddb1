// Stand-in for a sign-in platform's account data, derived from the platform name.
package cn.sharesdk.framework;

public class PlatformDb {
	private final String name;

	PlatformDb(String name) {
		this.name = name;
	}

	public String getUserId() {
		return name.toLowerCase() + "_uid";
	}

	public String getToken() {
		return name.toLowerCase() + "_token";
	}

	public String getUserIcon() {
		return "";
	}

	public String getUserName() {
		return name + "用户";
	}
}
