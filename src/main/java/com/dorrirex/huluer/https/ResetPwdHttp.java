/*
 * Posts the new password passed through MD5Util.getMD5String as pwd, the phone as ph and the auth
 * argument as au in a UTF-8 form, then forwards the reply's z value to notifyHandler. The
 * constructor fills the inherited request fields, and parserResult reads the inherited rawRes and
 * returns null on every path.
 */
package com.dorrirex.huluer.https;

import android.os.Handler;

import com.dorrirex.huluer.tools.MD5Util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ResetPwdHttp extends InterfaceBase {

	public ResetPwdHttp(String phone, String auth, String pwd, Handler notifyHandler) {
		this.hostUrl = "http://api.app.example/resetPWD.php";
		this.HTTP_Method = HTTP_POST;
		this.notifyHandler = notifyHandler;

		try {
			entity2 = makeAttachedEntity(phone, auth, MD5Util.getMD5String(pwd));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public Object parserResult() {
		if (rawRes != null) {
			try {
				JSONObject j = new JSONObject(rawRes);
				if (j.has("z")) {
					int res = j.getInt("z");
					// Every z value, 1 or not, goes out as message 101 with the Integer, so the
					// receiver must inspect it; 102 with null only means no reply, no z or
					// unparsable JSON.
					notifyHandler.obtainMessage(101, res).sendToTarget();
					return null;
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

	private UrlEncodedFormEntity makeAttachedEntity(String phone, String auth, String pwd)
			throws UnsupportedEncodingException {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		// String.valueOf turns a null argument into the text "null" rather than failing.
		parameters.add(new BasicNameValuePair("pwd", String.valueOf(pwd)));
		parameters.add(new BasicNameValuePair("ph", String.valueOf(phone)));
		parameters.add(new BasicNameValuePair("au", String.valueOf(auth)));
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parameters, "UTF-8");
		return entity;
	}
}
