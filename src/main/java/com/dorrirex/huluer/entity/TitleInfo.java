/*
 * Holds a title plus the right-side icon, label and URL strings. All four are stored and returned
 * without checks, so each may be null until set.
 */
package com.dorrirex.huluer.entity;

public class TitleInfo {

	private String title;
	private String rightIcon;
	private String rightStr;
	private String rightUrl;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getRightIcon() {
		return rightIcon;
	}

	public void setRightIcon(String rightIcon) {
		this.rightIcon = rightIcon;
	}

	public String getRightStr() {
		return rightStr;
	}

	public void setRightStr(String rightStr) {
		this.rightStr = rightStr;
	}

	public String getRightUrl() {
		return rightUrl;
	}

	public void setRightUrl(String rightUrl) {
		this.rightUrl = rightUrl;
	}
}
