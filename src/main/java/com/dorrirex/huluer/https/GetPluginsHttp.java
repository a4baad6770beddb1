/*
 * Posts u to the plugins endpoint and sends the returned strings as a list to the caller's
 * Handler. InterfaceBase.perform posts the form body built in the constructor and then calls
 * parserResult.
 */
package com.dorrirex.huluer.https;

import android.os.Handler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class GetPluginsHttp extends InterfaceBase {

	public GetPluginsHttp(int u, Handler handler) {
		this.hostUrl = "http://api.sample-host.example/plugins.php";
		this.HTTP_Method = HTTP_POST;
		this.notifyHandler = handler;
		try {
			this.entity2 = this.makeAttachedEntity(u);
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public Object parserResult() {
		if (rawRes != null) {
			try {
				JSONArray jsonArr = new JSONArray(rawRes);
				// An empty array and a malformed reply both end in 102. The catch has no return,
				// so it reaches the shared 102 send below.
				if (jsonArr.length() != 0) {
					List<String> plugins = new ArrayList<String>();
					for(int i = 0;i<jsonArr.length();i++){
						// getString turns numeric elements into their text, so [3,"a"] gives "3"
						// and "a".
						plugins.add(jsonArr.getString(i));
					}
					notifyHandler.obtainMessage(101,
							plugins).sendToTarget();
					return null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		notifyHandler.obtainMessage(102, null).sendToTarget();
		return null;
	}

	private UrlEncodedFormEntity makeAttachedEntity(int u)
			throws UnsupportedEncodingException {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("u", String.valueOf(u)));  
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parameters, "UTF-8");
		return entity;
	}

	
	
}
