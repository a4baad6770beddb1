package com.dorrirex.huluer.server;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import android.os.Message;

import com.dorrirex.huluer.TestBase;
import com.dorrirex.huluer.https.GetUrlHttp;

/** GetUrlHttp, which no screen calls, as a public call against the backend stand-in. */
public class GetUrlHttpTest extends TestBase {

	@Test
	public void relayAddressesArriveAsList() throws Exception {
		Message m = send(GetUrlHttp::new);
		assertEquals(101, m.what);
		assertEquals(Arrays.asList("api.vendor.example:8000", "api.service.example:8000"), m.obj);
	}
}
