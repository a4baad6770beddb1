/*
 * Edits an existing schedule entry passed in as the Serializable extra "mp". onCreate fills the
 * text and the begin and end date and time fields from its bt and et, which are Unix times in
 * seconds. The user changes dates and times through picker dialogs, which write formatted text
 * into the TextViews. "done" then rebuilds both Dates by parsing that text, requires begin to be
 * before end, and starts UpdatePlanHttp on a new thread with both times back in seconds. The
 * handler shows a toast for the reply, and on 101 also closes the screen.
 */
package com.dorrirex.huluer.activity;

import android.annotation.SuppressLint;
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
import com.dorrirex.huluer.entity.Measure;
import com.dorrirex.huluer.https.UpdatePlanHttp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PlanActivity extends Activity implements View.OnClickListener{

	private RelativeLayout back;
	private RelativeLayout rl_begin_date;
	private RelativeLayout rl_begin_time;
	private RelativeLayout rl_end_date;
	private RelativeLayout rl_end_time;
	private TextView done,begin_date,begin_time,end_date,end_time;
	private CheckBox checkBox;
	private EditText content;
	/**
	 * When true, done ignores the time fields and uses 00:00 for the begin and 23:59 for the end.
	 */
	private boolean isAllDay = false;
	/**
	 * Set once from the entry in onCreate and reassigned on each done from the parsed text.
	 */
	private Date b_date;
	private Date e_date;
	private Measure.MeasurePlugin measurePlugin;
	private Context context;
	private int where;
	
	/**
	 * Created on the main thread, so the replies from UpdatePlanHttp are shown there: 101 shows a
	 * success toast and finishes, and 102 shows a failure toast and keeps the screen open for
	 * another try.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 101:
				Toast.makeText(context, R.string.update_schedule_success, Toast.LENGTH_SHORT).show();
				finish();
				break;

			case 102:
				Toast.makeText(context, R.string.update_schedule_failed, Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	
	/**
	 * Read once when the activity is constructed. These values only seed the pickers, so every
	 * picker opens on the date and time at creation, with month 0-based as Calendar gives it.
	 */
	Calendar c = Calendar.getInstance();
	int year = c.get(Calendar.YEAR);
	int month = c.get(Calendar.MONTH);
	int day = c.get(Calendar.DAY_OF_MONTH);
	int h_hour = c.get(Calendar.HOUR_OF_DAY);
	int h_minute = c.get(Calendar.MINUTE);
	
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
			
  @SuppressLint("SimpleDateFormat")
@Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.schedule);
    
    init();
    
    try {
        // Any failure in this block is caught below and leaves the fields as the layout has them:
        // a missing extra, a null text, or a bt or et that is not numeric.
        measurePlugin = (Measure.MeasurePlugin) getIntent().getSerializableExtra("mp");
        
        content.setText(measurePlugin.getText());
        
        // Seconds are turned into the milliseconds Date expects. For example, "86400" becomes
        // 86,400,000 ms.
        b_date=new Date(Long.parseLong(measurePlugin.getBt())*1000);
        e_date=new Date(Long.parseLong(measurePlugin.getEt())*1000);
        
        b_year = b_date.getYear();
        b_month = b_date.getMonth();
        b_day = b_date.getDay();
         
        e_year = e_date.getYear();
        e_month = e_date.getMonth();
        e_day = e_date.getDay();
        
        // Writes year, month and day with their Chinese markers, then E, the weekday name in the
        // default locale. done later cuts the text back to the part ending at "日".
        SimpleDateFormat formatter= new SimpleDateFormat("yyyy年MM月dd日E");
        SimpleDateFormat formatter_time = new SimpleDateFormat("HH:mm");
        
        begin_date.setText(formatter.format(b_date));
        begin_time.setText(formatter_time.format(b_date));
        end_date.setText(formatter.format(e_date));
        end_time.setText(formatter_time.format(e_date));
        
        // The entry counts as all-day only when the begin shows exactly 00:00 and the end shows
        // exactly 23:59.
        if(formatter_time.format(b_date).equals("00:00")){
        	if(formatter_time.format(e_date).equals("23:59")){
        		checkBox.setChecked(true);
        		isAllDay = true;
        	}
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
  }

private void init() {
	context = this;
	
	back = (RelativeLayout)findViewById(R.id.back);
	done = (TextView)findViewById(R.id.done);
	begin_date = (TextView)findViewById(R.id.begin_date);
	begin_time = (TextView)findViewById(R.id.begin_time);
	end_date = (TextView)findViewById(R.id.end_date);
	end_time = (TextView)findViewById(R.id.end_time);
	rl_begin_date = (RelativeLayout)findViewById(R.id.rl_begin_date);
	rl_begin_time = (RelativeLayout)findViewById(R.id.rl_begin_time);
	rl_end_date = (RelativeLayout)findViewById(R.id.rl_end_date);
	rl_end_time = (RelativeLayout)findViewById(R.id.rl_end_time);
	checkBox = (CheckBox)findViewById(R.id.checkbox);
	content = (EditText)findViewById(R.id.content);
	
	back.setOnClickListener(this);
	done.setOnClickListener(this);
	rl_begin_date.setOnClickListener(this);
	rl_begin_time.setOnClickListener(this);
	rl_end_date.setOnClickListener(this);
	rl_end_time.setOnClickListener(this);
	// Checking the box overwrites both time texts. Unchecking only clears the flag, so the times
	// stay at 00:00 and 23:59 until the user picks new ones.
	checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked){
				isAllDay = true;
				begin_time.setText("00:00");
				end_time.setText("23:59");
			}else{
				isAllDay = false;
			}
		}
	});
};


