/*
 * Weather forecast that GetWeatherHttp builds from a response: time takes the f0 string, and
 * forecasts gets one Forecast2 per entry of the f1 array. Forecast2 copies fa through fd from keys
 * of the same names. Its date has a setter but no getter, and GetWeatherHttp never sets it.
 */
package com.dorrirex.huluer.entity;

import java.util.List;

public class Forecast {

	private String time;
	private List<Forecast2> forecasts;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public List<Forecast2> getForecasts() {
		return forecasts;
	}

	public void setForecasts(List<Forecast2> forecasts) {
		this.forecasts = forecasts;
	}

	public static class Forecast2 {

		private String date;
		private String fa;
		private String fb;
		private String fc;
		private String fd;

		public void setDate(String date) {
			this.date = date;
		}

		public String getFa() {
			return fa;
		}

		public void setFa(String fa) {
			this.fa = fa;
		}

		public String getFb() {
			return fb;
		}

		public void setFb(String fb) {
			this.fb = fb;
		}

		public String getFc() {
			return fc;
		}

		public void setFc(String fc) {
			this.fc = fc;
		}

		public String getFd() {
			return fd;
		}

		public void setFd(String fd) {
			this.fd = fd;
		}
	}
}
