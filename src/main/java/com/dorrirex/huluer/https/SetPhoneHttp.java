/*
 * Posts userId as u, phone as ph and the auth argument as au in a UTF-8 form, and forwards the
 * reply's z value to notifyHandler. The constructor fills the inherited request fields, and
 * parserResult reads the inherited rawRes and returns null on every path.
 */
package com.dorrirex.huluer.https;

import android.os.Handler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SetPhoneHttp extends InterfaceBase {
	public SetPhoneHttp(int userId, String phone, String auth, Handler notifyHandler) {
		this.hostUrl = "http://api.app.example/setPhone.php";
		this.HTTP_Method = HTTP_POST;
		this.notifyHandler = notifyHandler;

		try {
			entity2 = makeAttachedEntity(userId, phone, auth);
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
					// Any z value goes out as message 101 with the Integer, so the receiver
					// decides success; 102 with null covers a null reply, a missing z or bad JSON.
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

	private UrlEncodedFormEntity makeAttachedEntity(int userId, String phone, String auth) throws UnsupportedEncodingException {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("u", String.valueOf(userId)));
		// A null phone or auth is sent as the text "null" because of String.valueOf.
		parameters.add(new BasicNameValuePair("ph", String.valueOf(phone)));
		parameters.add(new BasicNameValuePair("au", String.valueOf(auth)));
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parameters, "UTF-8");
		return entity;
	}
}