@SuppressLint("SimpleDateFormat")
@Override
public void onClick(View v) {
	switch (v.getId()) {
	case R.id.back:
		finish();
		
		break;
	case R.id.done:
		// A userid of -101 is handled as not logged in: a no_login toast is shown and nothing is
		// sent.
		if(HuluApplication.userid==-101){
			Toast.makeText(this, R.string.no_login, Toast.LENGTH_SHORT).show();
		}else{
			String conString= content.getText().toString();
			if(conString==null||conString.equals("")){
				Toast.makeText(this, R.string.input_schedule, Toast.LENGTH_SHORT).show();
				return ;
			}else{
				// Both the begin date and the begin time must have text before the end is checked.
				if(begin_date.getText()==null||begin_time.getText()==null||begin_date.getText().equals("")||begin_time.getText().equals("")){
					Toast.makeText(this, R.string.chose_begin, Toast.LENGTH_SHORT).show();
					return ;
				}else{
					if(end_date.getText()==null||end_time.getText()==null||end_date.getText().equals("")||end_time.getText().equals("")){
						Toast.makeText(this, R.string.chose_end, Toast.LENGTH_SHORT).show();
						return ;
					}else{
						// the date text ends with the weekday (in the phone's language), which is cut off after "日" before parsing
						SimpleDateFormat f=new SimpleDateFormat("yyyy年MM月dd日HH:mm");
							if(isAllDay){
								try {
									// The fixed times are appended here, whatever the time fields
									// show.
									b_date = f.parse(begin_date.getText().toString().substring(0, begin_date.getText().toString().indexOf("日")+1)+"00:00");
									e_date = f.parse(end_date.getText().toString().substring(0,end_date.getText().toString().indexOf("日")+1)+"23:59");
								} catch (ParseException e) {
									e.printStackTrace();
								}
								System.out.println(f.format(b_date));
								System.out.println(f.format(e_date));
								// The check is strict: equal begin and end times are rejected with
								// a toast saying the start time must be earlier than the end time.
								if(b_date.before(e_date)){
									// getTime()/1000 turns milliseconds back into the seconds
									// format that onCreate read from bt and et. The entry id comes
									// from the plugin passed in.
									new Thread(new UpdatePlanHttp(HuluApplication.userid,measurePlugin.getId(),conString,String.valueOf((b_date.getTime()/1000)),String.valueOf((e_date.getTime()/1000)),handler)).start();
								}else{
									Toast.makeText(context, "开始时间应小于结束时间", Toast.LENGTH_SHORT).show();
								}
							}else{
								try {
									// The time texts are used as shown, so they must be in HH:mm
									// form, which the time pickers and onCreate both produce.
									b_date = f.parse(begin_date.getText().toString().substring(0, begin_date.getText().toString().indexOf("日")+1)+begin_time.getText().toString());
									e_date = f.parse(end_date.getText().toString().substring(0,end_date.getText().toString().indexOf("日")+1)+end_time.getText().toString());
								} catch (ParseException e) {
									e.printStackTrace();
								}
								if(b_date.before(e_date)){
									new Thread(new UpdatePlanHttp(HuluApplication.userid,measurePlugin.getId(),conString,String.valueOf((b_date.getTime()/1000)),String.valueOf((e_date.getTime()/1000)),handler)).start();
								}else{
									Toast.makeText(context, "开始时间应小于结束时间", Toast.LENGTH_SHORT).show();
								}
							}
						}
				}
				
			}
		}
		break;
	case R.id.rl_begin_date:
		// The picker opens on the date captured at creation, not on the begin date currently
		// shown.
		new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker dp, int year, int month, int day) {
				 b_year = year;
				 b_month = month;
				 b_day = day;
				 
				 // The old Date(int,int,int) constructor takes the year minus 1900 and a 0-based
				 // month. The month therefore matches DatePicker's 0-based month as it is.
				 Date date = new Date(year-1900,month,day);
				 SimpleDateFormat f=new SimpleDateFormat("yyyy年MM月dd日E");
				 begin_date.setText(f.format(date));
			}
		}, year, month, day).show();
		
		
		break;
	case R.id.rl_begin_time:
		// The picker opens on the time captured at creation, in 24-hour mode.
		new TimePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				b_hour = hourOfDay;
				b_minute = minute;
				// Pads single digits to the HH:mm form. For example, 9:10 becomes "09:10", 14:05
				// becomes "14:05", 7:05 becomes "07:05", and 14:30 stays "14:30".
				if(b_hour<10&b_minute>9){
					begin_time.setText("0"+b_hour+":"+b_minute);
				}else if(b_minute<10&&b_hour>9){
					begin_time.setText(b_hour+":"+"0"+b_minute);
				}else if(b_hour<10&&b_minute<10){
					begin_time.setText("0"+b_hour+":"+"0"+b_minute);
				}else{
					begin_time.setText(b_hour+":"+b_minute);
				}
			}
		}, h_hour, h_minute, true).show();
		
		break;
	case R.id.rl_end_date:
		// Mirrors the begin-date picker but writes the end fields.
		new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker dp, int year, int month, int day) {
				 e_year = year;
				 e_month = month;
				 e_day = day;
				 Date date = new Date(year-1900,month,day);
				 SimpleDateFormat f=new SimpleDateFormat("yyyy年MM月dd日E");
				 end_date.setText(f.format(date));
			}
		}, year, month, day).show();
		
		break;
	case R.id.rl_end_time:
		// Mirrors the begin-time picker and pads e_hour and e_minute the same way before writing
		// end_time.
		new TimePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				e_hour = hourOfDay;
				e_minute = minute;
				if(e_hour<10&e_minute>9){
					end_time.setText("0"+e_hour+":"+e_minute);
				}else if(e_minute<10&&e_hour>9){
					end_time.setText(e_hour+":"+"0"+e_minute);
				}else if(e_hour<10&&e_minute<10){
					end_time.setText("0"+e_hour+":"+"0"+e_minute);
				}else{
					end_time.setText(e_hour+":"+e_minute);
				}
			}
		}, h_hour, h_minute, true).show();
		
		break;
	default:
		break;
	}
}


}
