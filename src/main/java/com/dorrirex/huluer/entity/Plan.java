/*
 * Plain data holder for a plan record: an id, a con text, and bt and et strings that are stored
 * with no conversion.
 */
package com.dorrirex.huluer.entity;

public class Plan {

	private int id;
	private String con;
	private String bt;
	private String et;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCon() {
		return con;
	}

	public void setCon(String con) {
		this.con = con;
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
}
