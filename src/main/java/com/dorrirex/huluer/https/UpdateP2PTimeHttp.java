/*
 * Posts a user's device details to a P2P time-update endpoint and parses the returned device array
 * into P2PDevice objects. The constructor sets the inherited URL, method, handler and form body.
 * The result reaches callers only through the handler: 101 carries the list, and 102 carries null.
 * parserResult returns null on every path.
 */
package com.dorrirex.huluer.https;

import android.os.Handler;

import com.dorrirex.huluer.entity.P2PDevice;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateP2PTimeHttp extends InterfaceBase {

	public UpdateP2PTimeHttp(int uid, String ac, String did, String port, int sta, String name, int type, Handler handler) {
		hostUrl = "http://api.vendor.example/remote/updateP2PTime.php";
		HTTP_Method = HTTP_POST;
		notifyHandler = handler;
		try {
			entity2 = makeAttachedEntity(uid, ac, did, port, sta, name, type);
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

					// A z other than 1 is not reported with its value here; it ends in 102/null
					// below.
					if (z == 1) {
						JSONArray jsonArrayAr = null;
						if (jsonObj.has("ar")) {
							jsonArrayAr = new JSONArray(jsonObj.getString("ar"));
							List<P2PDevice> list = new ArrayList<P2PDevice>();
							// An empty "ar" array still counts as success and sends an empty list.
							// A non-object element throws JSONException and turns the whole reply
							// into 102/null.
							for (int i = 0; i < jsonArrayAr.length(); i++) {
								JSONObject json = jsonArrayAr.getJSONObject(i);
								P2PDevice p = new P2PDevice();
								if(json.has("did")){
									p.setDid(json.getString("did"));
								}
								if(json.has("port")){
									p.setPort(json.getString("port"));
								}
								// The reply key "status" fills the device's sta field, and absent
								// keys leave the P2PDevice defaults.
								if(json.has("status")){
									p.setSta(json.getInt("status"));
								}
								if(json.has("name")){
									p.setName(json.getString("name"));
								}
								if(json.has("type")){
									p.setType(json.getInt("type"));
								}
								list.add(p);
							}
							notifyHandler.obtainMessage(101, list).sendToTarget();
							// Success returns null as well, so callers must take the list from
							// message 101.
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

	/**
	 * port and name are left out when null. Every other field is always sent, and a null ac or did
	 * goes through String.valueOf(Object) as the text "null". For example, port=null with
	 * name="cam" sends uid, ac, did, sta, name, type.
	 */
	private UrlEncodedFormEntity makeAttachedEntity(int uid, String ac, String did, String port, int sta, String name, int type) throws UnsupportedEncodingException {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("uid", String.valueOf(uid)));
		parameters.add(new BasicNameValuePair("ac", String.valueOf(ac)));
		parameters.add(new BasicNameValuePair("did", String.valueOf(did)));
		if(port!=null){
			parameters.add(new BasicNameValuePair("port", String.valueOf(port)));
		}
		parameters.add(new BasicNameValuePair("sta", String.valueOf(sta)));
		if(name!=null){
			parameters.add(new BasicNameValuePair("name", String.valueOf(name)));
		}
		parameters.add(new BasicNameValuePair("type", String.valueOf(type)));
		return new UrlEncodedFormEntity(parameters, "UTF-8");
	}
}
