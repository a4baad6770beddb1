/*
 * Plain data holder with three ints and five strings, each exposed through a getter and setter
 * with no checks.
 */
package com.dorrirex.huluer.entity;

public class PluginSub {

	private int id;
	private int ty;
	private String ke;
	private String ti;
	private String un;
	private String la;
	/**
	 * Kept as a String with no parsing; null until set.
	 */
	private String tm;
	private int va;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getTy() {
		return ty;
	}

	public void setTy(int ty) {
		this.ty = ty;
	}

	public String getKe() {
		return ke;
	}

	public void setKe(String ke) {
		this.ke = ke;
	}

	public String getTi() {
		return ti;
	}

	public void setTi(String ti) {
		this.ti = ti;
	}

	public String getUn() {
		return un;
	}

	public void setUn(String un) {
		this.un = un;
	}

	public String getLa() {
		return la;
	}

	public void setLa(String la) {
		this.la = la;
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
