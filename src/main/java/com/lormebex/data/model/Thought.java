/*
 * Holds one thought's data as a mutable, serializable bean: title, content and raw content,
 * timestamps, counters, a three-channel marker colour, and ids for the collection, sorting and
 * mobile syncing. The two-argument constructor gives every field except id and mobileParentId a
 * start value, while the no-argument one leaves all fields at Java defaults, nulls included. State
 * and type are stored as ints, which toString turns back into ThoughtState and ThoughtType
 * constants. Equality and hash code use only id, and clone(String) builds a copy with a fresh
 * identity and a reset history.
 */
package com.lormebex.data.model;

import com.lormebex.data.ThoughtDataException;
import com.lormebex.data.database.util.DateHelper;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;
import java.util.UUID;

/**
 * Thought entity class.
 * 
 */
public class Thought implements Serializable {
	
	/**
	 * Changing this value makes previously serialized Thought instances fail to deserialize with
	 * an InvalidClassException.
	 */
	private static final long serialVersionUID = 3288963999210249768L;

	public static final Long NO_PARENT_ID = Long.valueOf(-1);

    /**
     * Both constructors leave this at 0, and it is the only input to equals and hashCode, so every
     * thought whose id was never set compares equal to every other such thought.
     */
    private long id;

    private long collectionId;

    private String title;

    private String content;

    private String rawContent;

    private Timestamp createdDate;

    private Timestamp modifiedDate;

    private Timestamp viewDate;

    private long viewCounter;

    private long modifyCounter;

    private int markerRedColor;

    private int markerGreenColor;

    private int markerBlueColor;

    private String labelName;

    private int state;

    private long scorePoints;

    private boolean favorite;

    private int type;
    
    private long sortIndex;
    
    private String mobileThoughtId;
    
    private Timestamp lastSyncDate;
    
    private String mobileParentId;
    
    private int scrollPosition;

    public Thought() {
    	
    }

    public Thought(String title, long collectionId) {

        // Read once, so the created, modified and view dates below hold the same instant, each in
        // its own mutable Timestamp object.
        long currentTimestamp = DateHelper.getCurrentTimeMillis();

        this.title = title;
        this.collectionId = collectionId;

        // Content and raw content start as empty strings rather than null; toString calls length()
        // on content, which needs a non-null value.
        this.content = "";

        this.rawContent = "";

        this.labelName = "";

        // Stored as the enums' int values; THOUGHT and VISIBLE are both 0, the same as the
        // defaults the no-argument constructor leaves.
        this.type = ThoughtType.THOUGHT.getValue();
        this.state = ThoughtState.VISIBLE.getValue();

        this.viewCounter = 0;
        this.modifyCounter = 0;

        this.modifiedDate = new Timestamp(currentTimestamp);
        this.viewDate = new Timestamp(currentTimestamp);
        this.createdDate = new Timestamp(currentTimestamp);
        this.favorite = false;

        this.scorePoints = 0;

        // All three marker channels start at 255, which toString prints as 255-255-255.
        this.markerRedColor = 255;
        this.markerGreenColor = 255;
        this.markerBlueColor = 255;
        
        this.sortIndex = 0;
        
        this.lastSyncDate = null;
        // Each constructed thought gets a random UUID string, so two thoughts built with the same
        // title and collection still differ here.
        this.mobileThoughtId = UUID.randomUUID().toString();
        
        this.scrollPosition = 0;
        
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

    /**
     * Returns the stored Timestamp typed as Date; a caller that needs the nanosecond part must
     * cast back, and the setter still takes a Timestamp.
     */
    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Timestamp createdDate) {
        this.createdDate = createdDate;
    }

