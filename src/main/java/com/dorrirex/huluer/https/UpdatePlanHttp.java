/*
 * Posts a plan change (user, plan id, content and two time strings) as a UTF-8 form and reports
 * only whether the server accepted it. parserResult sends 101 with null when the reply has z equal
 * to 1. Every other case, including a null reply, a missing "z" or bad JSON, sends 102 with null.
 * The method always returns null.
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

public class UpdatePlanHttp extends InterfaceBase {

	public UpdatePlanHttp(int u, int pid, String con, String bt, String et, Handler handler) {
		hostUrl = "http://api.vendor.example/updatePlan.php";
		HTTP_Method = HTTP_POST;
		notifyHandler = handler;
		try {
			entity2 = makeAttachedEntity(u, pid, con, bt, et);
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

					// Any other z, such as 0, skips this and ends in the final 102.
					if (z == 1) {
						notifyHandler.obtainMessage(101, null).sendToTarget();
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

	/**
	 * Because each string goes through String.valueOf, a null con, bt or et is posted as the text
	 * "null".
	 */
	private UrlEncodedFormEntity makeAttachedEntity(int u, int pid, String con, String bt, String et) throws UnsupportedEncodingException {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("u", String.valueOf(u)));
		parameters.add(new BasicNameValuePair("pid", String.valueOf(pid)));
		parameters.add(new BasicNameValuePair("con", String.valueOf(con)));
		parameters.add(new BasicNameValuePair("bt", String.valueOf(bt)));
		parameters.add(new BasicNameValuePair("et", String.valueOf(et)));

		return new UrlEncodedFormEntity(parameters, "UTF-8");
	}

}
