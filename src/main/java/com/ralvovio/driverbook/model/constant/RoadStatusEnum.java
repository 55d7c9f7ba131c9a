/*
 * Four road states, each with a numeric code from 1 to 4, display text and two colour strings; in
 * every constant the two colours are equal.
 */
package com.ralvovio.driverbook.model.constant;

public enum RoadStatusEnum {
	congestion(1, "拥堵", "#D51D06", "#D51D06"),
	amble(2, "缓行", "#E5BE18", "#E5BE18"),
	smooth(3, "顺畅", "#76C217", "#76C217"),
	nodata(4, "无数据", "#818181", "#818181");

	RoadStatusEnum(int code, String text, String proColor, String conColor) {
		this.code = code;
		this.text = text;
		this.proColor = proColor;
		this.conColor = conColor;
	}

	private int code;
	private String text;
	private String proColor;
	private String conColor;

	/**
	 * Linear scan over values(); returns null for any code no constant holds, such as 0 or 5, so
	 * callers must handle null.
	 */
	public static RoadStatusEnum getRoadStatus(int code) {
		for (RoadStatusEnum r : values()) {
			if (code == r.code) {
				return r;
			}
		}
		return null;
	}

	public int getCode() {
		return code;
	}

	/**
	 * Setters change the single shared constant, so the new value is seen everywhere, and
	 * getRoadStatus then matches on the new code.
	 */
	public void setCode(int code) {
		this.code = code;
	}

	public String getProColor() {
		return proColor;
	}

	public void setProColor(String proColor) {
		this.proColor = proColor;
	}

	public String getConColor() {
		return conColor;
	}

	public void setConColor(String conColor) {
		this.conColor = conColor;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

}
