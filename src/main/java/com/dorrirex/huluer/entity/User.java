/*
 * Plain data holder with an int id and five strings, each with a getter and setter; nothing is
 * validated.
 */
package com.dorrirex.huluer.entity;

public class User {

	/**
	 * Defaults to 0 until setId is called.
	 */
	private int id;
	private String ac;
	private String co;
	private String ic;
	private String ph;
	private String na;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAc() {
		return ac;
	}

	public void setAc(String ac) {
		this.ac = ac;
	}

	public String getCo() {
		return co;
	}

	public void setCo(String co) {
		this.co = co;
	}

	public String getIc() {
		return ic;
	}

	public void setIc(String ic) {
		this.ic = ic;
	}

	public String getPh() {
		return ph;
	}

	public void setPh(String ph) {
		this.ph = ph;
	}

	public String getNa() {
		return na;
	}

	public void setNa(String na) {
		this.na = na;
	}
}
