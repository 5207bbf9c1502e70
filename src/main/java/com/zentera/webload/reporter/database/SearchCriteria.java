package com.zentera.webload.reporter.database;

/**
 * What sessions are searched for: words of the name and a time range, as
 * "yyyy-MM-dd HH:mm:ss" strings. A blank value adds no condition.
 */
public class SearchCriteria {

	private final String name;
	/**
	 * The name is fixed at construction, but the start and end times can be replaced afterwards.
	 */
	private String startTime;
	private String endTime;

	public SearchCriteria(String name, String startTime, String endTime) {
		this.name = name;
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public String getName() {
		return name;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
}
