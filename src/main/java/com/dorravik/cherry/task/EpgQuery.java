/*
 * Plain pair of day key and etag, with no checks; the date uses the same yyyyMMdd form as the
 * other EPG day keys.
 */
package com.dorravik.cherry.task;

import java.io.Serializable;

/**
 * One day of an EpgRequest: the date (yyyyMMdd) and the etag the app holds for it ("" if none).
 */
public class EpgQuery implements Serializable {
	private String date;
	private String etag;
	public String getDate() {
		return date;
	}
	public String getEtag() {
		return etag;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public void setEtag(String etag) {
		this.etag = etag;
	}
}
