package com.lormebex.data.migration;

import java.sql.Timestamp;

/**
 * This class is used to pass data that is used to prepare a thought event for database storage.
 * 
 *
 */
public class MigrationEventData {

	/**
	 * Holds one THOUGHT_EVENT row until loadThoughts copies it onto a ThoughtEvent. The dates are
	 * null when their column was NULL.
	 */
	private String location;

	private boolean allDay;

	private Timestamp startDate;

	private Timestamp endDate;

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public boolean getAllDay() {
		return allDay;
	}

	public void setAllDay(boolean allDay) {
		this.allDay = allDay;
	}

	public Timestamp getStartDate() {
		return startDate;
	}

	public void setStartDate(Timestamp startDate) {
		this.startDate = startDate;
	}

	public Timestamp getEndDate() {
		return endDate;
	}

	public void setEndDate(Timestamp endDate) {
		this.endDate = endDate;
	}

}
