/*
 * Pairs a Timestamp with a thoughtMasterId in a serializable bean whose only constructor takes
 * both values, so both are given at creation; the setters can replace either one afterwards, and a
 * null beforeDate is accepted.
 */
package com.lormebex.data.model;

import java.io.Serializable;
import java.sql.Timestamp;

public class VersionBeforeParamBean implements Serializable {
	
	private static final long serialVersionUID = 1471756739681704439L;

	private Timestamp beforeDate;
	
	private long thoughtMasterId;
	
	public VersionBeforeParamBean(Timestamp beforeDate, long thoughtMasterId) {
		this.beforeDate = beforeDate;
		this.thoughtMasterId = thoughtMasterId;
	}
	
	public Timestamp getBeforeDate() {
		return beforeDate;
	}
	
	public void setBeforeDate(Timestamp beforeDate) {
		this.beforeDate = beforeDate;
	}
	
	public long getThoughtMasterId() {
		return thoughtMasterId;
	}
	
	public void setThoughtMasterId(long thoughtMasterId) {
		this.thoughtMasterId = thoughtMasterId;
	}
	
}
