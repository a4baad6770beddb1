// Stand-in for the VNC renderer: connects to the given address and port and shows the server's RFB version line.
package com.dorrirex.huluer;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

public class VncCanvasActivity extends Activity {
	private TextView canvas;
	/**
	 * Opened by the worker thread and closed by onBackPressed, so it stays null until a connection
	 * is made.
	 */
	private Socket socket;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.canvas);
		canvas = (TextView) findViewById(R.id.vnc_canvas);
		// The address and port arrive as ContentValues under this extra key, with ADDRESS and PORT
		// as the keys ConnectionBean writes.
		final ContentValues values = getIntent().getParcelableExtra("android.androidVNC.CONNECTION");
		// Connecting and reading block, so they run off the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String text;
				try {
					socket = new Socket(values.getAsString("ADDRESS"), values.getAsInteger("PORT"));
					// readLine waits until the server sends a full line; a closed stream gives
					// null, which is handled below as a failure.
					String version = new BufferedReader(new InputStreamReader(socket.getInputStream(), "US-ASCII")).readLine();
					if (version == null || !version.startsWith("RFB ")) {
						text = "连接失败";
					} else {
						// the viewer answers with the version it was offered, as RFB's handshake begins
						OutputStream out = socket.getOutputStream();
						out.write((version + "\n").getBytes("US-ASCII"));
						out.flush();
						text = version;
					}
				} catch (IOException e) {
					e.printStackTrace();
					text = "连接失败";
				}
				// A final copy lets the UI runnable read the result, and the view is only touched
				// on the UI thread.
				final String shown = text;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						canvas.setText(shown);
					}
				});
			}
		}).start();
	}

	@Override
	public void onBackPressed() {
		try {
			// Closing here also makes a read still blocked on the worker thread fail with an
			// IOException.
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		setResult(RESULT_OK, new Intent());
		finish();
	}
}
