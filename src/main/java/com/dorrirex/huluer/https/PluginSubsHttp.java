/*
 * Posts an optional query as It and turns the reply's JSON array into a list of PluginSub objects
 * for notifyHandler. The constructor fills the inherited request fields, and parserResult reads
 * the inherited rawRes and returns null on every path, reporting only through messages: 101 with
 * the list for a non-empty array, 102 with null otherwise.
 */
package com.dorrirex.huluer.https;

import android.os.Handler;

import com.dorrirex.huluer.entity.PluginSub;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginSubsHttp extends InterfaceBase {

	public PluginSubsHttp(String query, Handler notifyHandler) {
		this.hostUrl = "http://api.app.example/synPluginSubs.php";
		this.HTTP_Method = HTTP_POST;
		this.notifyHandler = notifyHandler;
		// A null query skips building the form, so this constructor leaves entity2 as it found it.
		if (query != null)
			try {
				entity2 = makeAttachedEntity(query);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
	}

	@Override
	public Object parserResult() {
		if (rawRes != null) {
			try {
				JSONArray ja = new JSONArray(rawRes);
				// An empty array falls through to message 102 with null, the same as a null reply
				// or bad JSON.
				if (ja.length() != 0) {
					List<PluginSub> plugins = new ArrayList<PluginSub>();
					for (int i = 0; i < ja.length(); i++) {
						JSONObject j = ja.getJSONObject(i);
						PluginSub pluginSub = new PluginSub();
						// Keys are optional per item; a present id, ty or va must be numeric or
						// getInt throws, and the whole list is dropped for message 102.
						if (j.has("id"))
							pluginSub.setId(j.getInt("id"));
						if (j.has("ty"))
							pluginSub.setTy(j.getInt("ty"));
						if (j.has("ke"))
							pluginSub.setKe(j.getString("ke"));
						if (j.has("ti"))
							pluginSub.setTi(j.getString("ti"));
						if (j.has("un"))
							pluginSub.setUn(j.getString("un"));
						if (j.has("la"))
							pluginSub.setLa(j.getString("la"));
						if (j.has("tm"))
							pluginSub.setTm(j.getString("tm"));
						if (j.has("va"))
							pluginSub.setVa(j.getInt("va"));
						plugins.add(pluginSub);
					}
					notifyHandler.obtainMessage(101, plugins).sendToTarget();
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

	private UrlEncodedFormEntity makeAttachedEntity(String query) throws UnsupportedEncodingException {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		// Uses the same It key as the Plugin request, with the library's default form charset
		// since none is passed.
		parameters.add(new BasicNameValuePair("It", query));
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parameters);
		return entity;
	}
}
