/*
 * Extends Thought with event data: a location, an all-day flag, and start and end timestamps. Both
 * constructors mark the instance with the EVENT type value. clone builds a fresh event under a new
 * header. It carries over content, label, favorite flag, marker colors and the event fields, and
 * resets dates, counters, sync data and mobile id. toString appends the event fields to the
 * parent's text.
 */
package com.lormebex.data.model.subthought;

import com.lormebex.data.model.Thought;
import com.lormebex.data.model.ThoughtState;
import com.lormebex.data.model.ThoughtType;

import java.sql.Timestamp;
import java.util.Date;

public class ThoughtEvent extends Thought {
	private static final long serialVersionUID = 7574660735127551659L;
	private String location;
	private boolean allDay;
	private Timestamp startDate;
	private Timestamp endDate;
	
	
	
	/**
	 * No header or collection is set here; only the type is fixed to EVENT.
	 */
	public ThoughtEvent() {
		super();
		this.setType(ThoughtType.EVENT.getValue());
	}


	public ThoughtEvent(String header, long collectionId) {
		super(header, collectionId);
		this.setType(ThoughtType.EVENT.getValue());
	}
	
	public String getLocation() {
		return location;
	}
	
	public void setLocation(String location) {
		this.location = location;
	}
	
	public boolean isAllDay() {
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
	
    @Override
    public ThoughtEvent clone(String header) {

		// The clock is read once, so the created, modified and view dates of the clone are
		// identical.
		long currentTime = new Date().getTime();
		
		// The clone stays in the source's collection but takes the header passed in.
		ThoughtEvent thoughtClone =  new ThoughtEvent(header, this.getCollectionId());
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
		
		// A source in MOBILE state yields a VISIBLE clone; every other state is copied as is.
		int stateForClone = this.getState();
    	if (ThoughtState.MOBILE.getValue() == stateForClone) {
    		stateForClone = ThoughtState.VISIBLE.getValue();
    	}
    	thoughtClone.setState(stateForClone);
		// Copies the source's type, which replaces the EVENT value set by the constructor if the
		// source's type was changed.
		thoughtClone.setType(this.getType());
		thoughtClone.setViewCounter(0L);
		thoughtClone.setSortIndex(0);
		thoughtClone.setScrollPosition(0);
		thoughtClone.setLastSyncDate(null);
		// The clone gets the string form of NO_PARENT_ID as its mobile id, not the source's id.
		thoughtClone.setMobileThoughtId(String.valueOf(Thought.NO_PARENT_ID));
		
		// event specific
		thoughtClone.setAllDay(this.isAllDay());
		// The same Timestamp objects are assigned, so changing one in place also changes the
		// source's dates.
		thoughtClone.setStartDate(this.getStartDate());
		thoughtClone.setEndDate(this.getEndDate());
		thoughtClone.setLocation(this.getLocation());
		
		return thoughtClone;
    }
    
	@Override
	public String toString() {
		// Each added field goes on its own line ending in CRLF after the parent's text; null
		// fields print as "null".
		StringBuffer buffer = new StringBuffer(super.toString());
		buffer.append("Location: ").append(this.getLocation()).append("\r\n"); //$NON-NLS-1$//$NON-NLS-2$
		buffer.append("Start Date: ").append(this.getStartDate()).append("\r\n"); //$NON-NLS-1$//$NON-NLS-2$
		buffer.append("End Date: ").append(this.getEndDate()).append("\r\n"); //$NON-NLS-1$//$NON-NLS-2$
		buffer.append("All Day: ").append(this.isAllDay()).append("\r\n"); //$NON-NLS-1$//$NON-NLS-2$
		return buffer.toString();
	}
}
