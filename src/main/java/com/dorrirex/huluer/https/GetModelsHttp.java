/*
 * Posts to the getModels endpoint, sending It as the only form field when it is given, and
 * converts the JSON array reply into a list of Model objects for the caller's Handler. The
 * constructor builds the body. InterfaceBase.perform posts it with retries and then calls
 * parserResult.
 */
package com.dorrirex.huluer.https;

import android.annotation.SuppressLint;
import android.os.Handler;

import com.dorrirex.huluer.entity.Model;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class GetModelsHttp extends InterfaceBase {

	public GetModelsHttp(String It,Handler handler) {
		this.hostUrl = "http://api.sample-host.example/getModels.php";
		this.HTTP_Method = HTTP_POST;
		this.notifyHandler = handler;
		// With a null It no form entity is built, so entity2 stays null and the POST goes out
		// without a body.
		if(It != null){
			try {
				this.entity2 = this.makeAttachedEntity(It);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}		
	}

	@Override
	public Object parserResult() {
		if (rawRes != null) {
			try {
				JSONArray jsonArr = new JSONArray(rawRes);
				// An empty array falls through to 102, while a non-empty one sends 101 with the
				// list.
				if (jsonArr.length() != 0) {
					List<Model> lsm = new ArrayList<Model>();
					for (int i = 0; i < jsonArr.length(); i++) {
						Model c = new Model();
						JSONObject mja = jsonArr.getJSONObject(i);

						// Each field is copied only if its key is present, so absent keys leave
						// the Model's defaults in place.
						if (mja.has("id")) 
							c.setId(mja.getInt("id"));
						if (mja.has("cpn"))
							c.setCpn(mja.getString("cpn"));
						if (mja.has("img"))
							c.setImg(mja.getString("img"));
						if (mja.has("mo"))
							c.setMo(mja.getString("mo"));
						if (mja.has("mon"))
							c.setMon(mja.getString("mon")); 
						if (mja.has("tm"))
							c.setTm(mja.getString("tm"));
						if (mja.has("ty"))
							c.setTy(mja.getInt("ty"));
						if (mja.has("va"))
							c.setVa(mja.getInt("va"));
						if (mja.has("d1"))
							c.setD1(mja.getString("d1"));
						if (mja.has("d2"))
							c.setD2(mja.getString("d2"));
						if (mja.has("pls")) {
							// Reading pls with getString and parsing it again accepts either a
							// nested array or a string holding array text. Each element becomes
							// one plugin id string.
							JSONArray js = new JSONArray(mja.getString("pls"));
							List<String> pls = new ArrayList<String>();
							for(int m =0;m<js.length();m++){
								pls.add(js.getString(m));
							}
							c.setPids(pls);
						}
						lsm.add(c);
					}
					notifyHandler.obtainMessage(101,
							lsm).sendToTarget();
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

	private UrlEncodedFormEntity makeAttachedEntity(String It)
			throws UnsupportedEncodingException {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("It", It));
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parameters, "UTF-8");
		return entity;
	}
}
