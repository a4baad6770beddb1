/*
 * Posts u, pids, an optional did and mid to the addPlugin endpoint and passes the reply's z code
 * to the caller's Handler. The constructor builds the UTF-8 form body once. InterfaceBase.perform
 * sends it with retries and then calls parserResult.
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

public class AddPluginHttp extends InterfaceBase {

	public AddPluginHttp(int u,String pids, String did, int mid, Handler handler) {
		this.hostUrl = "http://api.sample-host.example/addPlugin.php";
		this.HTTP_Method = HTTP_POST;
		this.notifyHandler = handler;
		try {
			this.entity2 = this.makeAttachedEntity(u,pids, did, mid);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public Object parserResult() {
		if (rawRes != null) {
			try {
				JSONObject jsonObject = new JSONObject(rawRes);
				// Any z value is passed on as the 101 payload, boxed as an Integer, so the Handler
				// must judge success from it. Only a missing z, a null body or unparseable JSON
				// gives 102.
				if (jsonObject.has("z")) {
					int z = jsonObject.getInt("z");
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

	private UrlEncodedFormEntity makeAttachedEntity(int u,String pids, String did, int mid)
			throws UnsupportedEncodingException {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("u", String.valueOf(u)));
		parameters.add(new BasicNameValuePair("pids", String.valueOf(pids)));
		// did is left out of the form when null, whereas a null pids is sent as the text "null".
		if(did!=null){
			parameters.add(new BasicNameValuePair("did", String.valueOf(did)));
		}
		parameters.add(new BasicNameValuePair("mid", String.valueOf(mid)));
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parameters, "UTF-8");
		return entity;
	}
}
