package com.dorrirex.huluer.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrirex.huluer.ConnectionBean;
import com.dorrirex.huluer.HuluApplication;
import com.dorrirex.huluer.MostRecentBean;
import com.dorrirex.huluer.R;
import com.dorrirex.huluer.Utils;
import com.dorrirex.huluer.VncCanvasActivity;
import com.dorrirex.huluer.VncDatabase;
import com.dorrirex.huluer.adapter.HorizontalListViewAdapter;
import com.dorrirex.huluer.adapter.HorizontalListViewAdapter2;
import com.dorrirex.huluer.entity.P2PDevice;
import com.dorrirex.huluer.https.UpdateP2PTimeHttp;
import com.dorrirex.huluer.https.UpdateUseTimeHttp;
import com.dorrirex.huluer.view.HorizontalListView;
import com.brimenex.p2p.P2PClient;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("ClickableViewAccessibility")
public class RemoteActivity extends Activity implements View.OnClickListener,
		P2PClient.P2PClientCallBack {
	/**
	 * Connection settings handed to the viewer; vnc() overwrites its address, port and colour
	 * model before use.
	 */
	private ConnectionBean selected;
	private VncDatabase database;
	private HorizontalListView bottomlv, centerlv;
	private HorizontalListViewAdapter bottomadapter;
	private HorizontalListViewAdapter2 centeradapter;
	private TextView center_text,resttime;
	private RelativeLayout back, setting, center_rl;
	private Button start;
	private ImageView left_img, right_img, center_img;
	private GestureDetector gestureDetector;
	private Handler p2pMsgHandler = null;
	private P2PClient p2pClient = new P2PClient(this);
	private int p2pResult = 0;
	/**
	 * Local port returned by createTcpProxy; 0 means no proxy was made, and then no socket is
	 * opened.
	 */
	private int listen_port;
	/**
	 * onlist backs centeradapter and outlist backs bottomadapter; handler clears and refills these
	 * same objects, so the adapters never need a new list.
	 */
	private List<P2PDevice> onlist = new ArrayList<P2PDevice>();
	private List<P2PDevice> outlist = new ArrayList<P2PDevice>();
	/**
	 * p2psocket reaches the local P2P proxy; remotesocket is the viewer's connection accepted on
	 * port 43215.
	 */
	private Socket p2psocket;
	private Socket remotesocket;

	/**
	 * Device the start button connects to; it stays null until a poll or a fling picks one, and
	 * start does nothing while it is null.
	 */
	private P2PDevice p2pDevice = null;
	private String namestr;
	private SharedPreferences sp;
	private SharedPreferences user_sp;
	private Context context;
	private String u_name, u_pwd, wifi_mac;
	private ServerSocket serverSocket;
	private TelephonyManager manager;

	static {
		// Runs once when the class is initialised, so the native library is loaded before any
		// instance builds its P2PClient or calls P2PClient.init.
		System.loadLibrary("p2pJni");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.remote);
		init();
		database = new VncDatabase(this);
		manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		sp = getSharedPreferences("remote", Context.MODE_PRIVATE);
		namestr = sp.getString("name", null);
		WifiManager wifimanager = (WifiManager) getSystemService(WIFI_SERVICE);
		WifiInfo wifi = wifimanager.getConnectionInfo();
		// Colons are removed, so "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff"; this string is part
		// of the P2P client id u_name___mac.
		String[] macParts = wifi.getMacAddress().split("\\:");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < macParts.length; ++i) {
			sb.append(macParts[i]);
		}
		wifi_mac = sb.toString();
		user_sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// u_name and u_pwd stay null unless both are stored. pwd holds the password's lower-case MD5,
		// which the relay reads.
		if (user_sp.getString("name", null) == null
				|| user_sp.getString("pwd", null) == null) {
		} else {
			u_name = user_sp.getString("name", null);
			u_pwd = user_sp.getString("pwd", null);
			System.out.println(u_name+"___"+wifi_mac);
		}
		// The reply reaches handler2, which shows the remaining time as HH:MM.
		new Thread(new UpdateUseTimeHttp(HuluApplication.userid, "0", handler2)).start();
		timer = new Timer();
		// Delay 0 and period 10000 ms: the first poll runs at once, then one runs every 10 s until
		// onDestroy or the back button cancels the timer.
		timer.schedule(timerTask, 0, 10000);
	}

	private void init() {
		// Must run before p2pClient.connect.
		P2PClient.init();
		context = this;
		back = (RelativeLayout) findViewById(R.id.back);
		setting = (RelativeLayout) findViewById(R.id.setting);
		resttime=(TextView) findViewById(R.id.resttime);
		back.setOnClickListener(this);
		setting.setOnClickListener(this);
		start = (Button) findViewById(R.id.start);
		start.setOnClickListener(this);
		bottomlv = (HorizontalListView) findViewById(R.id.bottomlv);
		bottomadapter = new HorizontalListViewAdapter(this, outlist);
		bottomlv.setAdapter(bottomadapter);
		centerlv = (HorizontalListView) this.findViewById(R.id.centerlv);
		centeradapter = new HorizontalListViewAdapter2(this, onlist);
		centerlv.setAdapter(centeradapter);
		centerlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		left_img = (ImageView) findViewById(R.id.left_image);
		Bitmap left_bm = BitmapFactory.decodeResource(getResources(),
				R.drawable.pc_blue);
		// Both side images sit half off screen, sized by the pc_blue bitmap; with a 200 px bitmap
		// on a 1080 px screen, left x is -100 and right x is 980.
		left_img.setX(-(left_bm.getWidth() / 2));
		right_img = (ImageView) findViewById(R.id.right_image);
		right_img.setX(outMetrics.widthPixels
				- (left_bm.getWidth() / 2));
		center_img = (ImageView) findViewById(R.id.center_image);
		center_text = (TextView) findViewById(R.id.center_text);
		center_rl = (RelativeLayout) findViewById(R.id.center_rl);
		// Returning true keeps the later MOVE and UP events coming to this view, which the
		// detector needs in order to report a fling.
		center_rl.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gestureDetector.onTouchEvent(event);
				return true;
			}
		});
		// Assigned after the touch listener that uses it, which is fine because no touch can
		// arrive before init returns.
		gestureDetector = new GestureDetector(context,
				new GestureDetector.OnGestureListener() {

					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						return false;
					}

					@Override
					public void onShowPress(MotionEvent e) {

					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {
						return false;
					}

					@Override
					public void onLongPress(MotionEvent e) {

					}

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						// With no devices, flings are ignored. A swipe of more than 100 px moves
						// the selection one step, and left_index always stays equal to
						// -right_index. With num 3, two left swipes take right_index 0→1→2; a
						// third stops at num-1; a right swipe goes back to 1.
						if (num != 0) {
							if (e2.getX() - e1.getX() < -100) {
								if (right_index == num - 1) {
									return true;
								}
								left_img.setVisibility(View.VISIBLE);
								center_img.setAnimation(AnimationUtils
										.loadAnimation(context,
												R.anim.push_left_in));
								center_img
										.startAnimation(AnimationUtils
												.loadAnimation(context,
														R.anim.push_left_in));
								right_index = right_index + 1;
								left_index = left_index - 1;
								// At the last device the right arrow is hidden, so no further left
								// swipe is shown as possible.
								if (right_index == num - 1) {
									right_img.setVisibility(View.GONE);
								}
								System.out.println("r:" + right_index + "l:"
										+ left_index);
								center_text.setText(onlist.get(right_index)
										.getName());
								p2pDevice = onlist.get(right_index);
							} else if (e2.getX() - e1.getX() > 100) {
								if (left_index == 0) {
									return true;
								}
								center_img.setAnimation(AnimationUtils
										.loadAnimation(context,
												R.anim.push_right_in));
								center_img
										.startAnimation(AnimationUtils
												.loadAnimation(context,
														R.anim.push_right_in));
								left_index = left_index + 1;
								right_index = right_index - 1;
								// Back at the first device the left arrow is hidden, and the right
								// arrow returns only if there is a later device.
								if (left_index == 0) {
									left_img.setVisibility(View.GONE);
									if (num != 1) {
										right_img.setVisibility(View.VISIBLE);
									}
								} else {
									right_img.setVisibility(View.VISIBLE);
								}
								System.out.println("r:" + right_index + "l:"
										+ left_index);
								center_text.setText(onlist.get(right_index)
										.getName());
								p2pDevice = onlist.get(right_index);
							}
						}
						// Moves of 100 px or less in either direction change nothing.
						return false;
					}

					@Override
					public boolean onDown(MotionEvent e) {
						return false;
					}
				});
	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			// Reloads the selected connection each time the screen becomes visible; a failure is
			// only printed, so the activity still starts.
			arriveOnPage();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Get the most recent connection used.
	 *
	 * @param db
	 *            db reference
	 * @return most recent bean, or null if none.
	 */
	public static MostRecentBean getMostRecent(SQLiteDatabase db) {
		// Capacity 1 fits the single MOST_RECENT row; the first row found is returned.
		ArrayList<MostRecentBean> beans = new ArrayList<MostRecentBean>(1);
		MostRecentBean.getAll(db, "MOST_RECENT", beans,
				MostRecentBean.GEN_NEW);
		return (beans.size() == 0) ? null : beans.get(0);
	}

	private void arriveOnPage() {
		ArrayList<ConnectionBean> all = new ArrayList<ConnectionBean>();
		ConnectionBean.getAll(database.getReadableDatabase(),
				"CONNECTION_BEAN", all, ConnectionBean.newInstance);
		// Sorting happens before the blank bean is put at index 0, so the blank always stays
		// first.
		Collections.sort(all);

		/* add an empty connection bean at the head of the list */
		all.add(0, new ConnectionBean());
		int index = 0;

		// selected stays the blank bean unless there are stored connections and one has the most
		// recent connection's id; the search starts at 1 to skip the blank.
		if (all.size() > 1) {
			MostRecentBean mostRecent = getMostRecent(database
					.getReadableDatabase());
			if (mostRecent != null) {
				for (int i = 1; i < all.size(); ++i) {
					if (all.get(i).get_Id() == mostRecent.getConnectionId()) {
						index = i;
						break;
					}
				}
			}
		}

		selected = all.get(index);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling here stops polls from posting to handler after the activity is gone.
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		database.close();
	}

	/** Closes both proxied sockets, which ends both copy threads. */
	private void closeSockets() {
		try {
			p2psocket.close();
			remotesocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies bytes from the P2P proxy socket to the VNC viewer socket until EOF (-1) or an
	 * IOException, then closes both sockets, which ends the other direction too. Each chunk is
	 * flushed at once, so nothing stays in the per-chunk BufferedOutputStream.
	 */
	private void getp2p() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					BufferedInputStream bis = new BufferedInputStream(
							p2psocket.getInputStream());
					byte[] buf = new byte[4096];
					int len = 0;
					while ((len = bis.read(buf)) != -1) {
						BufferedOutputStream bos = new BufferedOutputStream(
								remotesocket.getOutputStream());
						bos.write(buf, 0, len);
						bos.flush();
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					closeSockets();
				}
			}
		}).start();
	}

	/**
	 * Mirror of getp2p: copies viewer bytes to the P2P proxy until EOF or an error, then closes
	 * both sockets.
	 */
	private void getremote() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					BufferedInputStream bis = new BufferedInputStream(
							remotesocket.getInputStream());
					byte[] buf = new byte[4096];
					int len = 0;
					while ((len = bis.read(buf)) != -1) {
						BufferedOutputStream bos = new BufferedOutputStream(
								p2psocket.getOutputStream());
						bos.write(buf, 0, len);
						bos.flush();
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					closeSockets();
				}
			}
		}).start();
	}

	/**
	 * Runs on the thread that created it, but creates the proxy and opens the socket on a new
	 * thread because they block on the network. The device's port string is parsed as the proxy
	 * target.
	 */
	private Handler p2pHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			new Thread(new Runnable() {
				@Override
				public void run() {
					listen_port = p2pClient.createTcpProxy(Integer
							.parseInt(p2pDevice.getPort()));
					if (listen_port != 0) {
						try {
							// Both copy threads start only after this connect succeeds;
							// remotesocket was set earlier by accept().
							p2psocket = new Socket("127.0.0.1", listen_port);
							getp2p();
							getremote();
						} catch (UnknownHostException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
		}
	};

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		/* 返回按钮 */
		case R.id.back:
			// Stops polling and closes the database before finishing; onDestroy cancels the timer
			// again, and a second Timer.cancel has no effect.
			database.close();
			timer.cancel();
			finish();
			break;
		/* 设置按钮 */
		case R.id.setting:
			intent = new Intent(this, RemoteSettingActivity.class);
			startActivity(intent);
			break;
		
		// Everything runs on a worker thread because binding, accept() and connect block.
		case R.id.start:
			if (p2pDevice != null) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							// The viewer is pointed at this loopback port in vnc(), and opened on
							// the main thread once the port is bound. accept() blocks until
							// VncCanvasActivity connects, so p2pClient.connect only runs once
							// remotesocket is set, and the pump threads started after
							// onConnectResult can rely on it.
							serverSocket = new ServerSocket(43215, 50,
									InetAddress.getByName("127.0.0.1"));
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// canvasStart must run on the main thread because it may show
									// a dialog and starts an activity.
									canvasStart();
								}
							});
							remotesocket = serverSocket.accept();
							p2pClient.connect("relay.example", 34780, u_name
									+ "___" + wifi_mac, u_pwd, u_name + "___"
									+ p2pDevice.getDid());
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Prompt and launch the VncCanvasActivity
	 */
	private void canvasStart() {
		try {
			// With no selected bean no viewer is started, and accept() keeps waiting.
			if (selected == null)
				return;

			final ActivityManager.MemoryInfo memInfo = Utils
					.getMemoryInfo(this);
			// Declining the low-memory prompt starts nothing and frees port 43215.
			if (memInfo.lowMemory) {
				Utils.showYesNoPrompt(this
						,
						"Continue?"
						,
						"Android reports low system memory.\nContinue with VNC connection?"
						, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								vnc();
							}
						}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								try {
									serverSocket.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						});
			} else {
				vnc();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void vnc() {
		// Points the viewer at the local ServerSocket; the port must match the 43215 bound in
		// onClick.
		selected.setAddress("127.0.0.1");
		selected.setPort(43215);
		selected.setColorModel("C24bit");
		selected.setUseLocalCursor(true);
		Intent intent = new Intent(this
				, VncCanvasActivity.class);
		intent.putExtra("android.androidVNC.CONNECTION",
				selected.Gen_getValues());
		// When the viewer returns, onActivityResult closes serverSocket, which frees port 43215
		// for the next start.
		startActivityForResult(intent, 101);
	}

	@Override
	public void onConnectResult(int result) {
		// Stores the result and posts message 0, so p2pHandler starts the proxy setup from its own
		// thread.
		p2pResult = result;
		p2pHandler.sendEmptyMessage(0);
	}

	/**
	 * Count of onlist after the last poll; flings use it as the upper bound.
	 */
	int num = 0;
	private int right_index = 0;
	private int left_index = 0;
	/**
	 * Cleared when the swipe position no longer fits the list, so the next poll picks the first
	 * device again.
	 */
	boolean deviceSelected = false;
	/**
	 * Receives message 101 with a List<P2PDevice> from the poll. Status 1 with type 1 goes to
	 * onlist and status 2 to outlist; status 1 with any other type is dropped. A null payload
	 * leaves both lists empty.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101:
				onlist.clear();
				outlist.clear();
				if (msg.obj != null) {
					List<P2PDevice> list = (List<P2PDevice>) msg.obj;
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).getSta() == 1) {
							if (list.get(i).getType() == 1) {
								onlist.add(list.get(i));
								System.out.println(list.get(i).getName());
							}
						} else if (list.get(i).getSta() == 2) {
							outlist.add(list.get(i));

						}
					}
					centeradapter.notifyDataSetChanged();
					bottomadapter.notifyDataSetChanged();
					num = onlist.size();
					// Example: right_index is 2 and the new poll has 2 devices, so the indices
					// reset to 0.
					if (right_index >= num) {
						right_index = 0;
						left_index = 0;
						deviceSelected = false;
					}

					// The first device is selected on the first non-empty poll, and again when a
					// poll leaves the swiped-to position past the end of onlist. Other polls leave
					// p2pDevice and the swipe indices as they are.
					if (!deviceSelected) {
						if (num != 0) {
							p2pDevice = onlist.get(0);
							center_text.setText(onlist.get(0).getName());
							deviceSelected = true;
							if (num == 1) {
								left_img.setVisibility(View.GONE);
								right_img.setVisibility(View.GONE);
								center_img.setVisibility(View.VISIBLE);
							} else {
								left_img.setVisibility(View.GONE);
								right_img.setVisibility(View.VISIBLE);
								center_img.setVisibility(View.VISIBLE);
							}
						} else {
							left_img.setVisibility(View.GONE);
							right_img.setVisibility(View.GONE);
							center_img.setVisibility(View.GONE);
						}
					}
				}
				break;
			}
		}
	};
	/**
	 * Message 101 carries the remaining seconds as an Integer. Whole days are dropped: 9000 s
	 * gives 2 h 30 min, shown "02:30", and 90061 s gives 3661 s, shown "01:01". Each branch pads
	 * whichever part is under 10 with a leading zero.
	 */
	Handler handler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101:
				if(msg.obj!=null){
					int time=((Integer)(msg.obj)).intValue();
					long hours=(time%86400)/3600;
					long minutes=(time%3600)/60;
					if (hours<10&&minutes>9) {
						resttime.setText("0"+hours+":"+minutes);
					}else if(hours>9&&minutes<10){
						resttime.setText(hours+":"+"0"+minutes);
					}else if(hours<10&&minutes<10){
						resttime.setText("0"+hours+":"+"0"+minutes);
					}else{
						resttime.setText(hours+":"+minutes);
					}
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Runs on the Timer's thread and starts the request on another thread. The name is read again
	 * on each run, so a rename saved in settings is sent on the next poll; the reply goes to
	 * handler.
	 */
	TimerTask timerTask = new TimerTask() {
		
		@Override
		public void run() {
			namestr = sp.getString("name", null);
			new Thread(new UpdateP2PTimeHttp(HuluApplication.userid, HuluApplication.user.getAc(), manager.getDeviceId(),"0", 1, namestr,3,handler)).start();
		}
	};
	private Timer timer;

	/**
	 * Any return from an activity started for result lands here, and only the viewer is started
	 * that way, so closing serverSocket frees port 43215 for the next start.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			serverSocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * CountDownTimer that shows the time left in the same HH:MM form as handler2.
	 */
	class MyTimer extends CountDownTimer
	{
		public MyTimer(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture,countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished)
		{
			// Example: 5400000 ms gives 5400 s, which is 1 h 30 min, shown "01:30".
			long time=millisUntilFinished/1000;
			long hours=(time%86400)/3600;
			long minutes=(time%3600)/60;
			if (hours<10&&minutes>9) {
				resttime.setText("0"+hours+":"+minutes);
			}else if(hours>9&&minutes<10){
				resttime.setText(hours+":"+"0"+minutes);
			}else if(hours<10&&minutes<10){
				resttime.setText("0"+hours+":"+"0"+minutes);
			}else{
				resttime.setText(hours+":"+minutes);
			}
		}

		/**
		 * Leaves the last text shown when the countdown ends.
		 */
		@Override
		public void onFinish()
		{

		}	
	}
}
