/*
 * Posts u, plus md and ut when they are not null, to the getMeasure endpoint and turns the JSON
 * array reply into a list of Measure objects. Each Measure carries MeasurePlugin entries, and
 * object-valued entries carry MeasurePluginSub values. The constructor builds the form body, and
 * InterfaceBase.perform posts it with retries. It then calls parserResult, which delivers the list
 * through the caller's Handler.
 */
package com.dorrirex.huluer.https;

import android.os.Handler;

import com.dorrirex.huluer.entity.Measure;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMeasureHttp extends InterfaceBase {

	public GetMeasureHttp(int u, String md,String ut, Handler handler) {
		this.hostUrl = "http://api.sample-host.example/getMeasure.php";
		this.HTTP_Method = HTTP_POST;
		this.notifyHandler = handler;
		try {
			this.entity2 = this.makeAttachedEntity(u,md, ut);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public Object parserResult() {
		if (rawRes != null) {
			try {
				JSONArray jsonArr = new JSONArray(rawRes);
				// An empty array still counts as a result here: it sends 101 with a null payload
				// rather than 102, so the Handler must accept null on 101.
				if (jsonArr.length() != 0) {
					List<Measure> lsm = new ArrayList<Measure>();
					for (int i = 0; i < jsonArr.length(); i++) {
						Measure c = new Measure();
						JSONObject mja = jsonArr.getJSONObject(i);
						List<Measure.MeasurePlugin> plugins = new ArrayList<Measure.MeasurePlugin>();
						if (mja.has("id")) 
							c.setId(mja.getInt("id"));
						if (mja.has("mt"))
							c.setMt(mja.getString("mt"));
						if (mja.has("ut"))
							c.setUt(mja.getString("ut"));
						// every key other than id, mt and ut is a plugin entry
						Iterator<String> it = mja.keys();
						// Example: {"id":5,"mt":"a","ut":"b","bp":{"sys":120}} yields one
						// MeasurePlugin with key bp, id 5 and time a, holding one sub-entry sys =
						// "120".
						while(it.hasNext()){
							Measure.MeasurePlugin mp = new Measure.MeasurePlugin();
							String cname = it.next();
							if(cname.equals("id")||cname.equals("mt")||cname.equals("ut"))
								continue;
							mp.setKey(cname);
							// getInt and getString throw when the record lacks id or mt. A record
							// with plugin keys but no id or mt therefore fails the whole parse
							// with 102.
							mp.setId(mja.getInt("id"));
							mp.setTime(mja.getString("mt"));
							Object data = mja.get(cname);
							// A plugin whose value is not a JSON object, such as a plain number,
							// is kept but gets no sub-list.
							if(data instanceof JSONObject){
								JSONObject obj = (JSONObject)data;
								List<Measure.MeasurePluginSub> subplugins = new ArrayList<Measure.MeasurePluginSub>();
								Iterator<String> it2 = obj.keys();
								while(it2.hasNext()){
									Measure.MeasurePluginSub mps = new Measure.MeasurePluginSub();
									String key = it2.next();
									if(obj.get(key) != null){
										mps.setKey(key);
										if(obj.get(key)!=null)
											mps.setNum(obj.get(key).toString());
									}
									
									subplugins.add(mps);
								}
								mp.setList(subplugins);
							}
							plugins.add(mp);
						}
						c.setList(plugins);
						lsm.add(c);
					}
					notifyHandler.obtainMessage(101,
							lsm).sendToTarget();
				}else{
					notifyHandler.obtainMessage(101,
							null).sendToTarget();
				}
			
			} catch (JSONException e) {
				e.printStackTrace();
				notifyHandler.obtainMessage(102, null)
						.sendToTarget();
			}
		} else {
			notifyHandler.obtainMessage(102, null)
					.sendToTarget();
		}
		return null;
	}

	private UrlEncodedFormEntity makeAttachedEntity(int u, String md, String ut)
			throws UnsupportedEncodingException {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("u", String.valueOf(u)));
		if(md != null)
		parameters.add(new BasicNameValuePair("md", String.valueOf(md)));
		if(ut!=null)
			parameters.add(new BasicNameValuePair("ut", String.valueOf(ut))); 
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parameters, "UTF-8");
		return entity;

	}
}
