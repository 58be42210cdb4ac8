/*
 * Extends Thought with project tracking: start and end dates, a state, category and priority kept
 * as the enums' int values, a duration per state, and the time of the last state change. The
 * header constructor sets defaults: priority B, state OPEN, category UNKNOWN, zero durations, and
 * a start date of the current time after DateHelper.resetTime. The no-arg constructor sets only
 * the type, so the ints stay 0, which the lookups read as OPEN, PRIVATE and A, and the timestamps
 * stay null. clone copies project fields onto a newly constructed project, and toString decodes
 * the ints through the enum lookups.
 */
package com.lormebex.data.model.subthought;

import com.lormebex.core.util.LogHelper;
import com.lormebex.data.ThoughtDataException;
import com.lormebex.data.database.util.DateHelper;
import com.lormebex.data.model.Thought;
import com.lormebex.data.model.ThoughtState;
import com.lormebex.data.model.ThoughtType;

import java.sql.Timestamp;
import java.util.Date;

public class ThoughtProject extends Thought {
	private Timestamp startDate;
	private Timestamp endDate;

	/**
	 * Totals kept per project state; their unit is set by whoever writes them, as nothing in this
	 * class adds to them.
	 */
	private long durationInOpen;
	private long durationInClosed;
	private long durationInProgress;

	private Timestamp lastStateChange;

	/**
	 * Hold ProjectState, ProjectCategory and ProjectPriority int values; the setters take any int
	 * without checking it.
	 */
	private int projectState;
	private int projectCategory;
	private int projectPriority;
	
	public ThoughtProject(String header, long collectionId) {
		super(header, collectionId);
		this.setType(ThoughtType.PROJECT.getValue());
		this.projectPriority = ProjectPriority.B.getValue();
		this.projectState = ProjectState.OPEN.getValue();
		this.projectCategory = ProjectCategory.UNKNOWN.getValue();
		this.durationInOpen = 0L;
		this.durationInClosed = 0L;
		this.durationInProgress = 0L;

		// A single clock read feeds both timestamps; only the start date is then passed through
		// resetTime.
		long currentTime = DateHelper.getCurrentTimeMillis();
		this.lastStateChange = new Timestamp(currentTime);
		this.startDate = new Timestamp(currentTime);
		// Only startDate goes through DateHelper.resetTime. lastStateChange keeps the raw
		// current time.
		DateHelper.resetTime(this.startDate);
	}
	
