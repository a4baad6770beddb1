/*
 * Posts a user id and a time string to the use-time endpoint and reports a single integer from the
 * reply. A reply with z equal to 1 and an integer "l" sends message 101 carrying l as an Integer.
 * Everything else sends 102 with null, and parserResult always returns null.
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

public class UpdateUseTimeHttp extends InterfaceBase {

	public UpdateUseTimeHttp(int u, String t, Handler handler) {
		hostUrl = "http://api.vendor.example/remote/updateUseTime.php";
		HTTP_Method = HTTP_POST;
		notifyHandler = handler;
		try {
			entity2 = makeAttachedEntity(u, t);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public Object parserResult() {
		if (rawRes != null) {
			try {
				JSONObject jsonObj = new JSONObject(rawRes);// 根节点
				if (jsonObj.has("z")) {

					int z = jsonObj.getInt("z");

					if (z == 1) {
						// A reply of z=1 without "l" counts as failure and falls through to 102.
						if (jsonObj.has("l")) {

							int l = jsonObj.getInt("l");
							notifyHandler.obtainMessage(101, l).sendToTarget();
							return null;
						}
					}
				}

			} catch (JSONException e) {
				// Parse errors are reported without printing a stack trace.
				notifyHandler.obtainMessage(102, null).sendToTarget();
				return null;
			}

		}
		notifyHandler.obtainMessage(102, null).sendToTarget();
		return null;
	}

	private UrlEncodedFormEntity makeAttachedEntity(int u, String t) throws UnsupportedEncodingException {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("u", String.valueOf(u)));
		// A null t is posted as the text "null".
		parameters.add(new BasicNameValuePair("t", String.valueOf(t)));
		return new UrlEncodedFormEntity(parameters, "UTF-8");
	}

}
