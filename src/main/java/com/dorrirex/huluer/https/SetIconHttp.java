/*
 * Uploads an icon file with a user id and phone as a multipart request, and passes the ico string
 * from the reply to notifyHandler. The constructor stores this body in the inherited entity field,
 * not entity2 as the form requests do. parserResult reads the inherited rawRes and returns null on
 * every path.
 */
package com.dorrirex.huluer.https;

import android.os.Handler;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class SetIconHttp extends InterfaceBase {

	public SetIconHttp(int userId, String phone, File icon, Handler notifyHandler) {
		this.hostUrl = "http://api.app.example/setIcon.php";
		this.HTTP_Method = HTTP_POST;
		this.notifyHandler = notifyHandler;
		try {
			entity = makeAttachedEntity(userId, phone, icon);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public Object parserResult() {
		if (rawRes != null) {
			try {
				JSONObject j = new JSONObject(rawRes);
				if (j.has("z")) {
					// The cast needs z to be parsed as an Integer; any value other than 1 sends
					// 102 with null.
					int res = (Integer) j.get("z");
					if (res == 1) {
						// z of 1 without ico falls through to message 102 with null.
						if (j.has("ico")) {
							String icon = j.getString("ico");
							notifyHandler.obtainMessage(101, icon).sendToTarget();
							return null;
						} 
					}else{
						notifyHandler.obtainMessage(102, null).sendToTarget();
						return null;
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

	private MultipartEntity makeAttachedEntity(int userId, String phone, File icon) throws UnsupportedEncodingException {
		// Browser-compatible mode with a null boundary lets the library generate one, and the
		// UTF-8 charset is used for part headers.
		MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"));
		entity.addPart("u", new StringBody(String.valueOf(userId)));
		entity.addPart("a", new StringBody(phone, Charset.forName("UTF-8")));
		entity.addPart("ico", new FileBody(icon));
		return entity;
	}
}
