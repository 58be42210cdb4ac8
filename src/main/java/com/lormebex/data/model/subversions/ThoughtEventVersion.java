/*
 * Holds one stored version of an event thought: the parent ThoughtVersion data plus a location,
 * start and end timestamps and an all-day flag, with the type fixed to EVENT by both constructors.
 * toString appends these four fields, each as a CRLF-terminated line, after the parent's text; a
 * null location or date prints as null.
 */
package com.lormebex.data.model.subversions;

import com.lormebex.data.model.ThoughtType;
import com.lormebex.data.model.ThoughtVersion;

import java.sql.Timestamp;

public class ThoughtEventVersion extends ThoughtVersion {

  private static final long serialVersionUID = 757466034127551659L;
  private String location;
  private Timestamp startDate;
  private Timestamp endDate;
  private boolean allDay;

  public ThoughtEventVersion() {
    this.setType(ThoughtType.EVENT.getValue());
  }

  /**
   * Passes the master thought id to the parent before fixing the type, tying this version to that
   * thought.
   */
  public ThoughtEventVersion(long masterThoughtId) {
    super(masterThoughtId);
    this.setType(ThoughtType.EVENT.getValue());
  }

  public String getLocation() {
    return location;
  }

  public void setLocation(String location) {
    this.location = location;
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

  public boolean isAllDay() {
    return allDay;
  }

  public void setAllDay(boolean allDay) {
    this.allDay = allDay;
  }

  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer(super.toString());

    sb.append("Location: ").append(this.getLocation()).append("\r\n");
    sb.append("Start Date: ").append(this.getStartDate()).append("\r\n");
    sb.append("End Date: ").append(this.getEndDate()).append("\r\n");
    sb.append("All Day: ").append(this.isAllDay()).append("\r\n");

    return sb.toString();
  }
}
