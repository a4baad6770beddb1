/*
 * Data holder for one device entry. HorizontalListViewAdapter shows its name, and the other values
 * are stored alongside with plain getters and setters.
 */
package com.dorrirex.huluer.entity;

public class P2PDevice {

	private String did;
	private String port;
	/**
	 * An int with no range check; 0 until set.
	 */
	private int sta;
	private String name;
	private int type;

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public int getSta() {
		return sta;
	}

	public void setSta(int sta) {
		this.sta = sta;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
