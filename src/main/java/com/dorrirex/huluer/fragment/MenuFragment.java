/*
 * Builds a side menu: a header with the user's name and avatar, four skin swatches, and rows that
 * open other activities. Most of the work happens in onTouch, which starts navigation on
 * ACTION_DOWN and sends login-gated rows to LoginActivity while HuluApplication.userid is -101.
 * onResume refreshes the header from the static HuluApplication user. The avatar downloads on a
 * worker thread and reaches the view through handler on the thread that created the fragment.
 * Swatch touches recolour views held in static fields of MainActivity, so those must already be
 * set. The host activity must implement MenuChangeListenner.
 */
package com.dorrirex.huluer.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrirex.huluer.HuluApplication;
import com.dorrirex.huluer.R;
import com.dorrirex.huluer.activity.DeviceListActivity;
import com.dorrirex.huluer.activity.LoginActivity;
import com.dorrirex.huluer.activity.MainActivity;
import com.dorrirex.huluer.activity.PersonActivity;
import com.dorrirex.huluer.activity.PluginListActivity;
import com.dorrirex.huluer.activity.RemoteActivity;
import com.dorrirex.huluer.activity.SettingActivity;
import com.dorrirex.huluer.activity.SkinActivity;
import com.dorrirex.huluer.activity.WebViewActivity;
import com.dorrirex.huluer.adapter.CalendarAdapter2;
import com.dorrirex.huluer.tools.Tools;
import com.dorrirex.huluer.view.RoundImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MenuFragment extends Fragment implements OnClickListener,OnTouchListener{

	/**
	 * Host activity; every Intent started by this fragment is built from it.
	 */
	private Context context;
	/**
	 * Root of the inflated menu layout; initView finds every child through it, so it must be
	 * assigned first.
	 */
	private View v;
	private RoundImageView head;
	private TextView name;
	private ImageView iv_skin1, iv_skin2, iv_skin3, iv_skin4;

	private RelativeLayout skin1, skin2, skin3, skin4, more, rl_add, rl_plugin,
			rl_sleep, rl_cloud, rl_insole, rl_sign, rl_market, rl_setting;

	private SharedPreferences sp;

	/**
	 * 接口
	 */
	public interface MenuChangeListenner {
		/**
		 * 切换到第几个界面
		 * 
		 * @param index
		 */
		public void onMenuChangeToIndex(int index);
	}

	/**
	 * Assigned in onAttach by casting the host activity, so a host that does not implement the
	 * interface makes attach fail with ClassCastException.
	 */
	private MenuChangeListenner menuChangeListenner;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A retained instance is not recreated on configuration changes, so onCreate runs once for
		// it and the fields set here persist; onAttach sets context again for each new activity.
		setRetainInstance(true);
		context = getActivity();


	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.menu, container, false);

		// onResume writes to name and head, which stay null until this lookup has run.
		initView();

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Any exception here, for example a null HuluApplication.user while userid is not -101, is
		// printed and the rest of the header update is skipped.
		try{
			if(HuluApplication.userid != -101){
				// Falls back to getAc when getNa is null; an empty name is shown as it is.
				if(HuluApplication.user.getNa() == null){
					name.setText(HuluApplication.user.getAc());
				}else{
					name.setText(HuluApplication.user.getNa());
				}
				
				// Only a non-null, non-empty icon path starts a download; otherwise head keeps its
				// current image.
				if(HuluApplication.user.getIc() != null && !HuluApplication.user.getIc().equals("")){
					System.out.println("http://api.service.example/"+HuluApplication.user.getIc());
					// Network I/O must stay off the main thread. Each onResume with an icon starts
					// a new download thread, so the image is fetched again on every return to this
					// screen.
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								final Message msg = new Message();
								msg.what = 101;
								msg.obj = MenuFragment.getImage("http://api.service.example/"+ HuluApplication.user.getIc());
								// The Bitmap goes to handler, because views may only be touched on
								// the thread that created them. A failed download is printed and
								// sends nothing.
								handler.sendMessage(msg);
							} catch (Exception e) {
								e.printStackTrace();
							}
							
						}
						}).start();
					
				}	
				
			}else{
				// Not-logged-in branch: shows the no_login string and lets Tools load the image
				// for head from the bare service address.
				name.setText(getResources().getString(R.string.no_login));
				Tools.displayImageView(head, "http://api.service.example/");
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Built without a Looper, so it binds to the looper of the thread that constructs the
	 * fragment, normally the main thread, and handleMessage runs there.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 101:
				
				// getImage returns null for any non-200 response, in which case head is cleared.
				Bitmap bitmap = (Bitmap) msg.obj;
				head.setImageBitmap(bitmap);
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	
	 /** 
     *  获取网落图片资源，并转成Bitmap对象 
     * @param urlpath  
     * @return  bitmap 
     * @throws Exception 
     */  
    public static Bitmap getImage(String urlpath) throws Exception{   
         
        // The connect timeout is 5000 ms and no read timeout is set, so the caller's thread waits
        // for the response as long as the connection takes.
        URL url = new URL(urlpath);           
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();           
        conn.setRequestMethod("GET");           
        conn.setConnectTimeout(5000);  
        Bitmap bitmap = null;
        // Only status 200 is decoded; any other status returns null. Exceptions such as an
        // unreachable host propagate to the caller.
        if(conn.getResponseCode() == 200){   
            InputStream inputStream = conn.getInputStream();  
            
            BitmapFactory.Options options = new BitmapFactory.Options();  
            options.inJustDecodeBounds = false;  
            // Downsamples on decode: the decoder rounds 10 down to the power of two 8, so an
            // 800×800 image decodes to about 100×100, which keeps memory small for a small round
            // avatar.
            options.inSampleSize = 10;  
            bitmap = BitmapFactory.decodeStream(inputStream,null,options); 
            inputStream.close();
        }           
        // Runs on both the 200 path and the non-200 path. An exception thrown earlier skips it.
        conn.disconnect();
        return bitmap;      
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	private void initView() {
		head = (RoundImageView) v.findViewById(R.id.head);
		name = (TextView) v.findViewById(R.id.name);

		skin1 = (RelativeLayout) v.findViewById(R.id.skin1);
		skin2 = (RelativeLayout) v.findViewById(R.id.skin2);
		skin3 = (RelativeLayout) v.findViewById(R.id.skin3);
		skin4 = (RelativeLayout) v.findViewById(R.id.skin4);
		more = (RelativeLayout) v.findViewById(R.id.more);

		iv_skin1 = (ImageView) v.findViewById(R.id.iv_skin1);
		iv_skin2 = (ImageView) v.findViewById(R.id.iv_skin2);
		iv_skin3 = (ImageView) v.findViewById(R.id.iv_skin3);
		iv_skin4 = (ImageView) v.findViewById(R.id.iv_skin4);

		rl_add = (RelativeLayout) v.findViewById(R.id.rl_add);
		rl_plugin = (RelativeLayout) v.findViewById(R.id.rl_plugin);
		rl_sleep = (RelativeLayout) v.findViewById(R.id.rl_sleep);
		rl_cloud = (RelativeLayout) v.findViewById(R.id.rl_cloud);
		rl_insole = (RelativeLayout) v.findViewById(R.id.rl_insole);
		rl_sign = (RelativeLayout) v.findViewById(R.id.rl_sign);
		rl_market = (RelativeLayout) v.findViewById(R.id.rl_market);
		rl_setting = (RelativeLayout) v.findViewById(R.id.rl_setting);
		
		
		// name, head and more use click listeners. The skins and rows use onTouch, which returns
		// true, so they never produce clicks.
		name.setOnClickListener(this);
		head.setOnClickListener(this);
		skin1.setOnTouchListener(this);
		skin2.setOnTouchListener(this);
		skin3.setOnTouchListener(this);
		skin4.setOnTouchListener(this);
		more.setOnClickListener(this);
		
		  rl_add.setOnTouchListener(this); 
		  rl_plugin.setOnTouchListener(this); 
		  rl_sleep.setOnTouchListener(this);
		  rl_cloud.setOnTouchListener(this); 
		  rl_insole.setOnTouchListener(this); 
		  rl_sign.setOnTouchListener(this);
		  rl_market.setOnTouchListener(this);
		  rl_setting.setOnTouchListener(this);
		 
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		menuChangeListenner = (MenuChangeListenner) activity;
		context = activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.name:
			// name and head branch the same way: the login screen while userid is -101, otherwise
			// the personal page.
			if(HuluApplication.userid == -101){
				Intent intent = new Intent(context, LoginActivity.class);
				startActivity(intent);
			}else{
				Intent intent = new Intent(context, PersonActivity.class);
				startActivity(intent);
			}
			
			break;

		case R.id.head:
			try {
				if(HuluApplication.userid == -101){
					Intent intent = new Intent(context, LoginActivity.class);
					startActivity(intent);
				}else{
					Intent intent = new Intent(context, PersonActivity.class);
					startActivity(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		case R.id.more:
			try {
				// Skin selection from here opens a separate activity; the four swatches only
				// recolour the live screen.
				Intent intent = new Intent(context, SkinActivity.class);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		}

	}

	/**
	 * Navigation starts on ACTION_DOWN, not on release. ACTION_UP, or ACTION_CANCEL when the new
	 * screen takes the gesture, only restores the row's normal colour.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every case reacts only to its own view, and any id not listed falls through and is still
		// consumed by the final return true.
		switch(v.getId()){
		case R.id.rl_add: //添加设备
			// Pressed colour on down; the up or cancel branch restores R.color.menu.
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				rl_add.setBackgroundColor(getResources().getColor(R.color.menu_click));
				// Same gate as the header: while userid is -101 the row opens LoginActivity
				// instead of its target. rl_plugin and rl_sign use the same pattern.
				if(HuluApplication.userid == -101){
					Intent intent = new Intent(context, LoginActivity.class);
					startActivity(intent);
				}else{
					Intent intent = new Intent(context, DeviceListActivity.class);
					startActivity(intent);
				}
				
			}else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
				rl_add.setBackgroundColor(getResources().getColor(R.color.menu));
			}
			break;
		case R.id.rl_plugin: //插件广场
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				rl_plugin.setBackgroundColor(getResources().getColor(R.color.menu_click));
				if(HuluApplication.userid == -101){
					Intent intent = new Intent(context, LoginActivity.class);
					startActivity(intent);
				}else{
					Intent intent = new Intent(context, PluginListActivity.class);
					startActivity(intent);
				}
				
			}else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
				rl_plugin.setBackgroundColor(getResources().getColor(R.color.menu));
			}
			break;
		case R.id.rl_sleep: //睡眠报告
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				rl_sleep.setBackgroundColor(getResources().getColor(R.color.menu_click));
				Intent intent = new Intent(context, WebViewActivity.class);
				// Web rows are not gated on login. Each passes where=2 and a full url to
				// WebViewActivity, the url built here as the service's /h/ prefix plus a page
				// path.
				intent.putExtra("where", 2);
				intent.putExtra("url", "http://api.service.example/h/" + "sledetail/");
				startActivity(intent);
			}else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
				rl_sleep.setBackgroundColor(getResources().getColor(R.color.menu));
			}
			break;
		case R.id.rl_cloud: //云记录
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				rl_cloud.setBackgroundColor(getResources().getColor(R.color.menu_click));
				Intent intent = new Intent(context, WebViewActivity.class);
				intent.putExtra("where", 2);
				intent.putExtra("url", "http://api.service.example/h/" + "huludrive/");
				startActivity(intent);
			}else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
				rl_cloud.setBackgroundColor(getResources().getColor(R.color.menu));
			}
			break;
		case R.id.rl_insole: //健康步态
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				rl_insole.setBackgroundColor(getResources().getColor(R.color.menu_click));
				Intent intent = new Intent(context, WebViewActivity.class);
				intent.putExtra("where", 2);
				intent.putExtra("url", "http://api.service.example/h/" + "dev/d_sole/");
				startActivity(intent);
			}else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
				rl_insole.setBackgroundColor(getResources().getColor(R.color.menu));
			}
			break;
		case R.id.rl_sign: //手环遥控
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				rl_sign.setBackgroundColor(getResources().getColor(R.color.menu_click));
				if(HuluApplication.userid == -101){
					Intent intent = new Intent(context, LoginActivity.class);
					startActivity(intent);
				}else{
					Intent intent = new Intent(context, RemoteActivity.class);
					startActivity(intent);
				}
				
			}else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
				rl_sign.setBackgroundColor(getResources().getColor(R.color.menu));
			}
			break;
		case R.id.rl_market: //商城
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				Intent intent = new Intent(context, WebViewActivity.class);
				intent.putExtra("where", 2);
				intent.putExtra("url", "http://test.store.example/shop/product.html");
				startActivity(intent);
			}else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
				rl_market.setBackgroundColor(getResources().getColor(R.color.menu));
			}
			break;
		case R.id.rl_setting: //设置
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				rl_setting.setBackgroundColor(getResources().getColor(R.color.menu_click));
				Intent intent = new Intent(context, SettingActivity.class);
				startActivity(intent);
				
			}else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
				rl_setting.setBackgroundColor(getResources().getColor(R.color.menu));
			}
			break;
		case R.id.skin1:
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				iv_skin1.setImageDrawable(getResources().getDrawable(R.drawable.yellow2));
				// Changes MainActivity's static top bar colour and hulu image immediately. Nothing
				// is stored, so the choice lasts only while those views live.
				MainActivity.top.setBackgroundColor(getResources().getColor(R.color.yellow));
				MainActivity.hulu.setImageDrawable(getResources().getDrawable(R.drawable.hulu_yellow1));
				
			}else if(event.getAction() == MotionEvent.ACTION_UP){
				iv_skin1.setImageDrawable(getResources().getDrawable(R.drawable.yellow1));
			}
			break;
		case R.id.skin2:
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				iv_skin2.setImageDrawable(getResources().getDrawable(R.drawable.blue2));
				MainActivity.top.setBackgroundColor(getResources().getColor(R.color.blue));
				MainActivity.hulu.setImageDrawable(getResources().getDrawable(R.drawable.hulu_blue1));
				CalendarAdapter2.circle2.setColor(R.color.blue);
				
			}else if(event.getAction() == MotionEvent.ACTION_UP){
				iv_skin2.setImageDrawable(getResources().getDrawable(R.drawable.blue1));
			}
			break;
		case R.id.skin3:
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				iv_skin3.setImageDrawable(getResources().getDrawable(R.drawable.cyan2));
				MainActivity.top.setBackgroundColor(getResources().getColor(R.color.cyan));
				MainActivity.hulu.setImageDrawable(getResources().getDrawable(R.drawable.hulu_cyan1));
				
			}else if(event.getAction() == MotionEvent.ACTION_UP){
				iv_skin3.setImageDrawable(getResources().getDrawable(R.drawable.cyan1));
			}
			break;
		case R.id.skin4:
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				iv_skin4.setImageDrawable(getResources().getDrawable(R.drawable.gray2));
				MainActivity.top.setBackgroundColor(getResources().getColor(R.color.skin_gray));
				MainActivity.hulu.setImageDrawable(getResources().getDrawable(R.drawable.hulu_gray1));
				
				
			}else if(event.getAction() == MotionEvent.ACTION_UP){
				iv_skin4.setImageDrawable(getResources().getDrawable(R.drawable.gray1));
			}
			break;
		}
		// Consuming every event keeps the later MOVE, UP and CANCEL events of the gesture coming
		// to this listener, which the colour restore relies on. It also stops the view's own touch
		// handling, so no click fires.
		return true;
	}
}
