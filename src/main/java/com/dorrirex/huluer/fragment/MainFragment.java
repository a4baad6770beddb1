/*
 * Runs the calendar screen: a month grid and a one-week grid that track the same selected day, a
 * list of that day's measurement items and plans, and a weather line. Tapping a day in either grid
 * stores it in the static date, rebuilds the other grid's adapter, shows any cached forecast for
 * that day and starts GetMeasureHttp. Its reply reaches handler, which fills measurePlugins2 and
 * then starts GetPlansHttp, whose reply in handler2 appends plan rows. A location listener looks
 * up an area id and, on the first fix, starts GetWeatherHttp; handler3 fills the weather line from
 * the reply and caches three days of forecast. Horizontal flings on the month grid move the shown
 * month through the static jumpMonth.
 */
package com.dorrirex.huluer.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dorrirex.huluer.HuluApplication;
import com.dorrirex.huluer.R;
import com.dorrirex.huluer.activity.MainActivity;
import com.dorrirex.huluer.activity.PlanActivity;
import com.dorrirex.huluer.activity.WebViewActivity;
import com.dorrirex.huluer.adapter.CalendarAdapter;
import com.dorrirex.huluer.adapter.CalendarAdapter2;
import com.dorrirex.huluer.adapter.MeasureAdapter;
import com.dorrirex.huluer.calendar.SpecialCalendar;
import com.dorrirex.huluer.database.AreaIdDBManager;
import com.dorrirex.huluer.database.ForecastDao;
import com.dorrirex.huluer.database.ScheduleDao;
import com.dorrirex.huluer.entity.Forecast;
import com.dorrirex.huluer.entity.Measure;
import com.dorrirex.huluer.entity.Plan;
import com.dorrirex.huluer.entity.Plugin;
import com.dorrirex.huluer.https.GetMeasureHttp;
import com.dorrirex.huluer.https.GetPlansHttp;
import com.dorrirex.huluer.https.GetWeatherHttp;
import com.dorrirex.huluer.tools.ForecastUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 日历界面
 */
