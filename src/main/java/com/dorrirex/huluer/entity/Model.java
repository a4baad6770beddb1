/*
 * Data holder for a device model. ModelAdapter shows getMon as the name and getCpn as the company,
 * and loads the image from getImg. A model also carries a list of pids strings, a single did, and
 * dids, a list of Model2 entries that each pair a did with a name.
 */
package com.dorrirex.huluer.entity;

import java.util.List;

public class Model {

	private int id;
	private String cpn;
	private String img;
	private String mo;
	private String mon;
	private String tm;
	private int ty;
	private int va;
	private String d1;
	private String d2;
	/**
	 * The list fields are stored and returned as given, so they stay null until set.
	 */
	private List<String> pids;
	private String did;
	private List<Model2> dids;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCpn() {
		return cpn;
	}

	public void setCpn(String cpn) {
		this.cpn = cpn;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getMo() {
		return mo;
	}

	public void setMo(String mo) {
		this.mo = mo;
	}

	public String getMon() {
		return mon;
	}

	public void setMon(String mon) {
		this.mon = mon;
	}

	public String getTm() {
		return tm;
	}

	public void setTm(String tm) {
		this.tm = tm;
	}

	public int getTy() {
		return ty;
	}

	public void setTy(int ty) {
		this.ty = ty;
	}

	public int getVa() {
		return va;
	}

	public void setVa(int va) {
		this.va = va;
	}

	public String getD1() {
		return d1;
	}

	public void setD1(String d1) {
		this.d1 = d1;
	}

	public String getD2() {
		return d2;
	}

	public void setD2(String d2) {
		this.d2 = d2;
	}

	public List<String> getPids() {
		return pids;
	}

	public void setPids(List<String> pids) {
		this.pids = pids;
	}

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public List<Model2> getDids() {
		return dids;
	}

	public void setDids(List<Model2> dids) {
		this.dids = dids;
	}

	/**
	 * Pairs a did with a display name.
	 */
	public static class Model2 {

		private String did;
		private String name;

		public String getDid() {
			return did;
		}

		public void setDid(String did) {
			this.did = did;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}
}
