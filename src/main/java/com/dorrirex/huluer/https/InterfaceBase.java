/*
 * Base for one-shot HTTP calls run as a Runnable. Subclasses set hostUrl, HTTP_Method,
 * notifyHandler and a form or multipart entity in their constructors. run calls perform, which
 * sends the request through excuteTask with retries and then calls parserResult so the subclass
 * can read rawRes and message the Handler. Each attempt creates and shuts down its own
 * DefaultHttpClient, while rawRes and httpResponseCode are state that excuteTask writes and
 * parserResult and isHttpSuccess read.
 */
package com.dorrirex.huluer.https;

import android.os.Handler;
import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public abstract class InterfaceBase implements Runnable {

	public static final int HTTP_POST = 1;
	public static final int HTTP_GET = 2;

	/**
	 * Both values are in milliseconds: 5 s to connect and 10 s to wait for data.
	 */
	protected static final int HTTP_TIME_OUT = 5000;
	protected static final int HTTP_SO_TIME_OUT = 10000;

	protected String hostUrl;

	protected int HTTP_Method;
	
	public String getHostUrl() {
		return hostUrl;
	}

	public void setHostUrl(String hostUrl) {
		this.hostUrl = hostUrl;
	}

	private int retryCount;
	private long retryWaitTime = 500;

	protected Handler notifyHandler;
	protected Thread mThread;
	protected String rawReq;
	protected String rawRes;
	public InterfaceBase() {
		this.retryCount = 2;
		this.retryWaitTime = 500l;
	}

	protected int httpResponseCode;

	public void buildParams() {
	}

	public Object parserResult() {
		return null;
	}

	protected MultipartEntity entity;
	protected UrlEncodedFormEntity entity2;
	protected String postData;

	protected boolean excuteTask() {
		HttpParams httpParams = getBaseHttpParams();
		HttpClient httpclient = new DefaultHttpClient(httpParams);
		HttpResponse response = null;

		switch (HTTP_Method) {
		case HTTP_POST:
			
			HttpPost p = new HttpPost(hostUrl);
			// A multipart entity, when set, takes precedence over the form entity. Otherwise
			// entity2 is attached even if it is null, giving an empty POST.
			if(entity!=null){
				p.setEntity(entity);	
				System.out.println(p.getParams().toString());
			}else{
				p.setEntity(entity2);
			}
			Log.i("hostUrl", hostUrl);
			try {
				response = httpclient.execute(p);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;

		case HTTP_GET:
			HttpGet p2 = new HttpGet(hostUrl);
			Log.i("hostUrl", hostUrl);
			try {
				response = httpclient.execute(p2);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		}

		// With no response, rawRes and httpResponseCode keep whatever an earlier attempt left,
		// starting from null and 0.
		if (response != null) {
			try {
				rawRes = EntityUtils.toString(response.getEntity(), "UTF-8");
				httpResponseCode = response.getStatusLine().getStatusCode();
				Log.i("requestcode", String.valueOf(httpResponseCode)); 
				Log.i("rawRes", rawRes);
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Shutting down the connection manager releases this attempt's connections; the next
		// attempt builds a fresh client.
		httpclient.getConnectionManager().shutdown();
		return isHttpSuccess();
	}

	private HttpParams getBaseHttpParams() {
		HttpParams httpParams = new BasicHttpParams();
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setHttpElementCharset(httpParams, "UTF-8");
		HttpConnectionParams.setConnectionTimeout(httpParams, HTTP_TIME_OUT);
		HttpConnectionParams.setSoTimeout(httpParams, HTTP_SO_TIME_OUT);
		return httpParams;
	}

	private boolean isHttpSuccess() {
		return (httpResponseCode == 200);
	}

	public void perform() {
		try {
			buildParams();

			int count = 0;
			// excuteTask runs before the count test, so with retryCount 2 the call is tried up to
			// three times, at count 0, 1 and 2, with two 500 ms sleeps between them.
			while (!excuteTask() && count < retryCount) {
				count++;
				Thread.sleep(retryWaitTime);
				if (isHttpSuccess()) {
					break;
				}
			}
			// parserResult runs whatever the outcome, so subclasses must handle a null rawRes or
			// one from a non-200 reply. An interrupt during a sleep skips this step, and no
			// message is sent.
			upNotify();

		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private void upNotify() {
		this.parserResult();
	}

	@Override
	public void run() {
		this.perform();
	}
}
