/*
 * Static lookups that turn forecast code strings into Chinese display text for weather, wind
 * direction and wind power, and into drawable ids for weather icons. Each method compares the code
 * with every listed literal by exact string equality. Codes must therefore match the expected
 * padding: two digits for weather ("07"), one digit for wind ("7"). A code that matches nothing
 * yields null, or 0 for icons.
 */
package com.dorrirex.huluer.tools;

import com.dorrirex.huluer.R;

public class ForecastUtils {

	public static String getAreaId(String code) {

		return null;
	}

	// 根据不同的code 返回不同的天气
	public static String getWeather(String code) {
		// code must be non-null because equals is called on it; the literals are distinct, so at
		// most one branch assigns, e.g. "07" gives "小雨" while "7" gives null.
		String weather = null;
		if (code.equals("00")) {
			weather = "晴";
		}
		if (code.equals("01")) {
			weather = "多云";
		}
		if (code.equals("02")) {
			weather = "阴";
		}
		if (code.equals("03")) {
			weather = "阵雨";
		}
		if (code.equals("04")) {
			weather = "雷阵雨";
		}
		if (code.equals("05")) {
			weather = "雷阵雨伴有冰雹";
		}
		if (code.equals("06")) {
			weather = "雨夹雪";
		}
		if (code.equals("07")) {
			weather = "小雨";
		}
		if (code.equals("08")) {
			weather = "中雨";
		}
		if (code.equals("09")) {
			weather = "大雨";
		}
		if (code.equals("10")) {
			weather = "暴雨";
		}
		if (code.equals("11")) {
			weather = "大暴雨";
		}
		if (code.equals("12")) {
			weather = "特大暴雨";
		}
		if (code.equals("13")) {
			weather = "阵雪";
		}
		if (code.equals("14")) {
			weather = "小雪";
		}
		if (code.equals("15")) {
			weather = "中雪";
		}
		if (code.equals("16")) {
			weather = "大雪";
		}
		if (code.equals("17")) {
			weather = "暴雪";
		}
		if (code.equals("18")) {
			weather = "雾";
		}
		if (code.equals("19")) {
			weather = "冻雨";
		}
		if (code.equals("20")) {
			weather = "沙尘暴";
		}
		if (code.equals("21")) {
			weather = "小到中雨";
		}
		if (code.equals("22")) {
			weather = "中到大雨";
		}
		if (code.equals("23")) {
			weather = "大到暴雨";
		}
		if (code.equals("24")) {
			weather = "暴雨到大暴雨";
		}
		if (code.equals("25")) {
			weather = "大暴雨到特大暴雨";
		}
		if (code.equals("26")) {
			weather = "小到中雪";
		}
		if (code.equals("27")) {
			weather = "中到大雪";
		}
		if (code.equals("28")) {
			weather = "大到暴雪";
		}
		if (code.equals("29")) {
			weather = "浮尘";
		}
		if (code.equals("30")) {
			weather = "扬沙";
		}
		if (code.equals("31")) {
			weather = "强沙尘暴";
		}
		// The listed codes jump from "31" to "53", so anything in between returns null.
		if (code.equals("53")) {
			weather = "霾";
		}
		// "99" has its own text, unlike unknown codes, which give null.
		if (code.equals("99")) {
			weather = "无";
		}
		return weather;
	}

	// 根据不同的code 返回不同的风向
	public static String getWindFor(String code) {
		String windfor = null;
		// Only the single digits "0" to "9" match; "00" or "10" return null.
		if (code.equals("0")) {
			windfor = "无持续风向";
		}
		if (code.equals("1")) {
			windfor = "东北风";
		}
		if (code.equals("2")) {
			windfor = "东风";
		}
		if (code.equals("3")) {
			windfor = "东南风";
		}
		if (code.equals("4")) {
			windfor = "南风";
		}
		if (code.equals("5")) {
			windfor = "西南风";
		}
		if (code.equals("6")) {
			windfor = "西风";
		}
		if (code.equals("7")) {
			windfor = "西北风";
		}
		if (code.equals("8")) {
			windfor = "北风";
		}
		if (code.equals("9")) {
			windfor = "旋转风";
		}
		return windfor;
	}

	// 根据不同的code 返回不同的风力
	public static String getWindPower(String code) {
		String windpower = null;
		// "0" has its own text, and "1" to "9" map to two-level ranges that rise one step per
		// code, e.g. "3" gives "5-6级".
		if (code.equals("0")) {
			windpower = "微风";
		}
		if (code.equals("1")) {
			windpower = "3-4级";
		}
		if (code.equals("2")) {
			windpower = "4-5级";
		}
		if (code.equals("3")) {
			windpower = "5-6级";
		}
		if (code.equals("4")) {
			windpower = "6-7级";
		}
		if (code.equals("5")) {
			windpower = "7-8级";
		}
		if (code.equals("6")) {
			windpower = "8-9级";
		}
		if (code.equals("7")) {
			windpower = "9-10级";
		}
		if (code.equals("8")) {
			windpower = "10-11级";
		}
		if (code.equals("9")) {
			windpower = "11-12级";
		}
		return windpower;
	}

	// 天气图标
	public static int getWeatherIcon(String code) {
		// 0 marks "no icon", since Android resource ids are never 0; only "00" to "12" have icons,
		// so "13" or "53" return 0 even though getWeather has text for them.
		int icon = 0;
		if (code.equals("00")) {
			icon = R.drawable.f00;
		}
		if (code.equals("01")) {
			icon = R.drawable.f01;
		}
		if (code.equals("02")) {
			icon = R.drawable.f02;
		}
		if (code.equals("03")) {
			icon = R.drawable.f03;
		}
		if (code.equals("04")) {
			icon = R.drawable.f04;
		}
		if (code.equals("05")) {
			icon = R.drawable.f05;
		}
		if (code.equals("06")) {
			icon = R.drawable.f06;
		}
		if (code.equals("07")) {
			icon = R.drawable.f07;
		}
		if (code.equals("08")) {
			icon = R.drawable.f08;
		}
		if (code.equals("09")) {
			icon = R.drawable.f09;
		}
		if (code.equals("10")) {
			icon = R.drawable.f10;
		}
		if (code.equals("11")) {
			icon = R.drawable.f11;
		}
		if (code.equals("12")) {
			icon = R.drawable.f12;
		}

		return icon;

	}
}
