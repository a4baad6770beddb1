// Stand-in for the location SDK's fix: only the city is reported (null on a fix without an address).
package com.baidu.location;

public class BDLocation {

	private final String city;

	public BDLocation() {
		this(null);
	}

	BDLocation(String city) {
		this.city = city;
	}

	public String getCity() {
		return city;
	}
}
