/*
 * Weather request built on InterfaceBase. The constructor sets a POST URL and a UTF-8 form body
 * holding areaid and date, and parserResult turns the raw response text in rawRes into a Forecast.
 * Results go out through the handler, not the return value: message 101 carries the Forecast, and
 * 102 signals no response, a response without f, or malformed JSON. parserResult always returns
 * null.
 */
package com.dorrirex.huluer.https;

import android.os.Handler;

import com.dorrirex.huluer.entity.Forecast;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetWeatherHttp extends InterfaceBase {

	public GetWeatherHttp(String areaId, String time, Handler handler) {
		this.hostUrl = "http://api.sample-host.example/getWeather.php";
		this.HTTP_Method = HTTP_POST;
		this.notifyHandler = handler;
		try {
			// UTF-8 is always supported in Java, so the catch below is not expected to run. If it
			// did, entity2 would stay unset.
			this.entity2 = this.makeAttachedEntity(areaId, time);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public Object parserResult() {
		if (rawRes != null) {
			try {
				JSONObject jsonObject = new JSONObject(rawRes);
				// A response without the f object falls through to the 102 message.
				if (jsonObject.has("f")) {
					JSONObject f = jsonObject.getJSONObject("f");
					Forecast forecast = new Forecast();
					forecast.setTime(f.getString("f0"));
					JSONArray jsonArray = f.getJSONArray("f1");
					List<Forecast.Forecast2> list = new ArrayList<Forecast.Forecast2>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject j = jsonArray.getJSONObject(i);
						Forecast.Forecast2 f2 = new Forecast.Forecast2();
						// getString throws when a key is missing, so a single incomplete entry
						// turns the whole result into message 102 and none of the parsed entries
						// are sent.
						f2.setFa(j.getString("fa"));
						f2.setFb(j.getString("fb"));
						f2.setFc(j.getString("fc"));
						f2.setFd(j.getString("fd"));
						list.add(f2);
					}
					forecast.setForecasts(list);
					notifyHandler.obtainMessage(101, forecast).sendToTarget();
					// Returning here keeps the 102 message below from following a successful 101.
					return null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		notifyHandler.obtainMessage(102, null).sendToTarget();
		return null;
	}

	private UrlEncodedFormEntity makeAttachedEntity(String areaId, String time) throws UnsupportedEncodingException {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("areaid", areaId));
		parameters.add(new BasicNameValuePair("date", time));
		return new UrlEncodedFormEntity(parameters, "UTF-8");
	}
}