    public Date getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(Timestamp modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public long getViewCounter() {
        return viewCounter;
    }

    public void setViewCounter(long viewCounter) {
        this.viewCounter = viewCounter;
    }

    public String getLabelName() {
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getScorePoints() {
        return scorePoints;
    }

    public void setScorePoints(long scorePoints) {
        this.scorePoints = scorePoints;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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

    public long getModifyCounter() {
        return modifyCounter;
    }

    public void setModifyCounter(long modifyCounter) {
        this.modifyCounter = modifyCounter;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds the 64-bit id into 32 bits by XOR of its high and low halves, then adds 31*1; id 5
        // gives 36, and id 4294967297 (high half 1, low half 1) folds to 0 and gives 31.
        result = prime * result + (int) (id ^ (id >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof Thought))
            return false;
        Thought other = (Thought) obj;
        if (id != other.id)
            return false;
        return true;
    }

    public Timestamp getViewDate() {
        return viewDate;
    }

    public void setViewDate(Timestamp viewDate) {
        this.viewDate = viewDate;
    }

    public String getRawContent() {
        return rawContent;
    }

    public void setRawContent(String rawContent) {
        this.rawContent = rawContent;
    }

	public long getSortIndex() {
		return sortIndex;
	}

	public void setSortIndex(long sortIndex) {
		this.sortIndex = sortIndex;
	}

	public String getMobileThoughtId() {
		return mobileThoughtId;
	}

	public void setMobileThoughtId(String mobileThoughtId) {
		this.mobileThoughtId = mobileThoughtId;
	}

	public Timestamp getLastSyncDate() {
		return lastSyncDate;
	}

	public void setLastSyncDate(Timestamp lastSyncDate) {
		this.lastSyncDate = lastSyncDate;
	}

	public String getMobileParentId() {
		return mobileParentId;
	}

	public void setMobileParentId(String mobileParentId) {
		this.mobileParentId = mobileParentId;
	}

	public int getScrollPosition() {
		return scrollPosition;
	}

	public void setScrollPosition(int scrollPosition) {
		this.scrollPosition = scrollPosition;
	}
	
	/**
	 * An overload, not Object.clone, since the class does not implement Cloneable; the collection
	 * id goes in through the constructor, and content, raw content, favorite flag, label, marker
	 * colours, state and type are copied from this thought.
	 */
	public Thought clone(String cloneTitle) {
		
		// One reading shared by the clone's created, modified and view dates, so the three match;
		// it is taken apart from the constructor's own reading, which these setters overwrite.
		long currentTimestamp = DateHelper.getCurrentTimeMillis();
		
		Thought clone = new Thought(cloneTitle, this.getCollectionId());
		
		clone.setContent(this.getContent());
		clone.setRawContent(this.getRawContent());
		clone.setCreatedDate(new Timestamp(currentTimestamp));
		clone.setFavorite(this.isFavorite());
		clone.setLabelName(this.getLabelName());
		clone.setMarkerBlueColor(this.getMarkerBlueColor());
		clone.setMarkerGreenColor(this.getMarkerGreenColor());
		clone.setMarkerRedColor(this.getMarkerRedColor());
		clone.setModifiedDate(new Timestamp(currentTimestamp));
		clone.setViewDate(new Timestamp(currentTimestamp));
		
		// Score, view counter and sort index restart at 0 instead of being copied; modifyCounter
		// is not copied either and keeps the constructor's 0.
		clone.setScorePoints(0);
		clone.setState(this.getState());
		clone.setType(this.getType());
		clone.setViewCounter(0);
		clone.setSortIndex(0);
		
		clone.setScrollPosition(0);
		clone.setLastSyncDate(null);
		// A new UUID replaces the one the constructor made, so the clone does not share
		// mobileThoughtId with its source; id stays 0 and mobileParentId stays null.
		clone.setMobileThoughtId(UUID.randomUUID().toString());
		
		return clone;
		
	}
	
	@Override
	public String toString() {
		
		StringBuffer s = new StringBuffer();
		
		s.append("Title: ").append(this.getTitle()).append("\r\n");
		s.append("ID: ").append(this.getId()).append("\r\n");
		s.append("Col ID: ").append(this.getCollectionId()).append("\r\n");
		s.append("Mobile ID: ").append(this.getMobileThoughtId()).append("\r\n");
		
		// Both lookups throw ThoughtDataException on an unknown int, the type lookup without
		// declaring it; the catch prints the stack trace and goes on, so an unknown state leaves
		// "State: " with no value or line break and skips the Type line.
		try {
			s.append("State: ").append(ThoughtState.getThoughtState(this.getState()).name()).append("\r\n");
			s.append("Type: ").append(ThoughtType.getThoughtType(this.getType()).name()).append("\r\n");
		} catch (ThoughtDataException e) {
			e.printStackTrace();
		}
		
		// The two-argument constructor sets the sync date to null and the no-argument one leaves
		// it null, so this fallback shows until setLastSyncDate is called.
		String syncDateString = "not set";
		if (this.getLastSyncDate() != null) {
			syncDateString = this.getLastSyncDate().toString(); 
		}
		
		s.append("Create Date: ").append(this.getCreatedDate()).append("\r\n");
		// getTime() needs a non-null created date, which the two-argument constructor, clone or
		// setCreatedDate supply.
		s.append("Create Date as long: ").append(this.getCreatedDate().getTime()).append("\r\n");
		s.append("Modified Date: ").append(this.getModifiedDate()).append("\r\n");
		s.append("View Date: ").append(this.getViewDate()).append("\r\n");
		s.append("Last Sync Date: ").append(syncDateString).append("\r\n");
		
		s.append("View Counter: ").append(this.getViewCounter()).append("\r\n");
		s.append("Modified Counter: ").append(this.getModifyCounter()).append("\r\n");
		
		s.append("Sort index: ").append(this.getSortIndex()).append("\r\n");
		s.append("Scroll position: ").append(this.getScrollPosition()).append("\r\n");
		
		s.append("Marker Color: ").append(this.getMarkerRedColor() + "-" +
									this.getMarkerGreenColor() + "-" +
									this.getMarkerBlueColor()).append("\r\n");
		
		s.append("Content: ").append("\r\n").append(this.getContent()).append("\r\n");
		s.append("Raw Content: ").append("\r\n").append(this.getRawContent()).append("\r\n");
		// Counts content, not raw content; the label line ends before the number, so the count
		// appears on the following line.
		s.append("Content length: ").append("\r\n").append(this.getContent().length()).append("\r\n");
		
		return s.toString();
	}

	public long getCollectionId() {
		return collectionId;
	}

	public void setCollectionId(long collectionId) {
		this.collectionId = collectionId;
	}

}
