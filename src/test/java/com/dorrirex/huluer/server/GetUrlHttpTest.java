package com.dorrirex.huluer.server;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dorrirex.huluer.TestBase;
import com.dorrirex.huluer.https.GetUrlHttp;

/** GetUrlHttp, which no screen calls, as a public call against the backend stand-in. */
public class GetUrlHttpTest extends TestBase {

	private int what;
	private Object obj;

	@Test
	public void relayAddressesArriveAsList() throws Exception {
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				what = msg.what;
				obj = msg.obj;
			}
		};
		new Thread(new GetUrlHttp(handler)).start();
		for (int i = 0; i < 50 && what == 0; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(101, what);
		assertEquals(Arrays.asList("api.vendor.example:8000", "api.service.example:8000"), obj);
	}
}
