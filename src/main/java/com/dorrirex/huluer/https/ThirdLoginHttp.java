/*
 * Sends a third-party login request as a UTF-8 form POST and turns the JSON reply into a User,
 * reporting the outcome through a Handler. The constructor fills the inherited request fields
 * (URL, method, handler, body). parserResult then reads the inherited rawRes text. On success it
 * sends message 101 carrying the User. On failure it sends message 102 carrying either the
 * server's z code or null.
 */
package com.dorrirex.huluer.https;

import android.os.Handler;

import com.dorrirex.huluer.entity.User;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdLoginHttp extends InterfaceBase {

	public ThirdLoginHttp(String u, String th, String ic, String na, int ty, Handler handler) {
		hostUrl = "http://api.vendor.example/thirdLogin.php";
		HTTP_Method = HTTP_POST;
		notifyHandler = handler;
		try {
			// UTF-8 is a charset every Java runtime must support, so this catch only prints a
			// trace and leaves entity2 unassigned.
			entity2 = makeAttachedEntity(u, th, ic, na, ty);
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

					// A non-1 z is the only failure that passes a value: z=0 sends 102 with
					// Integer 0 and returns 0. Every other failure sends 102 with null.
					if (z != 1) {
						notifyHandler.obtainMessage(102, z).sendToTarget();
						return z;
					}
					else if (z == 1) {

						// When z is 1 but "u" is absent, control falls through to the final
						// 102/null report.
						if (jsonObj.has("u")) {
							User user = new User();
							JSONObject json_user = new JSONObject(jsonObj.getString("u"));
							// The keys "id" and "ac" are required. A missing one throws
							// JSONException, which the catch turns into 102/null. The later keys
							// are copied only when present.
							user.setId(json_user.getInt("id"));
							user.setAc(json_user.getString("ac"));
							if(json_user.has("co")){
								user.setCo(json_user.getString("co"));
							}
							if(json_user.has("ic"))
							{
								user.setIc(json_user.getString("ic"));
							}
							if(json_user.has("ph"))
							{
								user.setPh(json_user.getString("ph"));
							}
							if(json_user.has("na"))
							{
								user.setNa(json_user.getString("na"));
							}
							
							notifyHandler.obtainMessage(101, user).sendToTarget();
							return user;

						}

					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
				notifyHandler.obtainMessage(102, null).sendToTarget();
				return null;
			}

		}
		// Reached when rawRes is null, when "z" is missing, or when z is 1 without "u".
		notifyHandler.obtainMessage(102, null).sendToTarget();
		return null;

	}

	/**
	 * Field order is u, th, ic, na, ty, and ty is sent as its decimal text.
	 */
	private UrlEncodedFormEntity makeAttachedEntity(String u, String th, String ic, String na, int ty)
			throws UnsupportedEncodingException {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("u", u));
		parameters.add(new BasicNameValuePair("th", th));
		parameters.add(new BasicNameValuePair("ic", ic));
		parameters.add(new BasicNameValuePair("na", na));
		parameters.add(new BasicNameValuePair("ty", String.valueOf(ty)));

		return new UrlEncodedFormEntity(parameters, "UTF-8");
	}

}
