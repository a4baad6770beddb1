/*
 * Holds the logged-in account as static state that the screens read.
 */
package com.dorrirex.huluer;

import android.app.Application;

import com.dorrirex.huluer.entity.User;

public class HuluApplication extends Application {

	/** -101: nobody is logged in */
	public static int userid = -101;
	public static User user;
}
