package com.lormebex.data.model;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.UUID;

/**
 * Collection entity whose equality and hash cover every field, not just the id.
 */
public class ThoughtCollection implements Serializable {
		
	private static final long serialVersionUID = -9012840876965674509L;

	private long collectionId;
	
	private String externalColId;
	
	private String colName;
	
	private String colPass;
	
	private String colUsername;
	
	private boolean locked;
	
	private boolean inSync;
	
	private Timestamp lastSyncDate;
	
	/**
	 * Each new instance gets a random external ID and starts out of sync. collectionId stays 0,
	 * locked is false and lastSyncDate is null until set.
	 */
	public ThoughtCollection() {
		
		externalColId = UUID.randomUUID().toString();
		inSync = false;
		
	}

	/**
	 * Gets the collectionId
	 * @return Returns a long
	 */
	public long getCollectionId() {
		return collectionId;
	}

	/**
	 * Sets the collectionId
	 * @param collectionId The collectionId to set
	 */
	public void setCollectionId(long collectionId) {
		this.collectionId = collectionId;
	}

	/**
	 * Gets the externalColId
	 * @return Returns a String
	 */
	public String getExternalColId() {
		return externalColId;
	}

	/**
	 * Sets the externalColId
	 * @param externalColId The externalColId to set
	 */
	public void setExternalColId(String externalColId) {
		this.externalColId = externalColId;
	}

	/**
	 * Gets the colName
	 * @return Returns a String
	 */
	public String getColName() {
		return colName;
	}

	/**
	 * Sets the colName
	 * @param colName The colName to set
	 */
	public void setColName(String colName) {
		this.colName = colName;
	}

	/**
	 * Gets the colPass
	 * @return Returns a String
	 */
	public String getColPass() {
		return colPass;
	}

	/**
	 * Sets the colPass
	 * @param colPass The colPass to set
	 */
	public void setColPass(String colPass) {
		this.colPass = colPass;
	}

	/**
	 * Gets the colUsername
	 * @return Returns a String
	 */
	public String getColUsername() {
		return colUsername;
	}

	/**
	 * Sets the colUsername
	 * @param colUsername The colUsername to set
	 */
	public void setColUsername(String colUsername) {
		this.colUsername = colUsername;
	}

	/**
	 * Gets the locked
	 * @return Returns a boolean
	 */
	public boolean isLocked() {
		return locked;
	}

	/**
	 * Sets the locked
	 * @param locked The locked to set
	 */
	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	/**
	 * Gets the inSync
	 * @return Returns a boolean
	 */
	public boolean isInSync() {
		return inSync;
	}

	/**
	 * Sets the inSync
	 * @param inSync The inSync to set
	 */
	public void setInSync(boolean inSync) {
		this.inSync = inSync;
	}

	/**
	 * Gets the lastSyncDate
	 * @return Returns a Timestamp
	 */
	public Timestamp getLastSyncDate() {
		return lastSyncDate;
	}

	/**
	 * Sets the lastSyncDate
	 * @param lastSyncDate The lastSyncDate to set
	 */
	public void setLastSyncDate(Timestamp lastSyncDate) {
		this.lastSyncDate = lastSyncDate;
	}

	/**
	 * Every field feeds the hash, including inSync and lastSyncDate. Changing any of them while
	 * the object is a key in a hash-based collection makes it unfindable there.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((colName == null) ? 0 : colName.hashCode());
		result = prime * result + ((colPass == null) ? 0 : colPass.hashCode());
		result = prime * result
				+ ((colUsername == null) ? 0 : colUsername.hashCode());
		result = prime * result + (int) (collectionId ^ (collectionId >>> 32));
		result = prime * result
				+ ((externalColId == null) ? 0 : externalColId.hashCode());
		// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
		result = prime * result + (inSync ? 1231 : 1237);
		result = prime * result
				+ ((lastSyncDate == null) ? 0 : lastSyncDate.hashCode());
		result = prime * result + (locked ? 1231 : 1237);
		return result;
	}

	/**
	 * Compares every field. A null field matches only null on the other side, which keeps equals
	 * consistent with hashCode.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof ThoughtCollection))
			return false;
		ThoughtCollection other = (ThoughtCollection) obj;
		if (colName == null) {
			if (other.colName != null)
				return false;
		} else if (!colName.equals(other.colName))
			return false;
		if (colPass == null) {
			if (other.colPass != null)
				return false;
		} else if (!colPass.equals(other.colPass))
			return false;
		if (colUsername == null) {
			if (other.colUsername != null)
				return false;
		} else if (!colUsername.equals(other.colUsername))
			return false;
		if (collectionId != other.collectionId)
			return false;
		if (externalColId == null) {
			if (other.externalColId != null)
				return false;
		} else if (!externalColId.equals(other.externalColId))
			return false;
		if (inSync != other.inSync)
			return false;
		if (lastSyncDate == null) {
			if (other.lastSyncDate != null)
				return false;
		} else if (!lastSyncDate.equals(other.lastSyncDate))
			return false;
		if (locked != other.locked)
			return false;
		return true;
	}
}
