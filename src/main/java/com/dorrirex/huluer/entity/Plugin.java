/*
 * Plain data holder for a plugin entry: two ints and seven strings, each with a getter and setter.
 * Nothing is validated or parsed; murl and durl are kept as plain strings.
 */
package com.dorrirex.huluer.entity;

public class Plugin {

	private int id;
	private String na;
	private String ic;
	private String img;
	private String des;
	private String murl;
	private String durl;
	/**
	 * Kept as a String, so no date parsing happens here.
	 */
	private String tm;
	private int va;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNa() {
		return na;
	}

	public void setNa(String na) {
		this.na = na;
	}

	public String getIc() {
		return ic;
	}

	public void setIc(String ic) {
		this.ic = ic;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getMurl() {
		return murl;
	}

	public void setMurl(String murl) {
		this.murl = murl;
	}

	public String getDurl() {
		return durl;
	}

	public void setDurl(String durl) {
		this.durl = durl;
	}

	public String getTm() {
		return tm;
	}

	public void setTm(String tm) {
		this.tm = tm;
	}

	public int getVa() {
		return va;
	}

	public void setVa(int va) {
		this.va = va;
	}
}
