/*
 * Posts u, plus bt and et when they are not null, to the getPlans endpoint. It turns the reply's
 * li array into a list of Plan objects sent to the caller's Handler. The constructor builds the
 * form body, and InterfaceBase.perform posts it with retries and then calls parserResult.
 */
package com.dorrirex.huluer.https;

import android.os.Handler;

import com.dorrirex.huluer.entity.Plan;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPlansHttp extends InterfaceBase {

	public GetPlansHttp(int u, String bt, String et,Handler handler) {
		this.hostUrl = "http://api.sample-host.example/getPlans.php";
		this.HTTP_Method = HTTP_POST;
		this.notifyHandler = handler;
		try {
			this.entity2 = this.makeAttachedEntity(u, bt, et);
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
					// 101 needs both z reading as 1 and an li key; z = 0, or z = 1 without li,
					// falls through to 102. An li of [] still gives 101 with an empty list.
					if(jsonObject.getInt("z") == 1){
						if(jsonObject.has("li")){
							JSONArray jsonArray = new JSONArray(jsonObject.getString("li"));
							List<Plan> list = new ArrayList<Plan>();
							for(int i=0;i<jsonArray.length();i++){
								// getJSONObject throws if an li element is not an object, which
								// turns the whole reply into 102.
								JSONObject p = jsonArray.getJSONObject(i);
								Plan p2 = new Plan();
								if(p.has("id"))
									p2.setId(p.getInt("id"));
								if(p.has("con"))
									p2.setCon(p.getString("con"));
								if(p.has("bt"))
									p2.setBt(p.getString("bt"));
								if(p.has("et"))
									p2.setEt(p.getString("et"));
								list.add(p2);
							}
							notifyHandler.obtainMessage(101,
									list).sendToTarget();
							return null;
						}
						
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

	private UrlEncodedFormEntity makeAttachedEntity(int u,String bt, String et) throws UnsupportedEncodingException {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("u", String.valueOf(u)));
		// A null bt or et is left out of the form rather than sent.
		if(bt != null)
		parameters.add(new BasicNameValuePair("bt", String.valueOf(bt)));
		if(et != null)
		parameters.add(new BasicNameValuePair("et", String.valueOf(et)));
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parameters, "UTF-8");
		return entity;
	}
}
