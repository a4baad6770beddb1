// Stand-in for the sign-in SDK's Weibo platform name.
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
	public static final String NAME = "SinaWeibo";
}