	/**
	 * Unlike the header constructor, this leaves every project field at its Java default: ints 0
	 * and timestamps null.
	 */
	public ThoughtProject() {
		super();
		this.setType(ThoughtType.PROJECT.getValue());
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
	
	public int getProjectCategory() {
		return projectCategory;
	}
	
	/**
	 * No range check; a value outside 0 to 2 makes the toString lookup fail.
	 */
	public void setProjectCategory(int category) {
		this.projectCategory = category;
	}
	
	public int getProjectState() {
		return projectState;
	}
	
	/**
	 * Only the state int changes; the durations and lastStateChange are left as they are.
	 */
	public void setProjectState(int state) {
		this.projectState = state;
	}
	
	public int getProjectPriority() {
		return projectPriority;
	}

	public void setProjectPriority(int priority) {
		this.projectPriority = priority;
	}

	public long getDurationInOpen() {
		return this.durationInOpen;
	}
	
	public void setDurationInOpen(long duration) {
		this.durationInOpen = duration;
	}

	public long getDurationInClosed() {
		return this.durationInClosed;
	}
	
	public void setDurationInClosed(long duration) {
		this.durationInClosed = duration;
	}

	public long getDurationInProgress() {
		return this.durationInProgress;
	}
	
	public void setDurationInProgress(long duration) {
		this.durationInProgress = duration;
	}
	
	public Timestamp getLastStateChange() {
		return this.lastStateChange;
	}
	
	public void setLastStateChange(Timestamp lastStateChange) {
		this.lastStateChange = lastStateChange;
	}
	
    @Override
    public ThoughtProject clone(String header) {
    	// One clock read gives the clone equal created, modified and view dates.
    	long currentTime = new Date().getTime();
		
		// The constructor already supplies zero durations and a lastStateChange of now. The clone
		// keeps those, because durations and lastStateChange are not copied below.
		ThoughtProject thoughtClone =  new ThoughtProject(header, this.getCollectionId());
		thoughtClone.setContent(this.getContent());
		thoughtClone.setRawContent(this.getRawContent());
		thoughtClone.setCreatedDate(new Timestamp(currentTime));
		thoughtClone.setFavorite(this.isFavorite());
		thoughtClone.setLabelName(this.getLabelName());
		thoughtClone.setMarkerBlueColor(this.getMarkerBlueColor());
		thoughtClone.setMarkerGreenColor(this.getMarkerGreenColor());
		thoughtClone.setMarkerRedColor(this.getMarkerRedColor());
		thoughtClone.setModifiedDate(new Timestamp(currentTime));
		thoughtClone.setViewDate(new Timestamp(currentTime));
		thoughtClone.setScorePoints(0);
		thoughtClone.setType(this.getType());
		thoughtClone.setViewCounter(0L);
		
		// A MOBILE source becomes VISIBLE in the clone; other states carry over.
		int stateForClone = this.getState();
    	if (ThoughtState.MOBILE.getValue() == stateForClone) {
    		stateForClone = ThoughtState.VISIBLE.getValue();
    	}
    	thoughtClone.setState(stateForClone);
    	
		thoughtClone.setSortIndex(0);
		thoughtClone.setScrollPosition(0);
		thoughtClone.setLastSyncDate(null);
		// The source's mobile id is dropped in favor of the string form of NO_PARENT_ID.
		thoughtClone.setMobileThoughtId(String.valueOf(Thought.NO_PARENT_ID));
		
		// project specific
		thoughtClone.setEndDate(this.getEndDate());
		thoughtClone.setStartDate(this.getStartDate());
		// The three ints are copied raw, with no lookup, so an out-of-range value carries over
		// unchanged.
		thoughtClone.setProjectCategory(this.getProjectCategory());
		thoughtClone.setProjectPriority(this.getProjectPriority());
		thoughtClone.setProjectState(this.getProjectState());
		return thoughtClone;
    }

	@Override
	public String toString() {
		// The project fields are appended after the parent's text, one CRLF-terminated line each.
		StringBuffer buffer = new StringBuffer(super.toString());
		buffer.append("Start Date: ").append(this.getStartDate()).append("\r\n"); //$NON-NLS-1$//$NON-NLS-2$
		buffer.append("End Date: ").append(this.getEndDate()).append("\r\n"); //$NON-NLS-1$//$NON-NLS-2$

		buffer.append("Last state change: ").append(this.getLastStateChange()).append("\r\n"); //$NON-NLS-1$//$NON-NLS-2$
		try {
			// the lookups below throw ThoughtDataException without declaring it
			// A stored int outside 0 to 2 makes its lookup throw. The remaining lookup lines are
			// then skipped and the error is logged, but the durations are still appended.
			buffer.append("project state: ").append(ProjectState.getProjectState(this.getProjectState())).append("\r\n"); //$NON-NLS-1$//$NON-NLS-2$
			buffer.append("project category: ").append(ProjectCategory.getProjectCategory(this.getProjectCategory())).append("\r\n"); //$NON-NLS-1$//$NON-NLS-2$
			buffer.append("project priority: ").append(ProjectPriority.getProjectPriority(this.getProjectPriority())).append("\r\n"); //$NON-NLS-1$//$NON-NLS-2$
		} catch (ThoughtDataException e) {
			LogHelper.log("Can't retrive project infos.", e); //$NON-NLS-1$
		}
		// These run whether or not a lookup failed, so the durations always appear.
		buffer.append("duration in open: ").append(this.getDurationInOpen()).append("\r\n"); //$NON-NLS-1$//$NON-NLS-2$
		buffer.append("duration in progress: ").append(this.getDurationInProgress()).append("\r\n"); //$NON-NLS-1$//$NON-NLS-2$
		buffer.append("duration in closed: ").append(this.getDurationInClosed()).append("\r\n"); //$NON-NLS-1$//$NON-NLS-2$
		return buffer.toString();
	}
}
