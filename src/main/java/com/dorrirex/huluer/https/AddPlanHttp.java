/*
 * Posts u, con, bt and et to the addPlan endpoint as a UTF-8 form and reports the result through
 * the caller's Handler. The constructor sets the URL and method and builds the form body once.
 * InterfaceBase.perform then sends it with retries and calls parserResult, which sends a message
 * with no payload.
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

public class AddPlanHttp extends InterfaceBase {

	public AddPlanHttp(int u, String con, String bt, String et,Handler handler) {
		this.hostUrl = "http://api.sample-host.example/addPlan.php";
		this.HTTP_Method = HTTP_POST;
		this.notifyHandler = handler;
		try {
			this.entity2 = this.makeAttachedEntity(u, con, bt, et);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public Object parserResult() {
		// A 101 is sent only when the reply is a JSON object whose z reads as 1. A null body,
		// malformed JSON, a missing z or any other z value ends in 102.
		if (rawRes != null) {
			try {
				JSONObject jsonObject = new JSONObject(rawRes);
				if (jsonObject.has("z")) {
					if(jsonObject.getInt("z")==1){
						notifyHandler.obtainMessage(101,
								null).sendToTarget();
						return null;
					}	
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

	private UrlEncodedFormEntity makeAttachedEntity(int u,String con, String bt, String et) throws UnsupportedEncodingException {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("u", String.valueOf(u)));
		// String.valueOf turns a null con, bt or et into the text "null", so all four fields are
		// always sent.
		parameters.add(new BasicNameValuePair("con", String.valueOf(con)));
		parameters.add(new BasicNameValuePair("bt", String.valueOf(bt)));
		parameters.add(new BasicNameValuePair("et", String.valueOf(et)));
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parameters, "UTF-8");
		return entity;
	}
}
