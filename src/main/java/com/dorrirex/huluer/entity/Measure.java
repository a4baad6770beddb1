/*
 * Data holders for measurement records. A Measure wraps an id and a list of MeasurePlugin records.
 * Each record has its own strings, an int tag and a list of MeasurePluginSub key and number pairs.
 * Only the nested types implement Serializable, and Measure's mt and ut can be set but not read
 * back.
 */
package com.dorrirex.huluer.entity;

import java.io.Serializable;
import java.util.List;

public class Measure {

	private int id;
	private String mt;
	private String ut;
	private List<MeasurePlugin> list;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setMt(String mt) {
		this.mt = mt;
	}

	public void setUt(String ut) {
		this.ut = ut;
	}

	public List<MeasurePlugin> getList() {
		return list;
	}

	public void setList(List<MeasurePlugin> list) {
		this.list = list;
	}

	/**
	 * Serializing a record also serializes its list, so the list's runtime type must itself be
	 * serializable; MeasurePluginSub implements Serializable for the same reason.
	 */
	public static class MeasurePlugin implements Serializable {

		private String key;
		private int id;
		private String time;
		private String text;
		private String bt;
		private String et;
		private int tag;
		private List<MeasurePluginSub> list;

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getBt() {
			return bt;
		}

		public void setBt(String bt) {
			this.bt = bt;
		}

		public String getEt() {
			return et;
		}

		public void setEt(String et) {
			this.et = et;
		}

		public int getTag() {
			return tag;
		}

		public void setTag(int tag) {
			this.tag = tag;
		}

		public List<MeasurePluginSub> getList() {
			return list;
		}

		public void setList(List<MeasurePluginSub> list) {
			this.list = list;
		}
	}

	public static class MeasurePluginSub implements Serializable {

		private String key;
		/**
		 * The number is kept as a String, so no numeric parsing or range check happens here.
		 */
		private String num;

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getNum() {
			return num;
		}

		public void setNum(String num) {
			this.num = num;
		}
	}
}
