/*
 * Posts account a and the password passed through MD5Util.getMD5String as p in a UTF-8 form, and
 * reports the reply's z value to notifyHandler. The constructor fills the inherited request
 * fields, and parserResult reads the inherited rawRes and returns null on every path.
 */
package com.dorrirex.huluer.https;

import android.os.Handler;

import com.dorrirex.huluer.entity.User;
import com.dorrirex.huluer.tools.MD5Util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterHttp extends InterfaceBase {

	public RegisterHttp(String account, String password, Handler notifyHandler) {
		this.hostUrl = "http://api.app.example/regist.php";
		this.HTTP_Method = HTTP_POST;
		this.notifyHandler = notifyHandler;

		try {
			entity2 = makeAttachedEntity(account, MD5Util.getMD5String(password));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public Object parserResult() {
		if (rawRes != null) {
			try {
				JSONObject j = new JSONObject(rawRes);
				// A reply without z, like a null reply or a JSONException, ends in message 102
				// with null.
				if (j.has("z")) {
					int res = j.getInt("z");
					// z of 1 sends message 101 with a new User holding only the top-level id if
					// present; any other z, say 0, sends 102 with the Integer 0.
					if (res == 1) {
						User user = new User();
						if (j.has("id"))
							user.setId(j.getInt("id"));
						notifyHandler.obtainMessage(101, user).sendToTarget();
						return null;
					} else {
						notifyHandler.obtainMessage(102, res).sendToTarget();
						return null;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				notifyHandler.obtainMessage(102, null).sendToTarget();
				return null;
			}
		}
		notifyHandler.obtainMessage(102, null).sendToTarget();
		return null;
	}

	private UrlEncodedFormEntity makeAttachedEntity(String account, String password)
			throws UnsupportedEncodingException {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("a", account));
		parameters.add(new BasicNameValuePair("p", password));
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parameters, "UTF-8");
		return entity;
	}
}
