package com.artifex.mupdf.mini;

/**
 * Reading time of one page: when it started and ended, how long it was read, and which page of
 * which magazine.
 */
public class Timestamp {
	/**
	 * No field is derived here: timeDifference is whatever the caller sets, not computed from
	 * start and end.
	 */
	private long startTimestamp;
	private long endTimestamp;
	private long timeDifference;
	private int pageNumber;
	private String magazineName;

	public long getStartTimestamp() {
		return startTimestamp;
	}
	public void setStartTimestamp(long startTimestamp) {
		this.startTimestamp = startTimestamp;
	}
	public long getEndTimestamp() {
		return endTimestamp;
	}
	public void setEndTimestamp(long endTimestamp) {
		this.endTimestamp = endTimestamp;
	}
	public long getTimeDifference() {
		return timeDifference;
	}
	public void setTimeDifference(long timeDifference) {
		this.timeDifference = timeDifference;
	}
	public int getPageNumber() {
		return pageNumber;
	}
	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}
	public String getMagazineName() {
		return magazineName;
	}
	public void setMagazineName(String magazineName) {
		this.magazineName = magazineName;
	}
}
