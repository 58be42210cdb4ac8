/*
 * Holds one snapshot of a thought's title, content, raw content, marker colour and int type, with
 * its own version id, a masterThoughtId, a version date, a change-type string and a
 * created-by-sync flag. The one-argument constructor sets the master id, stamps versionDate, sets
 * the colour channels to 255 and the sync flag to false, and leaves the text fields null. The
 * no-argument constructor leaves every field at Java defaults. Equality and hash code use only
 * thoughtVersionId.
 */
package com.lormebex.data.model;

import com.lormebex.data.database.util.DateHelper;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * Thought version entity class.
 * 
 */
public class ThoughtVersion implements Serializable {
	
	private static final long serialVersionUID = 3280663999213449768L;
	
	/**
	 * Both constructors leave this at 0, and it is the only input to equals and hashCode, so every
	 * version with an unset id compares equal to every other.
	 */
	private long thoughtVersionId;
	
	private long masterThoughtId;
	
    private String title;

    private String content;
    
    private String rawContent;
    
    private int markerRedColor;

    private int markerGreenColor;

    private int markerBlueColor;
    
    private boolean createdBySync;

    private int type;
        
    private Timestamp versionDate;
    
    private String versionChangeType;
	
	/**
	 * Leaves versionDate null and the colours and type at 0, unlike the one-argument constructor.
	 */
	public ThoughtVersion() {

	}
	
	public ThoughtVersion(long masterThoughtId) {
		
		this.masterThoughtId = masterThoughtId;
		
        // A single reading from DateHelper becomes the version date; unlike Thought, no other date
        // field shares it.
        long currentTimestamp = DateHelper.getCurrentTimeMillis();
		
		this.versionDate = new Timestamp(currentTimestamp);
		
		// The colour channels start at 255, as on a new Thought; type is not set and stays 0, the
		// value of ThoughtType.THOUGHT.
		this.markerRedColor = 255;
        this.markerGreenColor = 255;
        this.markerBlueColor = 255;
        
        this.createdBySync = false;
	}

	public long getMasterThoughtId() {
		return masterThoughtId;
	}

	public void setMasterThoughtId(long masterThoughtId) {
		this.masterThoughtId = masterThoughtId;
	}


	public int getType() {
		return type;
	}


	public void setType(int type) {
		this.type = type;
	}


	public Timestamp getVersionDate() {
		return versionDate;
	}


	public void setVersionDate(Timestamp versionDate) {
		this.versionDate = versionDate;
	}


	public String getVersionChangeType() {
		return versionChangeType;
	}


	public void setVersionChangeType(String versionChangeType) {
		this.versionChangeType = versionChangeType;
	}


	public String getTitle() {
		return title;
	}


	public void setTitle(String title) {
		this.title = title;
	}


	public String getContent() {
		return content;
	}


	public void setContent(String content) {
		this.content = content;
	}


	public long getThoughtVersionId() {
		return thoughtVersionId;
	}


	public void setThoughtVersionId(long thoughtVersionId) {
		this.thoughtVersionId = thoughtVersionId;
	}


	public int getMarkerRedColor() {
		return markerRedColor;
	}


	public void setMarkerRedColor(int markerRedColor) {
		this.markerRedColor = markerRedColor;
	}


	public int getMarkerGreenColor() {
		return markerGreenColor;
	}


	public void setMarkerGreenColor(int markerGreenColor) {
		this.markerGreenColor = markerGreenColor;
	}


	public int getMarkerBlueColor() {
		return markerBlueColor;
	}


	public void setMarkerBlueColor(int markerBlueColor) {
		this.markerBlueColor = markerBlueColor;
	}


	public String getRawContent() {
		return rawContent;
	}


	public void setRawContent(String rawContent) {
		this.rawContent = rawContent;
	}
	
	public boolean isCreatedBySync() {
		return createdBySync;
	}

	public void setCreatedBySync(boolean createdBySync) {
		this.createdBySync = createdBySync;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The same fold as Thought.hashCode: thoughtVersionId 5 gives 36.
		result = prime * result +
				(int) (thoughtVersionId ^ (thoughtVersionId >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof ThoughtVersion))
			return false;
		ThoughtVersion other = (ThoughtVersion) obj;
		if (thoughtVersionId != other.thoughtVersionId)
			return false;
		return true;
	}
	
	/**
	 * A version whose content is not set yet prints null content of length 0.
	 */
	@Override
	public String toString() {
		
		StringBuffer s = new StringBuffer();
		
		s.append("Title: ").append(this.getTitle()).append("\r\n");
		s.append("ID: ").append(this.getThoughtVersionId()).append("\r\n");
		s.append("Naster ID: ").append(this.getMasterThoughtId()).append("\r\n");
		
		s.append("Marker Color: ").append(this.getMarkerRedColor() + "-" +
									this.getMarkerGreenColor() + "-" +
									this.getMarkerBlueColor()).append("\r\n");
		
		s.append("Content: ").append("\r\n").append(this.getContent()).append("\r\n");
		s.append("Raw Content: ").append("\r\n").append(this.getRawContent()).append("\r\n");
		s.append("Content length: ").append("\r\n").append(this.getContent() == null ? 0 : this.getContent().length()).append("\r\n");
		// Type is printed as the raw int, not as a ThoughtType name, so this method does not throw
		// on an unknown type.
		s.append("Type: ").append("\r\n").append(this.getType()).append("\r\n");
		// A version built with the no-argument constructor prints null here until setVersionDate
		// is called.
		s.append("Version date: ").append("\r\n").append(this.getVersionDate()).append("\r\n");
		
		return s.toString();
	}

	
}
