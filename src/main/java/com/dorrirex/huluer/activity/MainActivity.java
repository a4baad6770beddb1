/*
 * Hosts the main screen. It finds the top-bar views, keeping several in static fields that it
 * shares with MainFragment, works out today's week of the month, places a circular menu, and adds
 * MainFragment into R.id.content. initDate starts threads running PluginNameHttp and
 * PluginSubsHttp with handler1 and handler2; each handler writes the entries of its what-101
 * messages into the database through dbHelper. Top-bar clicks switch between MainFragment's two
 * static calendar grids, open the add-plan or login screen, or rebuild both calendar adapters and
 * the weather line for today. The call order in onCreate matters because later steps use fields
 * set by earlier ones.
 */
package com.dorrirex.huluer.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrirex.huluer.HuluApplication;
import com.dorrirex.huluer.R;
import com.dorrirex.huluer.adapter.CalendarAdapter;
import com.dorrirex.huluer.adapter.CalendarAdapter2;
import com.dorrirex.huluer.calendar.SpecialCalendar;
import com.dorrirex.huluer.database.DBManager;
import com.dorrirex.huluer.database.ForecastDao;
import com.dorrirex.huluer.entity.Forecast;
import com.dorrirex.huluer.entity.Plugin;
import com.dorrirex.huluer.entity.PluginSub;
import com.dorrirex.huluer.fragment.BaseFragment;
import com.dorrirex.huluer.fragment.MainFragment;
import com.dorrirex.huluer.fragment.MenuFragment;
import com.dorrirex.huluer.https.PluginNameHttp;
import com.dorrirex.huluer.https.PluginSubsHttp;
import com.dorrirex.huluer.tools.ForecastUtils;
import com.dorrirex.huluer.tools.MenuRightAnimations;
import com.dorrirex.huluer.tools.Px2DpUtils;
import com.dorrirex.huluer.view.CircleMenuLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class MainActivity extends BaseMainActivity implements
		MenuFragment.MenuChangeListenner, View.OnClickListener {
	/**
	 * The MainFragment instance made in onCreate. initContent adds it once, the today button calls
	 * its onResume directly, and onDestroy removes it.
	 */
	private BaseFragment mainfrag;
	/**
	 * Fragment now shown in R.id.content. switchMenuFragment hides it before showing another, so
	 * initContent must set it before any switch.
	 */
	private Fragment currentFragment = null;

	private ImageView menu;// 主界面菜单切换，左上键
	/**
	 * Static and public, so it points at the view of the most recently created MainActivity.
	 */
	public static TextView date;// 主界面显示的日期
	public static RelativeLayout top;// 主界面上方布局
	private Context context;
	/**
	 * 添加计划的按钮
	 **/
	public static ImageView add;
	public static ImageView week;// 主界面日历周月切换，周的按钮
	public static ImageView month;// 主界面日历周月切换，月的按钮
	public static ImageView today;// 点击跳到今天
	/**
	 * year_c, month_c (1-12) and day_c are parsed once in init from a yyyy-M-d string and do not
	 * change while the activity lives; the today button rebuilds both calendars from them.
	 */
	private int year_c = 0;
	private int month_c = 0;
	private int day_c = 0;
	private String currentDate = "";
	private SpecialCalendar sc = null;// 日历工具类对象
	/**
	 * Result of SpecialCalendar.getWeekdayOfMonth, used only by the week-of-month calculation in
	 * init.
	 */
	private int dayOfWeek = 0;
	private int week_c = 0;// 显示周数
	public static boolean isback=false;
	public static boolean isLunarOpen=true;
	public static ImageView hulu;
	public DBManager dbHelper;
	// 数据库
	private ForecastDao dao;
	/* 环形旋转菜单 */
	private CircleMenuLayout mCircleMenuLayout;
	/**
	 * Copy of week_c that the today button passes to CalendarAdapter2.
	 */
	private int currentWeek = 0;
    /**
     * Fifteen icons for the circle menu. Positions 9-14 repeat 0-5, and itemClick sends them to
     * the same screens; position 6 has no case in itemClick, so tapping it does nothing.
     */
    private int[] mItemImgs = { R.drawable.circlemenu_insole,
			R.drawable.circlemenu_remote2, R.drawable.circlemenu_game,
			R.drawable.circlemenu_sleep, R.drawable.circlemenu_steps,
			R.drawable.circlemenu_insurance,R.drawable.circlemenu_health, R.drawable.circlemenu_fitness, R.drawable.circlemenu_weather,
			R.drawable.circlemenu_insole,
			R.drawable.circlemenu_remote2, R.drawable.circlemenu_game,
			R.drawable.circlemenu_sleep, R.drawable.circlemenu_steps,
			R.drawable.circlemenu_insurance};
 	/**
 	 * Built with no Looper argument, so it binds to the thread that constructs the activity, the
 	 * main thread, and handleMessage runs there. A message with what 101 and a non-null obj is
 	 * copied into a list, and each Plugin in it is passed field by field to dbHelper.updatePlugin;
 	 * any other message is ignored.
 	 */
 	Handler handler1 =new Handler(){
 		public void handleMessage(Message msg) {
 			switch (msg.what) {
 			case 101:
 				if(msg.obj!=null){
 					 List<Plugin> plugins = new ArrayList<Plugin>();
 					 // obj must be a Collection of Plugin; any other type fails with
 					 // ClassCastException, here or when an element is read below.
 					 plugins.addAll((Collection<Plugin>) msg.obj);
 					 for(int i=0;i<plugins.size();i++){
 						 Plugin plugin=plugins.get(i);
 						dbHelper.updatePlugin(plugin.getId(), plugin.getNa(), plugin.getIc(), plugin.getImg(), plugin.getDes(), plugin.getMurl(), plugin.getDurl(), plugin.getTm(), plugin.getVa());
 					 }
 				 }
 				break;
 			default:
 				break;
 			}
 		};
 	};
 	/**
 	 * Same flow as handler1, but for PluginSub entries, each written through
 	 * dbHelper.updatePluginSub.
 	 */
 	Handler handler2 =new Handler(){
 		public void handleMessage(Message msg) {
 			switch (msg.what) {
 			case 101:
 				if(msg.obj!=null){
 					List<PluginSub> plugins = new ArrayList<PluginSub>();
 					plugins.addAll((Collection<PluginSub>) msg.obj);
 					for(int i=0;i<plugins.size();i++){
 						PluginSub plugin=plugins.get(i);
 						dbHelper.updatePluginSub(plugin.getId(), plugin.getTy(), plugin.getKe(), plugin.getTi(), plugin.getUn(), plugin.getLa(), plugin.getTm(), plugin.getVa());
 					}
 				 }
 				break;
 			default:
 				break;
 			}
 		};
 	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because the framework rejects feature requests once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		context = this;
		dao = new ForecastDao(context);
		// init runs first because it opens dbHelper and finds the date view, and initDate and the
		// handlers its threads receive use both.
		init();
		initDate();
		initCircleMenu();
		try {
			// Creating MainFragment through reflection can throw the caught exceptions; if it
			// does, initContent is skipped and mainfrag stays null.
			mainfrag = BaseFragment.newInstance(null, MainFragment.class);
			initContent();
		} catch (Fragment.InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the current year and month into the header and starts one new thread each for
	 * PluginNameHttp and PluginSubsHttp. The today button calls this again, so every such click
	 * starts two more fetches.
	 */
	private void initDate() {
		Calendar c = Calendar.getInstance();
		Date d = c.getTime();
		SimpleDateFormat f = new SimpleDateFormat("yyyy年MM月");
		 date.setText(f.format(d));
		 new Thread(new PluginNameHttp(null, handler1)).start();
		 new Thread(new PluginSubsHttp(null, handler2)).start();

	}

	private void init() {
		dbHelper=new DBManager(this);
		dbHelper.openDatabase();
		menu = (ImageView) findViewById(R.id.left_menu);
		date = (TextView) findViewById(R.id.date);
		top = (RelativeLayout) findViewById(R.id.top);
		add = (ImageView) findViewById(R.id.add);
		week = (ImageView) findViewById(R.id.week);
		month = (ImageView) findViewById(R.id.month);
		today = (ImageView) findViewById(R.id.today);
		menu.setOnClickListener(this);
		week.setOnClickListener(this);// 点击切换到周视图
		month.setOnClickListener(this);// 点击切换到月视图
		add.setOnClickListener(this);// 点击添加计划
		today.setOnClickListener(this);// 点击跳到今天

		Date date = new Date();
		// The pattern yyyy-M-d gives month and day without leading zeros, so each piece of the
		// split parses straight to an int.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
		this.currentDate = sdf.format(date);
		this.year_c = Integer.parseInt(currentDate.split("-")[0]);
		this.month_c = Integer.parseInt(currentDate.split("-")[1]);
		this.day_c = Integer.parseInt(currentDate.split("-")[2]);
		this.sc = new SpecialCalendar();
		this.dayOfWeek = sc.getWeekdayOfMonth(year_c, month_c);// 本月第一天是星期几
		// 设置周数
		// Weeks run from Monday as in MainFragment: a month starting on Sunday (0) has only day 1
		// in week 1.
		if (dayOfWeek == 0) {
			// Day 1 gives 6/7+1 = week 1, days 2-8 give week 2 (day 2: 7/7+1 = 2), and day 9 gives
			// 14/7+1 = 3.
			week_c = (day_c + 5) / 7 + 1;
		} else {
			// The first week holds days 1..(8 - dayOfWeek). For example, with dayOfWeek 3 that is
			// days 1-5. Day 10 then gives (10-5)=5, 5/7+2 = week 2.
			if (day_c <= (8 - dayOfWeek)) {
				week_c = 1;
			} else {
				// An exact multiple of 7 past the first week ends a week, so it takes +1 instead
				// of +2. With dayOfWeek 3, day 12 gives 7/7+1 = week 2.
				if (((day_c - (8 - dayOfWeek)) % 7) == 0) {
					week_c = (day_c - (8 - dayOfWeek)) / 7 + 1;
				} else {
					week_c = (day_c - (8 - dayOfWeek)) / 7 + 2;
				}
			}
		}
		currentWeek = week_c;
	}

	/**
	 * 获取圆形菜单
	 * 
	 */
	boolean hasMeasured = false;
	/**
	 * Places the circle menu once its size is known, installs the icons, and routes item taps to
	 * screens and centre taps to showing or hiding the ring.
	 */
	private void initCircleMenu() {
		hulu = (ImageView) findViewById(R.id.img_center);
		mCircleMenuLayout = (CircleMenuLayout) findViewById(R.id.menulayout);
		final DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Decoded only so its width and height can be used in the offsets below.
		final Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.hulu_yellow1);
		ViewTreeObserver observer = mCircleMenuLayout.getViewTreeObserver();
		// A pre-draw listener runs after layout, when measured sizes are valid. hasMeasured limits
		// the repositioning to the first pass, and returning true lets every draw go ahead.
		observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				if (!hasMeasured) {

					int height = mCircleMenuLayout.getMeasuredHeight();
					int width = mCircleMenuLayout.getMeasuredWidth();

					// Puts the layout's centre half the image width plus 20 px left of the
					// screen's right edge. For a 1080 px screen, a 600 px layout and a 100 px
					// image: x = 1080 - 300 - 50 - 20 = 710, so the centre lands at 1010.
					mCircleMenuLayout.setX(metric.widthPixels - width / 2
							- bitmap.getWidth() / 2 - 20);

					// Likewise puts the layout's centre half the image height plus 80 dp,
					// converted to pixels, above the bottom of the display metrics.
					mCircleMenuLayout.setY(metric.heightPixels
							- Px2DpUtils.Dp2Px(context, 80) - height / 2
							- bitmap.getHeight() / 2);
					hasMeasured = true;

				}
				return true;
			}
		});
		mCircleMenuLayout.setMenuItemIcons(mItemImgs);
		mCircleMenuLayout
				.setOnMenuItemClickListener(new CircleMenuLayout.OnMenuItemClickListener() {


					@Override
					public void itemClick(View view, int pos) {

						// Positions follow the order of mItemImgs. A position with no case, such
						// as 6, falls to default.
						switch (pos) {
						case 0:

							Intent intent0 = new Intent(context, WebViewActivity.class);
							// Each WebViewActivity launch here passes where = 2, with the page
							// address in url.
							intent0.putExtra("where", 2);
							intent0.putExtra("url", "http://api.vendor.example/h/dev/d_sole/");
							startActivity(intent0);
							break;
						case 1:
							// A userid equal to -101 sends the tap to LoginActivity instead of
							// RemoteActivity; the add button makes the same check.
							if(HuluApplication.userid==-101){
								Intent intent = new Intent(context, LoginActivity.class);
								startActivity(intent);
							
							}else{
							
								Intent intent1 = new Intent(context, RemoteActivity.class);
								startActivity(intent1);
							
							}
							break;
						case 2:
							Intent intent2 = new Intent(context, MoraGameActivity.class);
							startActivity(intent2);
							break;
						case 3:

							Intent intent3 = new Intent(context, WebViewActivity.class);
							intent3.putExtra("where", 2);
							intent3.putExtra("url", "http://api.vendor.example/h/sleep/");
							
							startActivity(intent3);
							break;
						case 4:

							Intent intent4 = new Intent(context,
									StepSystemActivity.class);
							startActivity(intent4);
							break;
						case 5:
							
							Intent intent5 = new Intent(context,
									WebViewActivity.class);
							intent5.putExtra("where", 2);
							intent5.putExtra("url",
									"http://cps.hzins.com/m/224082");
							startActivity(intent5);
							break;
						case 7:
							// Only this launch is wrapped, so a failure to start FitnessActivity
							// is printed instead of thrown.
							try {
								Intent intent7 = new Intent(context,
										FitnessActivity.class);
								startActivity(intent7);
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						case 8:
							Intent intent8 = new Intent(context, WebViewActivity.class);
							intent8.putExtra("where", 2);
							intent8.putExtra("url", "http://m.weather.com.cn/mweather/101280601.shtml");
							startActivity(intent8);
							break;
						case 9:
							Intent intent01 = new Intent(context, WebViewActivity.class);
							intent01.putExtra("where", 2);
							intent01.putExtra("url", "http://api.vendor.example/h/dev/d_sole/");
							startActivity(intent01);
							break;
						case 10:
							if(HuluApplication.userid==-101){
								Intent intent = new Intent(context, LoginActivity.class);
								startActivity(intent);
							
							}else{
							
								Intent intent1 = new Intent(context, RemoteActivity.class);
								startActivity(intent1);
							
							}
							break;
						case 11:
							Intent intent11 = new Intent(context, MoraGameActivity.class);
							startActivity(intent11);
							break;
						case 12:

							Intent intent12 = new Intent(context, WebViewActivity.class);
							intent12.putExtra("where", 2);
							intent12.putExtra("url", "http://api.vendor.example/h/sleep/");
							
							startActivity(intent12);
							break;
						case 13:

							Intent intent13 = new Intent(context,
									StepSystemActivity.class);
							startActivity(intent13);
							break;
						case 14:

							Intent intent14 = new Intent(context,
									WebViewActivity.class);
							intent14.putExtra("where", 2);
							intent14.putExtra("url",
									"http://cps.hzins.com/m/224082");
							startActivity(intent14);
							break;
						default:
							break;
						}

					}

					// isClick decides the branch. The first tap calls getRotateAnimation(0, -45,
					// 300) and shows the items; the next calls getRotateAnimation(0, 0, 300) and
					// hides them.
					public void itemCenterClick(View view) {

					
						if (!isClick) {
							view.startAnimation(MenuRightAnimations
									.getRotateAnimation(0, -45, 300));
							mCircleMenuLayout.showItem();
							isClick = true;
						} else {
							view.startAnimation(MenuRightAnimations
									.getRotateAnimation(0, 0, 300));
							mCircleMenuLayout.hideItem();
							isClick = false;
						}

					}

				});
	}

	/**
	 * Starts false, so the first centre tap takes the show branch.
	 */
	boolean isClick = false;

	/**
	 * Records mainfrag as currentFragment, which switchMenuFragment needs for its first hide.
	 */
	private void initContent() {// add 使用Fragment()替换跳转
		FragmentTransaction transaction = this.getSupportFragmentManager()
				.beginTransaction();// 碎片管理器
		transaction.add(R.id.content, mainfrag);// 将碎片添加进入Activity的布局里
		currentFragment = mainfrag;
		transaction.commit();//提交碎片事务
	}

	/**
	 * The index is ignored; any menu choice just brings the content back over the sliding menu.
	 */
	public void onMenuChangeToIndex(int index) {
		slidingMenu.showContent();// 以滑动的隐藏方式显示内容
	}

	/**
	 * A fragment is added on its first switch and only shown after that, so hidden fragments stay
	 * in the manager with their views. commitAllowingStateLoss lets a switch commit even after
	 * state has been saved. Switching to the current fragment does nothing.
	 */
	public void switchMenuFragment(BaseFragment to) {// 切换碎片
		if (currentFragment != to) {// 切换的碎片不是当前碎片时
			FragmentTransaction transaction = this
					.getSupportFragmentManager().beginTransaction();
			if (!to.isAdded()) {
				transaction.hide(currentFragment).add(R.id.content, to)
						.commitAllowingStateLoss();
			} else {
				transaction.hide(currentFragment);
				transaction.show(to).commitAllowingStateLoss();
			}
			currentFragment = to;
		}
	}

	public void showMenu() {
		// Opens the sliding menu only when it is closed.
		if (!getSlidingMenu().isMenuShowing()) {
			getSlidingMenu().showMenu();
		}
	}

	@Override
	public void onDestroy() {
		// Removes mainfrag and closes the database that init opened, all before the superclass
		// teardown.
		FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
		
		transaction.remove(mainfrag);
		transaction.commitAllowingStateLoss();
		dbHelper.closeDatabase();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//监听到返回键时，将应用最小化，而不是退出
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// The task goes to the back only when the sliding menu is closed and the key is going
			// down, and isback is set when moveTaskToBack reports true. The event still reaches
			// super.onKeyDown in every case.
			if(!slidingMenu.isMenuShowing()){
				if(event.getAction() == KeyEvent.ACTION_DOWN){
					moveTaskToBack(true);
					if(moveTaskToBack(true)){
						isback=true;
					}
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	
	/**
	 * view的单击监听事件
	 * 
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_menu:
			showMenu();
			break;
		case R.id.month:// 切换到月视图
			// The month and week buttons swap visibility so only the one for the other view shows.
			// MainFragment's grids are static, so its views must exist before either button is
			// tapped.
			week.setVisibility(View.VISIBLE);
			month.setVisibility(View.GONE);
			MainFragment.gridView.setVisibility(View.GONE);
			MainFragment.gridView2.setVisibility(View.VISIBLE);
			MainFragment.gridView2.setAnimation(AnimationUtils.loadAnimation(
					this, R.anim.push_up_in));

			break;
		case R.id.week:// 切换到周视图
			month.setVisibility(View.VISIBLE);
			week.setVisibility(View.GONE);
			MainFragment.gridView.setVisibility(View.VISIBLE);
			MainFragment.gridView2.setVisibility(View.GONE);
			MainFragment.gridView.setAnimation(AnimationUtils.loadAnimation(
					this, R.anim.push_up_in));

			break;
		case R.id.add:
			if(HuluApplication.userid==-101){
				Intent add_intent = new Intent(this, LoginActivity.class);
				startActivity(add_intent);
			
			}else{
			
				Intent add_intent = new Intent(this, AddPlanActivity.class);
				startActivity(add_intent);
			
			}

			break;
		case R.id.today:
			
			// Resets the static date that MainFragment and the weather lookup below read, then
			// calls mainfrag's onResume directly.
			MainFragment.date = new Date();
			this.mainfrag.onResume();
			//跳转到今天，显示今天是第几周
			MainFragment.calAdapter2 = new CalendarAdapter2(this,
					getResources(), year_c, month_c,
					currentWeek);
			MainFragment.gridView2
					.setAdapter(MainFragment.calAdapter2);

			// 选中今天：周一为0，周日为6
			MainFragment.calAdapter2
					.setSeclection((Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7);
			MainFragment.calAdapter2.notifyDataSetChanged();
			// 设置全局变量跳动月份为0,即当前月
			MainFragment.jumpMonth = 0;
			MainFragment.index = 1;
			MainFragment.index2 = 1;

			MainFragment.calAdapter = new CalendarAdapter(this,
					getResources(), year_c, month_c, day_c);
			MainFragment.gridView.setAdapter(MainFragment.calAdapter);

			// currentFlag is read from the new adapter, so the selection is set only after it is
			// constructed.
			MainFragment.calAdapter.setSeclection(MainFragment.calAdapter.currentFlag);
			MainFragment.calAdapter.notifyDataSetChanged();
			
			// Rewrites the header to the current month and, along the way, starts the plugin fetch
			// threads again.
			initDate();
			// 天气
			SimpleDateFormat f2 = new SimpleDateFormat("yyyyMMdd");
			// Looks up the forecast keyed by MainFragment.date formatted as yyyyMMdd; forecast2 is
			// used only when isExist confirms a row for the same key.
			Forecast.Forecast2 forecast2 = this.dao.find(f2
					.format(MainFragment.date));
			if (this.dao.isExist(f2.format(MainFragment.date))) {
				MainFragment.weather_icon.setVisibility(View.VISIBLE);
				MainFragment.weather_icon.setImageResource(ForecastUtils
						.getWeatherIcon(forecast2.getFa()));
				MainFragment.weather.setText("");
				// fa gives the day weather text and the icon, fb the night weather, and fc and fd
				// the day and night temperatures in °C.
				MainFragment.weather.setText("白天天气"
						+ ForecastUtils.getWeather(forecast2.getFa()) + ",温度"+ forecast2.getFc() + "℃,夜间天气"
						+ ForecastUtils.getWeather(forecast2.getFb())+",温度"+ forecast2.getFd() + "℃");
		
			} else {
				// With no stored forecast, the icon is hidden and a no-data message is shown.
				MainFragment.weather_icon.setVisibility(View.GONE);
				MainFragment.weather.setText("");
				MainFragment.weather.setText("无天气数据");

			}
			break;
		default:
			break;
		}
	}

}
