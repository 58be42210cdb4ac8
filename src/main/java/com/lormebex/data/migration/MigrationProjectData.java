/*
 * Holds the project-only columns of one legacy THOUGHT_PROJECT row between loadProjects and the
 * ThoughtProject built in loadThoughts. It is a plain mutable holder with no validation.
 */
package com.lormebex.data.migration;

import java.sql.Timestamp;

/**
 * This class is used to pass data that is used to prepare a thought project for database storage.
 * 
 *
 */
public class MigrationProjectData {

	/**
	 * Timestamps stay null when the legacy column was NULL and are passed on unchanged.
	 */
	private Timestamp startDate;

	private Timestamp endDate;

	private Timestamp lastStateChange;

	/**
	 * Durations are copied unchanged from long columns and are 0 when the column was NULL.
	 */
	private long durationInOpen;

	private long durationInClosed;

	private long durationInProgress;

	/**
	 * Category, state and priority are raw ints handed straight to ThoughtProject's setters, with
	 * no mapping or range check.
	 */
	private int projectCategory;

	private int projectState;

	private int projectPriority;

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

	public Timestamp getLastStateChange() {
		return lastStateChange;
	}

	public void setLastStateChange(Timestamp lastStateChange) {
		this.lastStateChange = lastStateChange;
	}

	public long getDurationInOpen() {
		return durationInOpen;
	}

	public void setDurationInOpen(long durationInOpen) {
		this.durationInOpen = durationInOpen;
	}

	public long getDurationInClosed() {
		return durationInClosed;
	}

	public void setDurationInClosed(long durationInClosed) {
		this.durationInClosed = durationInClosed;
	}

	public long getDurationInProgress() {
		return durationInProgress;
	}

	public void setDurationInProgress(long durationInProgress) {
		this.durationInProgress = durationInProgress;
	}

	public int getProjectCategory() {
		return projectCategory;
	}

	public void setProjectCategory(int projectCategory) {
		this.projectCategory = projectCategory;
	}

	public int getProjectState() {
		return projectState;
	}

	public void setProjectState(int projectState) {
		this.projectState = projectState;
	}

	public int getProjectPriority() {
		return projectPriority;
	}

	public void setProjectPriority(int projectPriority) {
		this.projectPriority = projectPriority;
	}

}
