/*
 * Holds six in-progress business counts, kept as strings, which Gson fills from the count response
 * by matching JSON keys to the field names. No field has a default, so a key missing from the
 * response leaves its getter returning null.
 */
package com.obrilio.zsgs.business.dao;

/**
 * 业务在办数量
 */

public class BusiCountBean {
	private String mcSize;
	private String slSize;
	private String bgSize;
	private String qszSize;
	private String bmSize;
	private String zxSize;

	public String getMcSize() {
		return mcSize;
	}

	public void setMcSize(String mcSize) {
		this.mcSize = mcSize;
	}

	public String getSlSize() {
		return slSize;
	}

	public void setSlSize(String slSize) {
		this.slSize = slSize;
	}

	public String getBgSize() {
		return bgSize;
	}

	public void setBgSize(String bgSize) {
		this.bgSize = bgSize;
	}

	public String getQszSize() {
		return qszSize;
	}

	public void setQszSize(String qszSize) {
		this.qszSize = qszSize;
	}

	public String getBmSize() {
		return bmSize;
	}

	public void setBmSize(String bmSize) {
		this.bmSize = bmSize;
	}

	public String getZxSize() {
		return zxSize;
	}

	public void setZxSize(String zxSize) {
		this.zxSize = zxSize;
	}
}
