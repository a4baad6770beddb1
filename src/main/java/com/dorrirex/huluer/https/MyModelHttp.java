/*
 * Posts a user id as u and converts the reply's JSON array into a list of Model objects, each with
 * optional lists of string ids and of Model.Model2 entries. The constructor fills the inherited
 * request fields, and parserResult reads the inherited rawRes and returns null on every path. A
 * non-empty array yields message 101 with the list; a null reply, an empty array or any
 * JSONException yields 102 with null.
 */
package com.dorrirex.huluer.https;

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

public class MyModelHttp extends InterfaceBase {

	public MyModelHttp(int userId, Handler notifyHandler) {
		this.hostUrl = "http://api.app.example/myModels.php";
		this.HTTP_Method = HTTP_POST;
		this.notifyHandler = notifyHandler;
		try {
			entity2 = makeAttachedEntity(userId);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public Object parserResult() {
		if (rawRes != null) {
			try {
				JSONArray ja = new JSONArray(rawRes);
				// An empty array skips the list and falls through to message 102 with null, so an
				// empty result arrives the same way as an unparsable one.
				if (ja.length() != 0) {
					List<Model> models = new ArrayList<Model>();
					// Each field is copied only when its key is present; an absent key leaves that
					// setter uncalled, while a present id, ty or va must be numeric or getInt
					// throws.
					for (int i = 0; i < ja.length(); i++) {
						Model model = new Model();
						JSONObject jitem = ja.getJSONObject(i);
						if (jitem.has("id"))
							model.setId(jitem.getInt("id"));
						if (jitem.has("cpn"))
							model.setCpn(jitem.getString("cpn"));
						if (jitem.has("img"))
							model.setImg(jitem.getString("img"));
						if (jitem.has("mo"))
							model.setMo(jitem.getString("mo"));
						if (jitem.has("mon"))
							model.setMon(jitem.getString("mon"));
						if (jitem.has("tm"))
							model.setTm(jitem.getString("tm"));
						if (jitem.has("ty"))
							model.setTy(jitem.getInt("ty"));
						if (jitem.has("va"))
							model.setVa(jitem.getInt("va"));
						if (jitem.has("d1"))
							model.setD1(jitem.getString("d1"));
						if (jitem.has("d2"))
							model.setD2(jitem.getString("d2"));

						if (jitem.has("pls")) {
							// The value is read with getString and parsed again, so pls may be a
							// nested array or a string holding array JSON; each element is kept as
							// a string.
							JSONArray pjs = new JSONArray(jitem.getString("pls"));
							List<String> pids = new ArrayList<String>();
							for (int j = 0; j < pjs.length(); j++) {
								pids.add(pjs.getString(j));
							}
							model.setPids(pids);
						}
						if (jitem.has("dids")) {
							JSONArray pjs = new JSONArray(jitem.getString("dids"));
							List<Model.Model2> m2s = new ArrayList<Model.Model2>();
							for (int j = 0; j < pjs.length(); j++) {
								Model.Model2 m2 = new Model.Model2();
								// Each dids element must be an object, otherwise getJSONObject
								// throws and the whole list is dropped for message 102 with null.
								JSONObject jo = pjs.getJSONObject(j);
								if (jo.has("did"))
									m2.setDid(jo.getString("did"));
								if (jo.has("na"))
									m2.setName(jo.getString("na"));
								m2s.add(m2);
							}
							model.setDids(m2s);
						}
						models.add(model);
					}
					notifyHandler.obtainMessage(101, models).sendToTarget();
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

	private UrlEncodedFormEntity makeAttachedEntity(int userId) throws UnsupportedEncodingException {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("u", String.valueOf(userId)));
		// No charset is passed, so the library's default form charset applies; the value is only
		// the digits of userId.
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parameters);
		return entity;
	}
}
