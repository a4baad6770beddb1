/*
 * Posts with no form body to the ipaddr endpoint and passes the returned JSON array of strings to
 * the caller's Handler as a list. No entity is built, so entity2 stays null. An empty array, a
 * non-array reply or a null body all send 102.
 */
package com.dorrirex.huluer.https;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class GetUrlHttp extends InterfaceBase {

	
	public GetUrlHttp(Handler handler) {
		this.hostUrl = "http://api.sample-host.example/ipaddr.php";
		this.HTTP_Method = HTTP_POST;
		this.notifyHandler = handler;
	}
	@Override
	public Object parserResult() {
		if(rawRes != null){
			try {
				JSONArray jsonArray = new JSONArray(rawRes);
				if(jsonArray.length() != 0){
					List<String> urls = new ArrayList<String>();
					for(int i = 0;i < jsonArray.length();i++){
						String ip = jsonArray.getString(i);
						urls.add(ip);
					}
					notifyHandler.obtainMessage(101, urls).sendToTarget();
					return null;
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		notifyHandler.obtainMessage(102,null).sendToTarget();
		return null;
	}

}
