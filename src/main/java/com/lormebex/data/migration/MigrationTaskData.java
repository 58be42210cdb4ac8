/*
 * Holds the task-only columns of one legacy THOUGHT_TASK row between loadTasks and the ThoughtTask
 * built in loadThoughts. It mirrors the project holder and adds an estimation type and value, with
 * no validation.
 */
package com.lormebex.data.migration;

import java.sql.Timestamp;

/**
 * This class is used to pass data that is used to prepare a thought task for database storage.
 * 
 *
 */
public class MigrationTaskData {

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
	 * Category, state and priority are raw ints handed straight to ThoughtTask's setters, with no
	 * mapping or range check.
	 */
	private int taskCategory;

	private int taskState;

	private int taskPriority;

	/**
	 * Filled with getFloat, so a NULL column arrives as 0.0.
	 */
	private float estimationValue;

	/**
	 * An uninterpreted int that is copied to ThoughtTask together with the estimation value.
	 */
	private int estimationType;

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

	public int getTaskCategory() {
		return taskCategory;
	}

	public void setTaskCategory(int taskCategory) {
		this.taskCategory = taskCategory;
	}

	public int getTaskState() {
		return taskState;
	}

	public void setTaskState(int taskState) {
		this.taskState = taskState;
	}

	public int getTaskPriority() {
		return taskPriority;
	}

	public void setTaskPriority(int taskPriority) {
		this.taskPriority = taskPriority;
	}

	public float getEstimationValue() {
		return estimationValue;
	}

	public void setEstimationValue(float estimationValue) {
		this.estimationValue = estimationValue;
	}

	public int getEstimationType() {
		return estimationType;
	}

	public void setEstimationType(int estimationType) {
		this.estimationType = estimationType;
	}

}
