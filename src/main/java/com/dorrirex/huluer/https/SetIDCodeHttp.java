/*
 * Posts code as co, phone as a and, unless userId is -101, userId as u in a UTF-8 form, then
 * reports the result to notifyHandler. The constructor fills the inherited request fields, and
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

public class SetIDCodeHttp extends InterfaceBase {
	public SetIDCodeHttp(int userId, String code, String phone, Handler notifyHandler) {
		this.hostUrl = "http://api.app.example/setIDCode.php";
		this.HTTP_Method = HTTP_POST;
		this.notifyHandler = notifyHandler;

		try {
			entity2 = makeAttachedEntity(userId, code, phone);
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
					// The cast needs z to be parsed as an Integer; a quoted value throws
					// ClassCastException, which the JSONException handler does not catch.
					int res = (Integer) j.get("z");
					// Only z of 1 gives message 101 with 1; any other z falls through to 102 with
					// null, so the other value is not passed on.
					if (res == 1) {
						notifyHandler.obtainMessage(101, res).sendToTarget();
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

	private UrlEncodedFormEntity makeAttachedEntity(int userId, String code, String phone) throws UnsupportedEncodingException {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		// -101 marks a missing user id
		if (userId != -101)
			parameters.add(new BasicNameValuePair("u", String.valueOf(userId)));
		// A null code or phone is sent as the text "null" because of String.valueOf.
		parameters.add(new BasicNameValuePair("co", String.valueOf(code)));
		parameters.add(new BasicNameValuePair("a", String.valueOf(phone)));
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parameters, "UTF-8");
		return entity;
	}
}
