// Stand-in for the sign-in SDK's WeChat platform name.
package cn.sharesdk.wechat.friends;

public class Wechat {
	public static final String NAME = "Wechat";
}