@SuppressLint("SimpleDateFormat")
public class MainFragment extends BaseFragment implements View.OnClickListener,
        AbsListView.OnScrollListener, GestureDetector.OnGestureListener, AdapterView.OnItemClickListener {

    public static int jumpMonth = 0; // 每次滑动，增加或减去一个月,默认为0（即显示当前月）
    private static int jumpYear = 0; // 年份偏移,默认为0(即当前年)
    /**
     * Companions of jumpMonth for the header label in onFling: flings keep index at jumpMonth + 1
     * and index2 at 1 - jumpMonth.
     */
    public static int index = 1; // 向左滑动时的月份偏移
    public static int index2 = 1; // 向右滑动时的月份偏移
    /**
     * The selected day. The tap handlers replace it, and the handlers read it to build the day's
     * time window. Being static, it outlives this fragment and is shared by every instance.
     */
    public static Date date = new Date();
    private MeasureAdapter measureAdapter = null;
    /**
     * Public static reference to the month adapter built most recently, by init, getMonth, a
     * month-grid tap or onFling; each rebuild replaces it.
     */
    public static CalendarAdapter calAdapter = null;
    public static CalendarAdapter2 calAdapter2 = null;
    /**
     * Today's year, month and day, set once by the constructor. init and onFling build adapters
     * from them; getWeek and getMonth declare locals with the same names and leave these
     * unchanged.
     */
    private int year_c = 0;
    private int month_c = 0;
    private int day_c = 0;
    private int week_c = 0;
    private int week_num = 0;
    private int daysOfMonth = 0; // 某月的天数
    private int dayOfWeek = 0; // 某月第一天是星期几
    private int weeksOfMonth = 0;// 一个月有几周
    private String currentDate = "";
    /**
     * Week of the month that holds the selected day, as counted in the constructor and getWeek; it
     * is passed to CalendarAdapter2 as the week to show.
     */
    private int currentWeek = 0;
    private int selectPostion = 0;
    public View v;
    private SpecialCalendar sc = null;
    private boolean isLeapyear = false; // 是否为闰年
    private RelativeLayout rl1;
    private RelativeLayout rl2;
    private ProgressDialog progressDialog;

    public static GridView gridView = null;
    public static GridView gridView2 = null;
    private List<Plugin> list = new ArrayList<Plugin>();
    private ListView lv;
    public static TextView weather;
    public static ImageView weather_icon;

    public Context context;
    private GestureDetector gestureDetector = null;
    private List<Plan> plans = new ArrayList<Plan>();
    private ScheduleDao scheduleDao;
    /**
     * Selected weekday for the week grid, from 1 for Monday to 7 for Sunday, set in getWeek.
     */
    private int clickTemp = -1;
    /**
     * Set after the first weather request. Location fixes keep arriving at the scan span set in
     * initLocation, and this flag stops them from starting more weather requests for this fragment
     * instance.
     */
    private boolean locFlag = false;
    /**
     * Holds the city name first, then the value dbManager.find returns for it; that value is the
     * id sent to GetWeatherHttp.
     */
    public String area_id;
    private AreaIdDBManager dbManager = null;

    public LocationClient mLocationClient = null;
    /**
     * Runs on each location fix. The city name is cut before "市", if it has one, and looked up for
     * an area id; a fix without a city is skipped.
     */
    public BDLocationListener mBdLocationListener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            String city = location.getCity();
            if (city == null)
                return;
            area_id = city.contains("市") ? city.substring(0, city.indexOf("市")) : city;
            // dbManager must already be open. onCreate opens it before it starts the client that
            // calls this listener.
            area_id = dbManager.find(area_id);
            Date d = new Date();
            // The request time goes out as twelve digits, from year through minute, with no
            // separators.
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmm");
            if (!locFlag) {
                new Thread(new GetWeatherHttp(area_id, f.format(d), handler3))
                        .start();
                locFlag = true;
            }
        }
    };

    /**
     * Local forecast cache keyed by yyyyMMdd strings. handler3 writes to it and the grid tap
     * handlers read from it.
     */
    ForecastDao dao;

    /**
     * Counts which week of the current month today falls in, for the week grid built in init.
     * Weeks start on Monday. dayOfWeek is the weekday of the first day, with Sunday moved from 0
     * to 7, so week 1 holds the first 8 - dayOfWeek days. Example: a month starting on Wednesday
     * (3) has 5 days in week 1. Day 12 gives 12 - 5 = 7, a whole multiple, so week 2. Day 13 gives
     * 8 / 7 + 2 = 3.
     */
    public MainFragment() {
        // 得到当前的系统时间
        Date date = new Date();
        // The pattern has no leading zeros, so each of the three parts split on "-" parses as a
        // plain integer.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
        currentDate = sdf.format(date); // 当期日期
        year_c = Integer.parseInt(currentDate.split("-")[0]);
        month_c = Integer.parseInt(currentDate.split("-")[1]);
        day_c = Integer.parseInt(currentDate.split("-")[2]);
        sc = new SpecialCalendar();
        // Fills daysOfMonth and dayOfWeek for today's month; getWeeksOfMonth below reads both.
        getCalendar(year_c, month_c);
        dayOfWeek = sc.getWeekdayOfMonth(year_c, month_c);
        if (dayOfWeek == 0)
            dayOfWeek = 7;
        week_num = getWeeksOfMonth();
        // When the month starts on Sunday, week 1 is that day alone and day 2, a Monday, opens
        // week 2. Example: day 8 gives 8 - 1 = 7, whole, so week 2. Day 9 gives 8 / 7 + 2 = 3.
        if (dayOfWeek == 7) {
            if (day_c == 1)
                week_c = 1;
            else if ((day_c - (8 - dayOfWeek)) % 7 == 0) // 整数
                week_c = (day_c - (8 - dayOfWeek)) / 7 + 1;
            else
                week_c = (day_c - (8 - dayOfWeek)) / 7 + 2;
        } else {
            if (day_c <= 8 - dayOfWeek)
                week_c = 1;
            else if ((day_c - (8 - dayOfWeek)) % 7 == 0) // 整数
                week_c = (day_c - (8 - dayOfWeek)) / 7 + 1;
            else
                week_c = (day_c - (8 - dayOfWeek)) / 7 + 2;
        }
        currentWeek = week_c;
    }

    /**
     * Rebuilds the week grid around the given day and selects that day; a month-grid tap calls it.
     * Year, month and day are locals here, so the today fields keep their values, while
     * currentDate, dayOfWeek, daysOfMonth, week_c and currentWeek change. The week number follows
     * the same rule as the constructor. Any exception is printed, and the steps after it are
     * skipped.
     */
    private void getWeek(Date date) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
            System.out.println(sdf.format(date));
            currentDate = sdf.format(date);
            int year_c = Integer.parseInt(currentDate.split("-")[0]);
            int month_c = Integer.parseInt(currentDate.split("-")[1]);
            int day_c = Integer.parseInt(currentDate.split("-")[2]);
            sc = new SpecialCalendar();
            getCalendar(year_c, month_c);
            dayOfWeek = sc.getWeekdayOfMonth(year_c, month_c);
            if (dayOfWeek == 0)
                dayOfWeek = 7;
            week_num = getWeeksOfMonth();
            if (dayOfWeek == 7) {
                if (day_c == 1)
                    week_c = 1;
                else if ((day_c - (8 - dayOfWeek)) % 7 == 0) // 整数
                    week_c = (day_c - (8 - dayOfWeek)) / 7 + 1;
                else
                    week_c = (day_c - (8 - dayOfWeek)) / 7 + 2;
            } else {
                if (day_c <= 8 - dayOfWeek)
                    week_c = 1;
                else if ((day_c - (8 - dayOfWeek)) % 7 == 0) // 整数
                    week_c = (day_c - (8 - dayOfWeek)) / 7 + 1;
                else
                    week_c = (day_c - (8 - dayOfWeek)) / 7 + 2;
            }
            currentWeek = week_c;
            // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. Subtracting 1 and
            // moving 0 to 7 gives 1 for Monday through 7 for Sunday. Example: a Sunday gives 1 - 1
            // = 0, then 7.
            Calendar cal = Calendar.getInstance();
            cal.set(year_c, month_c - 1, day_c);
            clickTemp = cal.get(Calendar.DAY_OF_WEEK) - 1;

            if (clickTemp == 0) {
                clickTemp = 7;
            }

            calAdapter2 = new CalendarAdapter2(context, getResources(), year_c,
                    month_c, currentWeek);
            gridView2.setAdapter(calAdapter2);
            // Cells count from 0 starting on Monday, so a Sunday (7) selects cell 6.
            calAdapter2.setSeclection(clickTemp - 1);
            calAdapter2.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the month grid for the given day's month and selects that day; a week-grid tap
     * calls it. It reads sc, which the constructor creates. Unlike getWeek, it does not refresh
     * daysOfMonth.
     */
    public void getMonth(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
        currentDate = sdf.format(date); // 选中日期
        int year_c = Integer.parseInt(currentDate.split("-")[0]);
        int month_c = Integer.parseInt(currentDate.split("-")[1]);
        int day_c = Integer.parseInt(currentDate.split("-")[2]);

        // Sunday (0) is remapped to 7 as in getWeek(). The cell is dayOfWeek + day - 2, e.g. first
        // weekday 3 and day 13 give cell 14.
        dayOfWeek = sc.getWeekdayOfMonth(year_c, month_c);
        if (dayOfWeek == 0)
            dayOfWeek = 7;
        calAdapter = new CalendarAdapter(context, getResources(), year_c,
                month_c, day_c);
        gridView.setAdapter(calAdapter);
        calAdapter.setSeclection(dayOfWeek + day_c - 2);
        calAdapter.notifyDataSetChanged();
    }

    /**
     * Sets up location tracking and the two local stores before any view exists. If opening the
     * area database or starting the location client fails, the error is only printed and the rest
     * of that block is skipped.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity returns the host here because onCreate runs after the fragment is attached.
        // Later methods use this context for adapters, dialogs and intents.
        context = this.getActivity();

        try {
            dbManager = new AreaIdDBManager(context);
            dbManager.openDatabase();
            mLocationClient = new LocationClient(context.getApplicationContext());
            // The listener is registered before start, so the first fix already reaches
            // mBdLocationListener.
            mLocationClient.registerLocationListener(mBdLocationListener);
            initLocation();

            mLocationClient.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both stores are created outside the try, so they exist even if location setup fails.
        scheduleDao = new ScheduleDao(context);
        dao = new ForecastDao(context);
    }

    @Override
    public void onDestroy() {
        // Releases what onCreate set up; as there, a failure is only printed.
        try {
            // The listener is removed first, so no fix reaches it while the client stops and the
            // area database closes.
            mLocationClient.unRegisterLocationListener(mBdLocationListener);
            mLocationClient.stop();
            dbManager.closeDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Asks for high-accuracy fixes that include an address, because the listener needs getCity. A
     * scan span of 1000 ms asks for repeated fixes, which is why locFlag limits the weather
     * request.
     */
    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        int span = 1000;
        option.setScanSpan(span);
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setLocationNotify(true);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);
        mLocationClient.setLocOption(option);
    }

    /**
     * Starts GetMeasureHttp for the static date each time the fragment resumes. Through handler,
     * this also brings in the day's plans. The request is skipped when HuluApplication.userid is
     * -101.
     */
    @Override
    public void onResume() {
        super.onResume();

        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        if (HuluApplication.userid != -101)
            new Thread(new GetMeasureHttp(HuluApplication.userid,
                    f.format(date), null, handler)).start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates into v before init, because init finds every child view through v.
        v = inflater.inflate(R.layout.mainfragment, container, false);
        init();
        return v;
    }

    /**
     * Rebuilds plan rows from the local ScheduleDao instead of the network. date is first cut to
     * midnight by formatting and parsing it, so findAll receives that day's 00:00 in epoch
     * seconds. Example: a time of 15:30 becomes 00:00 of the same day in the device time zone.
     * Rows are added in reverse list order with tag 1, after whatever measurePlugins2 already
     * holds. Then the loading dialog is dismissed. Any exception is printed.
     */
    private void addSchedule() {
        try {
            plans2.clear();
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            date = f.parse(f.format(date));
            plans2 = scheduleDao.findAll(String.valueOf(date.getTime() / 1000));

            for (int i = plans2.size() - 1; i >= 0; i--) {
                Measure.MeasurePlugin measurePlugin = new Measure.MeasurePlugin();
                measurePlugin.setKey("sch");
                measurePlugin.setText(plans2.get(i).getCon());
                measurePlugin.setBt(plans2.get(i).getBt());
                measurePlugin.setEt(plans2.get(i).getEt());
                measurePlugin.setId(plans2.get(i).getId());
                measurePlugin.setTag(1);
                measurePlugins2.add(measurePlugin);
            }
            measureAdapter.notifyDataSetChanged();
            progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires the views found in v, so it must run after inflation. The list adapter wraps
     * measurePlugins2, so each handler that changes that list only needs to call
     * notifyDataSetChanged. Touches on the month grid go to gestureDetector for flings; the
     * detector is created at the end of this method, before any touch can reach the listener.
     */
    private void init() {
        rl1 = (RelativeLayout) v.findViewById(R.id.rl1);
        rl2 = (RelativeLayout) v.findViewById(R.id.rl2);
        progressDialog = new ProgressDialog(context, 0);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        lv = (ListView) v.findViewById(R.id.listview);
        lv.setOnScrollListener(this);
        lv.setOnItemClickListener(this);
        weather = (TextView) v.findViewById(R.id.weather);
        weather_icon = (ImageView) v.findViewById(R.id.weather_icon);
        measureAdapter = new MeasureAdapter(context, measurePlugins2);
        lv.setAdapter(measureAdapter);

        gridView = (GridView) v.findViewById(R.id.gridview);
        gridView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View arg0, MotionEvent e) {
                // When the detector returns false, the event stays with the grid, so plain taps
                // still reach its item click listener.
                return gestureDetector.onTouchEvent(e);
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                int startPosition = calAdapter.getStartPositon();
                int endPosition = calAdapter.getEndPosition();
                // Accepts positions from startPosition - 8 up to endPosition - 8. Example: start 9
                // and end 40 accept positions 1 to 32. Taps outside that range change nothing.
                if (startPosition <= position + 7 + 1
                        && position <= endPosition - 7 - 1) {
                    // The cell text is the bare day number, so the split on "." leaves it
                    // unchanged.
                    String scheduleDay = calAdapter.getDateByClickItem(position).split(
                            "\\.")[0]; // 这一天的阳历
                    String year = calAdapter.getShowYear();
                    String month = calAdapter.getShowMonth();
                    // Month or day may arrive without leading zeros; a yyyy-MM-dd parser still
                    // reads single digits.
                    String strDate = year + "-" + month + "-" + scheduleDay;
                    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
                    SimpleDateFormat f2 = new SimpleDateFormat("yyyyMMdd");
                    try {
                        date = f.parse(strDate);
                        // All three lists are emptied and the list is redrawn before the new
                        // request, so the previous day's rows do not stay on screen while it runs.
                        measures.clear();
                        measurePlugins.clear();
                        measurePlugins2.clear();
                        measureAdapter.notifyDataSetChanged();
                        // Moves the week grid to the same day as the month grid.
                        getWeek(date);
                        new Thread(new GetMeasureHttp(HuluApplication.userid, f
                                .format(date), null, handler)).start();

                        // Cached forecasts are keyed by yyyyMMdd. forecast is read only after
                        // isExist confirms the entry.
                        Forecast.Forecast2 forecast = dao.find(f2
                                .format(date));
                        if (dao.isExist(f2.format(date))) {
                            weather_icon.setVisibility(View.VISIBLE);
                            weather_icon.setImageResource(ForecastUtils
                                    .getWeatherIcon(forecast.getFa()));
                            weather.setText("");
                            weather.setText("白天天气"
                                    + ForecastUtils.getWeather(forecast
                                    .getFa()) + ",温度"
                                    + forecast.getFc() + "℃,夜间天气"
                                    + ForecastUtils.getWeather(forecast
                                    .getFb()) + ",温度"
                                    + forecast.getFd() + "℃");

                        } else { // 无缓存的天气
                            weather_icon.setVisibility(View.GONE);
                            weather.setText("");
                            weather.setText("无天气数据");
                        }

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // The selection is applied even after a ParseException, so the tapped cell is
                    // highlighted even if loading did not run.
                    calAdapter.setSeclection(position);
                    calAdapter.notifyDataSetChanged();
                }
            }
        });

        // The month grid starts on today's month and day, taken from the constructor fields.
        calAdapter = new CalendarAdapter(context, getResources(), year_c,
                month_c, day_c);
        gridView.setAdapter(calAdapter);

        gridView2 = (GridView) v.findViewById(R.id.gridview2);
        gridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                int startPosition = calAdapter2.getStartPositon();
                int endPosition = calAdapter2.getEndPosition();

                // Accepts positions from startPosition - 1 to endPosition - 1. Example: start 1
                // and end 7 accept cells 0 to 6.
                if (position >= startPosition - 1 && position <= endPosition - 1) {
                    String scheduleDay = calAdapter2.getDateByClickItem(position); // 这一天的阳历
                    String year = calAdapter2.getShowYear();
                    String month = calAdapter2.getShowMonth();
                    String strDate = year + "-" + month + "-" + scheduleDay;
                    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
                    SimpleDateFormat f2 = new SimpleDateFormat("yyyyMMdd");
                    try {
                        date = f.parse(strDate);
                        measures.clear();
                        measurePlugins.clear();
                        measurePlugins2.clear();
                        measureAdapter.notifyDataSetChanged();
                        // Moves the month grid to the same day as the week grid.
                        getMonth(date);
                        new Thread(new GetMeasureHttp(HuluApplication.userid, f
                                .format(date), null, handler)).start();

                        Forecast.Forecast2 forecast = dao.find(f2
                                .format(date));
                        if (dao.isExist(f2.format(date))) {
                            weather_icon.setVisibility(View.VISIBLE);
                            weather_icon.setImageResource(ForecastUtils
                                    .getWeatherIcon(forecast.getFa()));
                            weather.setText("白天天气"
                                    + ForecastUtils.getWeather(forecast
                                    .getFa()) + ",温度"
                                    + forecast.getFc() + "℃,夜间天气"
                                    + ForecastUtils.getWeather(forecast
                                    .getFb()) + ",温度"
                                    + forecast.getFd() + "℃");

                        } else { // 无缓存的天气
                            weather_icon.setVisibility(View.GONE);
                            weather.setText("");
                            weather.setText("无天气数据");
                        }

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    calAdapter2.setSeclection(position);
                    calAdapter2.notifyDataSetChanged();
                }
            }
        });
        // The week grid starts on today's week, currentWeek, from the constructor.
        calAdapter2 = new CalendarAdapter2(context, getResources(), year_c,
                month_c, currentWeek);
        gridView2.setAdapter(calAdapter2);

        gestureDetector = new GestureDetector(context, this);
    }

    /**
     * Counts grid rows for daysOfMonth plus preMonthRelax leading cells, rounded up to whole
     * weeks. Callers remap dayOfWeek before calling, so preMonthRelax equals dayOfWeek there.
     * Example: 31 days with dayOfWeek 3 gives 34, not a multiple of 7, so 34 / 7 + 1 = 5. 28 days
     * with dayOfWeek 7 gives 35, exactly 5.
     */
    public int getWeeksOfMonth() {
        int preMonthRelax = 0;
        if (dayOfWeek != 0) {
            preMonthRelax = dayOfWeek;
        }
        if ((daysOfMonth + preMonthRelax) % 7 == 0) {
            weeksOfMonth = (daysOfMonth + preMonthRelax) / 7;
        } else {
            weeksOfMonth = (daysOfMonth + preMonthRelax) / 7 + 1;
        }
        return weeksOfMonth;
    }


    /**
     * Stores the leap-year flag, the month's length and the weekday of the first day. It does not
     * move a 0 weekday to 7, so each caller does that itself.
     */
    public void getCalendar(int year, int month) {
        isLeapyear = sc.isLeapYear(year); // 是否为闰年
        daysOfMonth = sc.getDaysOfMonth(isLeapyear, month); // 某月的总天数
        dayOfWeek = sc.getWeekdayOfMonth(year, month); // 某月第一天为星期几
    }

    public void onClick(View v) {
        v.getId();
    }

    public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                lv.getLastVisiblePosition();
                lv.getCount();
                lv.getFirstVisiblePosition();
                break;
            default:
                break;
        }
    }

    /**
     * Day plans read from the local ScheduleDao, filled by addSchedule.
     */
    List<Plan> plans2 = new ArrayList<Plan>();
    /**
     * Raw Measure groups from the last GetMeasureHttp reply; handler flattens them into
     * measurePlugins.
     */
    List<Measure> measures = new ArrayList<Measure>();

    /**
     * Receives GetMeasureHttp replies on the main thread. For what 101, msg.obj holds a list of
     * Measure groups or is null. Every 101 or 102 reply ends by requesting the same day's plans,
     * so plans are fetched whether or not measures loaded.
     */
    Handler handler = new Handler() {

        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    if (msg.obj != null) {
                        measures.clear();
                        measurePlugins.clear();
                        measurePlugins2.clear();
                        measures.addAll((List<Measure>) msg.obj);
                        for (int i = 0; i < measures.size(); i++) {
                            // Drops plugins whose getList is null. j steps back after each removal
                            // so the item that slid into slot j is checked too. Example: after
                            // index 1 of [a, b, c] is removed, c is checked next at index 1.
                            for (int j = 0; j < measures.get(i).getList().size(); j++) {
                                Measure.MeasurePlugin p = measures.get(i)
                                        .getList().get(j);
                                if (p.getList() == null) {
                                    measures.get(i).getList().remove(j);
                                    j--;
                                }

                            }
                        }
                        for (int i = 0; i < measures.size(); i++) {
                            for (int j = 0; j < measures.get(i).getList().size(); j++) {
                                Measure.MeasurePlugin p = measures.get(i)
                                        .getList().get(j);
                                // Tags mark a plugin's place in its group: 1 for first, 2 for
                                // last, and 3 for a group of one, because the later checks
                                // overwrite the earlier ones. Middle plugins keep their old tag.
                                // Example: a group of three gets 1, unchanged, 2.
                                if (j == 0)
                                    p.setTag(1);// 第一项
                                if (j == measures.get(i).getList().size() - 1) {
                                    p.setTag(2);
                                }
                                if (measures.get(i).getList().size() == 1)
                                    p.setTag(3);// 该项数组长度为1
                                measurePlugins.add(p);
                            }
                        }
                        // Reverses measurePlugins into measurePlugins2, the adapter's list.
                        // Example: [a, b, c] becomes [c, b, a].
                        for (int j = 0; j < measurePlugins.size(); j++) {
                            measurePlugins2.add(measurePlugins
                                    .get(measurePlugins.size() - 1 - j));
                        }

                        measureAdapter.notifyDataSetChanged();
                    } else {
                        measures.clear();
                        measurePlugins.clear();
                        measurePlugins2.clear();
                        measureAdapter.notifyDataSetChanged();
                    }
                    // Builds the selected day's window from 00:00:00 to 23:59:00 in device local
                    // time, sent as epoch seconds. A copy of date is changed, so the static date
                    // keeps its time.
                    Date bd = new Date(date.getTime());
                    bd.setHours(0);
                    bd.setMinutes(0);
                    bd.setSeconds(0);

                    Date ed = new Date(date.getTime());
                    ed.setHours(23);
                    ed.setMinutes(59);
                    ed.setSeconds(0);
                    SimpleDateFormat f = new SimpleDateFormat(
                            "yyyy-MM-dd HH-mm");
                    new Thread(new GetPlansHttp(HuluApplication.userid,
                            String.valueOf(bd.getTime() / 1000), String
                            .valueOf(ed.getTime() / 1000), handler2))
                            .start();

                    break;
                // A 102 reply empties the list and still asks for the day's plans, using the same
                // window as 101.
                case 102:
                    measures.clear();
                    measurePlugins.clear();
                    measurePlugins2.clear();
                    measureAdapter.notifyDataSetChanged();
                    Date bd2 = new Date(date.getTime());
                    bd2.setHours(0);
                    bd2.setMinutes(0);
                    bd2.setSeconds(0);

                    Date ed2 = new Date(date.getTime());
                    ed2.setHours(23);
                    ed2.setMinutes(59);
                    ed2.setSeconds(0);
                    SimpleDateFormat f2 = new SimpleDateFormat(
                            "yyyy-MM-dd HH-mm");
                    new Thread(new GetPlansHttp(HuluApplication.userid,
                            String.valueOf(bd2.getTime() / 1000), String
                            .valueOf((ed2.getTime() / 1000)), handler2))
                            .start();

                    break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };
    private boolean flag = false;

    /**
     * Receives GetPlansHttp replies. For what 101, each plan is appended as an "sch" row with tag
     * 1, in reverse list order, after the measure rows already in measurePlugins2. That list is
     * not cleared first, so the result depends on handler having just rebuilt it. For what 102,
     * plans is emptied but the rows already shown stay.
     */
    Handler handler2 = new Handler() {

        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    flag = true;
                    plans.clear();
                    // msg.obj must be a List<Plan> here; addAll of null would throw.
                    plans.addAll((List<Plan>) msg.obj);
                    for (int i = plans.size() - 1; i >= 0; i--) {
                        Measure.MeasurePlugin measurePlugin = new Measure.MeasurePlugin();
                        measurePlugin.setKey("sch");
                        measurePlugin.setText(plans.get(i).getCon());
                        measurePlugin.setBt(plans.get(i).getBt());
                        measurePlugin.setEt(plans.get(i).getEt());
                        measurePlugin.setId(plans.get(i).getId());
                        measurePlugin.setTag(1);
                        measurePlugins2.add(measurePlugin);
                    }
                    measureAdapter.notifyDataSetChanged();
                    break;
                case 102:
                    plans.clear();

                    measureAdapter.notifyDataSetChanged();
                    break;

                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Receives the GetWeatherHttp reply; the forecast list must hold at least three entries. If
     * the first entry's getFa is an empty string, the second entry is stored and shown under the
     * first eight characters of the reply time; otherwise the first entry is used. The second and
     * third entries are then cached for the device's tomorrow and the day after, keyed yyyyMMdd,
     * the same way the grid taps look them up.
     */
    Handler handler3 = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:

                    Forecast forecast = (Forecast) msg.obj;
                    Forecast.Forecast2 forecasts2 = forecast.getForecasts().get(0);
                    Forecast.Forecast2 forecasts3 = forecast.getForecasts().get(1);
                    Forecast.Forecast2 forecasts4 = forecast.getForecasts().get(2);
                    try {
                        // A failure here, such as a null getFa, is printed, and the caching below
                        // still runs.
                        if (forecasts2.getFa().equals("")) {
                            dao.add(forecast.getTime().substring(0, 8), forecasts3.getFa(),
                                    forecasts3.getFb(), forecasts3.getFc(), forecasts3.getFd());
                            weather_icon.setImageResource(ForecastUtils
                                    .getWeatherIcon(forecasts3.getFa()));
                            weather.setText("白天天气"
                                    + ForecastUtils.getWeather(forecasts3
                                    .getFa()) + ",温度" + forecasts3.getFc()
                                    + "℃,夜间天气"
                                    + ForecastUtils.getWeather(forecasts3
                                    .getFb()) + ",温度" + forecasts3.getFd()
                                    + "℃");
                        } else {

                            dao.add(forecast.getTime().substring(0, 8), forecasts2.getFa(),
                                    forecasts2.getFb(), forecasts2.getFc(), forecasts2.getFd());

                            weather_icon.setImageResource(ForecastUtils
                                    .getWeatherIcon(forecasts2.getFa()));
                            weather.setText("白天天气"
                                    + ForecastUtils.getWeather(forecasts2
                                    .getFa()) + ",温度" + forecasts2.getFc()
                                    + "℃,夜间天气"
                                    + ForecastUtils.getWeather(forecasts2
                                    .getFb()) + ",温度" + forecasts2.getFd()
                                    + "℃");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // 缓存明天和后天的天气
                    Calendar c2 = Calendar.getInstance();
                    // The Calendar starts from the device's current time, not the reply time, so
                    // these keys follow the phone's date.
                    c2.add(Calendar.DAY_OF_MONTH, 1);
                    SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
                    dao.add(f.format(c2.getTime()), forecasts3.getFa(),
                            forecasts3.getFb(), forecasts3.getFc(), forecasts3.getFd());

                    c2.add(Calendar.DAY_OF_MONTH, 1);
                    dao.add(f.format(c2.getTime()), forecasts4.getFa(),
                            forecasts4.getFb(), forecasts4.getFc(), forecasts4.getFd());

                    break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };

    public boolean onDown(MotionEvent arg0) {
        return false;
    }

    /**
     * Formats the header as a four-digit year, 年, a two-digit month and 月.
     */
    SimpleDateFormat f = new SimpleDateFormat("yyyy年MM月");

    /**
     * 横向滑动超过120时切换月份
     */
    public boolean onFling(MotionEvent e1, MotionEvent e2, float arg2,
                           float arg3) {
        // Moves the month grid by one month for each horizontal fling longer than 120 pixels from
        // start point to end point. jumpMonth is passed to CalendarAdapter together with today's
        // year, month and day. The header is recomputed from the present time plus index or minus
        // index2, and both equal the new jumpMonth. Example: starting from 0, two left flings
        // label now + 1, then now + 2.
        Calendar c = Calendar.getInstance();

        Date d = new Date();
        c.setTime(d);
        // e1 is the down event, so a positive difference means the finger ended to the left of
        // where it started.
        if (e1.getX() - e2.getX() > 120) {
            // 向左滑动

            Animation left = AnimationUtils.loadAnimation(context,
                    R.anim.push_left_in);
            gridView.setAnimation(left);
            jumpMonth++; // 下一个月
            calAdapter = new CalendarAdapter(context, MainFragment.this
                    .getResources(), jumpMonth, jumpYear, year_c, month_c,
                    day_c);
            gridView.setAdapter(calAdapter);

            // Here index equals the new jumpMonth. Example: from index 1 and jumpMonth 0, the
            // first left fling adds 1 month, then index becomes 2.
            c.add(Calendar.MONTH, index);
            d = c.getTime();
            MainActivity.date.setText(f.format(d));
            index++;
            index2--;

            return true;
        } else if (e1.getX() - e2.getX() < -120) {
            // 向右滑动

            Animation right = AnimationUtils.loadAnimation(context,
                    R.anim.push_right_in);
            gridView.setAnimation(right);

            jumpMonth--; // 上一个月
            calAdapter = new CalendarAdapter(context, MainFragment.this
                    .getResources(), jumpMonth, jumpYear, year_c, month_c,
                    day_c);
            gridView.setAdapter(calAdapter);

            // Here -index2 equals the new jumpMonth. Example: after one left fling index2 is 0, so
            // a right fling adds 0 months and the header returns to the current month.
            c.add(Calendar.MONTH, -index2);
            d = c.getTime();
            MainActivity.date.setText(f.format(d));
            index2++;
            index--;

            return true;
        }

        if (e2.getY() - e1.getY() > 120) {
            // 向下滑动

        } else if (e2.getY() - e1.getY() < 120) {
            // 向上滑动

        }
        // Vertical or short moves return false, leaving the event unconsumed.
        return false;
    }

    public void onLongPress(MotionEvent arg0) {

    }

    public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
                            float arg3) {

        return false;
    }

    public void onShowPress(MotionEvent arg0) {

    }

    public boolean onSingleTapUp(MotionEvent arg0) {
        return false;
    }

    /**
     * Flattened plugins in server order, before reversal.
     */
    List<Measure.MeasurePlugin> measurePlugins = new ArrayList<Measure.MeasurePlugin>();
    /**
     * Rows that back measureAdapter. handler, handler2 and addSchedule fill it; the grid tap
     * handlers empty it.
     */
    List<Measure.MeasurePlugin> measurePlugins2 = new ArrayList<Measure.MeasurePlugin>();

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        // Opens the tapped row. "sch" rows, built from plans by handler2 and addSchedule, go to
        // PlanActivity with where set to 2; any other row goes to WebViewActivity with where set
        // to 1. Both pass the plugin as the "mp" extra. getKey must be non-null, because equals is
        // called on it.
        Measure.MeasurePlugin mp = measureAdapter.getItem(position);

        if (mp.getKey().equals("sch")) {
            Intent intent = new Intent(context, PlanActivity.class);
            intent.putExtra("where", 2);
            intent.putExtra("mp", mp);
            startActivity(intent);
        } else {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("where", 1);
            try {
                intent.putExtra("mp", mp);

            } catch (Exception e) {
                e.printStackTrace();
            }

            startActivity(intent);
        }
    }
}
