/*
 * Posts an optional query as It and turns the reply's JSON array into a list of Plugin objects for
 * notifyHandler. The constructor fills the inherited request fields, and parserResult reads the
 * inherited rawRes and returns null on every path, reporting only through messages: 101 with the
 * list for a non-empty array, 102 with null otherwise.
 */
package com.dorrirex.huluer.https;

import android.os.Handler;

import com.dorrirex.huluer.entity.Plugin;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginNameHttp extends InterfaceBase {

	public PluginNameHttp(String query, Handler notifyHandler) {
		this.hostUrl = "http://api.app.example/synPluginName.php";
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
				// An empty array falls through to message 102 with null, as does a reply that is
				// not a JSON array.
				if (ja.length() != 0) {
					List<Plugin> plugins = new ArrayList<Plugin>();
					for (int i = 0; i < ja.length(); i++) {
						JSONObject j = ja.getJSONObject(i);
						Plugin plugin = new Plugin();
						// Keys are optional per item; a present id or va must be numeric or getInt
						// throws, and the whole list is dropped for message 102.
						if (j.has("id"))
							plugin.setId(j.getInt("id"));
						if (j.has("na"))
							plugin.setNa(j.getString("na"));
						if (j.has("ic"))
							plugin.setIc(j.getString("ic"));
						if (j.has("des"))
							plugin.setDes(j.getString("des"));
						if (j.has("murl"))
							plugin.setMurl(j.getString("murl"));
						if (j.has("durl"))
							plugin.setDurl(j.getString("durl"));
						if (j.has("tm"))
							plugin.setTm(j.getString("tm"));
						if (j.has("va"))
							plugin.setVa(j.getInt("va"));
						if (j.has("img"))
							plugin.setImg(j.getString("img"));
						plugins.add(plugin);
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

	/**
	 * No charset is passed, so the library's default form charset applies to the query text.
	 */
	private UrlEncodedFormEntity makeAttachedEntity(String query) throws UnsupportedEncodingException {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("It", query));
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parameters);
		return entity;
	}
}
