/*
 * Posts d and mid to the findDevice endpoint and hands the reply's z code to the caller's Handler.
 * The form body is built in the constructor and sent by InterfaceBase.perform, which calls
 * parserResult once the attempts are done.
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

public class FindDeviceHttp extends InterfaceBase {

	public FindDeviceHttp(String d, int mid, Handler handler) {
		this.hostUrl = "http://api.sample-host.example/findDevice.php";
		this.HTTP_Method = HTTP_POST;
		this.notifyHandler = handler;
		try {
			this.entity2 = this.makeAttachedEntity(d, mid);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public Object parserResult() {
		if (rawRes != null) {
			try {
				JSONObject jsonObject = new JSONObject(rawRes);
				if (jsonObject.has("z")) {
					// The cast needs z to have been parsed as an Integer. A quoted number, or a
					// value parsed as Long or Double, throws ClassCastException, which the
					// JSONException handler below does not catch.
					int z = (Integer) jsonObject.get("z");
					notifyHandler.obtainMessage(101,
							z).sendToTarget();
					return null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				notifyHandler.obtainMessage(102, null)
						.sendToTarget();
				return null;
			}
		}
		notifyHandler.obtainMessage(102, null).sendToTarget();
		return null;
	}

	private UrlEncodedFormEntity makeAttachedEntity(String d, int mid)
			throws UnsupportedEncodingException {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("d", String.valueOf(d)));
		parameters.add(new BasicNameValuePair("mid", String.valueOf(mid)));
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parameters, "UTF-8");
		return entity;
	}

}
