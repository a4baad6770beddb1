/*
 * Collects a schedule entry: free text plus begin and end dates and times chosen through picker
 * dialogs, with an all-day option. Each picker callback stores its values in the b_ or e_ int
 * fields and writes a formatted label. Done checks login, text and the labels, then builds two
 * Date objects, requires begin strictly before end, and sends both as epoch seconds through
 * AddPlanHttp on a new thread. The handler turns reply code 101 into a success toast and closes
 * the screen, and turns 102 into a failure toast.
 */
package com.dorrirex.huluer.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dorrirex.huluer.HuluApplication;
import com.dorrirex.huluer.R;
import com.dorrirex.huluer.https.AddPlanHttp;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AddPlanActivity extends Activity implements View.OnClickListener {
	private RelativeLayout back;
	private TextView done;

	private TextView begin_date;
	private TextView begin_time;
	private TextView end_date;
	private TextView end_time;

	private RelativeLayout rl_begin_date;
	private RelativeLayout rl_begin_time;
	private RelativeLayout rl_end_date;
	private RelativeLayout rl_end_time;

	private CheckBox checkBox;
	private EditText content;
	private boolean isAllDay = false;
	private Date b_date;// 开始时间
	private Date e_date;// 结束时间
	private Context context;

	/**
	 * Created with the activity on the main thread, so messages sent to it from another thread are
	 * handled where toasts and finish are allowed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101:// 添加成功
				Toast.makeText(context, R.string.schedule_success, Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 102:// 添加记事失败
				Toast.makeText(context, R.string.schedule_failed, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.schedule);
		init();
	}

	private void init() {
		context = this;
		back = (RelativeLayout) findViewById(R.id.back);
		done = (TextView) findViewById(R.id.done);
		begin_date = (TextView) findViewById(R.id.begin_date);
		begin_time = (TextView) findViewById(R.id.begin_time);
		end_date = (TextView) findViewById(R.id.end_date);
		end_time = (TextView) findViewById(R.id.end_time);

		rl_begin_date = (RelativeLayout) findViewById(R.id.rl_begin_date);
		rl_begin_time = (RelativeLayout) findViewById(R.id.rl_begin_time);
		rl_end_date = (RelativeLayout) findViewById(R.id.rl_end_date);
		rl_end_time = (RelativeLayout) findViewById(R.id.rl_end_time);
		checkBox = (CheckBox) findViewById(R.id.checkbox);
		content = (EditText) findViewById(R.id.content);

		back.setOnClickListener(this);
		done.setOnClickListener(this);
		rl_begin_date.setOnClickListener(this);
		rl_begin_time.setOnClickListener(this);
		rl_end_date.setOnClickListener(this);
		rl_end_time.setOnClickListener(this);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				// All-day sets the times to 00:00 and 23:59, labels and fields alike, so unticking
				// it sends what the labels show.
				if (isChecked) {
					isAllDay = true;
					b_hour = b_minute = 0;
					e_hour = 23;
					e_minute = 59;
					begin_time.setText("00:00");
					end_time.setText("23:59");
				} else {
					isAllDay = false;
				}
			}
		});
	}

	/**
	 * Captured once when the activity is constructed and used only as the pickers' starting
	 * values; calendar must stay declared above the fields that read it.
	 */
	Calendar calendar = Calendar.getInstance();
	int year = calendar.get(Calendar.YEAR);
	int month = calendar.get(Calendar.MONTH);
	int day = calendar.get(Calendar.DAY_OF_MONTH);
	int hour = calendar.get(Calendar.HOUR_OF_DAY);
	int minute = calendar.get(Calendar.MINUTE);
	/**
	 * These stay 0 until a picker (or, for the times, the all-day box) sets them. Only the labels
	 * show whether a value was picked.
	 */
	int b_year = 0;
	int b_month = 0;
	int b_day = 0;
	int b_hour = 0;
	int b_minute = 0;
	int e_year = 0;
	int e_month = 0;
	int e_day = 0;
	int e_hour = 0;
	int e_minute = 0;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.done:
			if (HuluApplication.userid == -101) {
				Toast.makeText(this, R.string.no_login, Toast.LENGTH_SHORT).show();
			} else {
				String conString = content.getText().toString();
				// Empty content stops here with the input_schedule toast, before any date check.
				if (conString != null && !conString.equals("")) {
					// Begin is checked before end, so with both missing only the chose_begin toast
					// appears.
					if (begin_date.getText() == null
							|| begin_time.getText() == null
							|| begin_date.getText().equals("")
							|| begin_time.getText().equals("")) {
						Toast.makeText(this, R.string.chose_begin, Toast.LENGTH_SHORT).show();
					} else {
						if (end_date.getText() == null
								|| end_time.getText() == null
								|| end_date.getText().equals("")
								|| end_time.getText().equals("")) {
							Toast.makeText(this, R.string.chose_end, Toast.LENGTH_SHORT).show();
						} else {
							// sf is used only for the log lines below.
							SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH-mm");
							// In all-day mode the times are forced to 00:00 and 23:59 whatever the
							// hour and minute fields hold, so begin and end on the same date span
							// that whole day and pass the before check.
							if (isAllDay) {
								// Date's constructor takes years since 1900 and a zero-based
								// month, matching DatePicker's monthOfYear, so the third month
								// arrives as 2 and is passed as 2.
								b_date = new Date(b_year - 1900, b_month,
										b_day, 0, 0);
								e_date = new Date(e_year - 1900, e_month,
										e_day, 23, 59);
								System.out.println(sf.format(b_date));
								System.out.println(sf.format(e_date));
								if (b_date.before(e_date)) {
									// getTime gives milliseconds from the epoch for the fields
									// read in the device's local time zone; dividing by 1000 sends
									// whole seconds as strings.
									new Thread(new AddPlanHttp(
											HuluApplication.userid, conString,
											String.valueOf(b_date.getTime()
													/ 1000),
											String.valueOf(e_date.getTime()
													/ 1000), handler))
											.start();
								} else {
									Toast.makeText(context, "开始时间应小于结束时间", Toast.LENGTH_SHORT)
											.show();
								}
							} else {
								b_date = new Date(b_year - 1900, b_month,
										b_day, b_hour, b_minute);
								e_date = new Date(e_year - 1900, e_month,
										e_day, e_hour, e_minute);
								// before is strict, so an identical begin and end, such as both
								// 10:00 on one day, is rejected with the toast.
								if (b_date.before(e_date)) {
									new Thread(new AddPlanHttp(
											HuluApplication.userid, conString,
											String.valueOf(b_date.getTime()
													/ 1000),
											String.valueOf(e_date.getTime()
													/ 1000), handler))
											.start();
								} else {
									Toast.makeText(context, "开始时间应小于结束时间", Toast.LENGTH_SHORT)
											.show();
								}
							}
						}
					}
				} else {
					Toast.makeText(this, R.string.input_schedule, Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.rl_begin_date:
			DatePickerDialog datePicker = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT,
					new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							b_year = year;
							b_month = monthOfYear;
							b_day = dayOfMonth;
							Date date = new Date(year - 1900, monthOfYear,
									dayOfMonth);
							SimpleDateFormat sf = new SimpleDateFormat(
									"yyyy年MM月dd日E");
							begin_date.setText(sf.format(date));
						}
					}, year, month, day);
			datePicker.show();
			break;
		case R.id.rl_begin_time:
			TimePickerDialog timePicker = new TimePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT,
					new TimePickerDialog.OnTimeSetListener() {

						@Override
						public void onTimeSet(TimePicker view, int hourOfDay,
								int minute) {
							// The minute parameter shadows the field minute, so the field keeps
							// the starting value used to open the dialog.
							b_hour = hourOfDay;
							b_minute = minute;
							// Pads each part to two digits, and the four branches cover every
							// case: 9:05 takes the third branch and shows "09:05", while 14:30
							// takes the last and shows "14:30".
							if (b_hour < 10 && b_minute > 9) {
								begin_time.setText("0" + b_hour + ":" + b_minute);
							} else if (b_minute < 10 && b_hour > 9) {
								begin_time.setText(b_hour + ":" + "0" + b_minute);
							} else if (b_hour < 10 && b_minute < 10) {
								begin_time.setText("0" + b_hour + ":" + "0"
										+ b_minute);
							} else {
								begin_time.setText(b_hour + ":" + b_minute);
							}
						}
					}, hour, minute, true);
			timePicker.show();
			break;
		case R.id.rl_end_date:
			datePicker = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT,
					new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							e_year = year;
							e_month = monthOfYear;
							e_day = dayOfMonth;
							Date date = new Date(year - 1900, monthOfYear,
									dayOfMonth);
							SimpleDateFormat sf = new SimpleDateFormat(
									"yyyy年MM月dd日E");
							end_date.setText(sf.format(date));
						}
					}, year, month, day);
			datePicker.show();
			break;
		case R.id.rl_end_time:
			// Works like the begin time but fills the e_ fields and the end_time label; the dialog
			// opens in 24-hour mode at the time captured when the activity was built.
			timePicker = new TimePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {

				@Override
				public void onTimeSet(TimePicker view, int hourOfDay,
						int minute) {
					e_hour = hourOfDay;
					e_minute = minute;
					if (e_hour < 10 && e_minute > 9) {
						end_time.setText("0" + e_hour + ":" + e_minute);
					} else if (e_minute < 10 && e_hour > 9) {
						end_time.setText(e_hour + ":" + "0" + e_minute);
					} else if (e_hour < 10 && e_minute < 10) {
						end_time.setText("0" + e_hour + ":" + "0" + e_minute);
					} else {
						end_time.setText(e_hour + ":" + e_minute);
					}
				}

			}, hour, minute, true);
			timePicker.show();
			break;
		}
	}
}
