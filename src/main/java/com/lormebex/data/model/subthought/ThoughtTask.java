/*
 * Models a task thought: a Thought whose type is fixed to TASK, with added start and end
 * timestamps, integer codes for category, state, priority and estimation unit, an estimate value
 * and per-state duration counters. The titled constructor fills every task field with defaults
 * from the Project* enums and one clock reading. clone builds on that constructor, then copies
 * shared and task fields from this instance while resetting usage and sync data. toString extends
 * the parent's text with one CRLF-terminated line per task field, turning the codes back into enum
 * values.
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

public class ThoughtTask extends Thought {
  private Timestamp startDate;
  private Timestamp endDate;
  /**
   * Moment of the last task-state change, set at construction; setTaskState does not touch it, so
   * callers must set it separately.
   */
  private Timestamp lastStateChange;
  private int taskCategory;
  private int taskState;
  private int taskPriority;
  private long durationInOpen;
  private long durationInClosed;
  private long durationInProgress;
  
  /**
   * Estimate amount, read with estimationType as its unit, e.g. 2.5 with the HOURS code.
   */
  private float estimationValue;
  private int estimationType;
  
  
  /**
   * Only fixes the type; every task field stays at its Java default (null timestamps, 0 codes and
   * counters), unlike the titled constructor.
   */
  public ThoughtTask() {
    this.setType(ThoughtType.TASK.getValue());
  }
  
  public ThoughtTask(String title, long collectionId) {
    super(title, collectionId);
    this.setType(ThoughtType.TASK.getValue());
    
    this.taskCategory = ProjectCategory.UNKNOWN.getValue();
    this.taskState = ProjectState.OPEN.getValue();
    this.taskPriority = ProjectPriority.B.getValue();
    
    this.durationInOpen = 0;
    this.durationInClosed = 0;
    this.durationInProgress = 0;
    
    this.estimationValue = 0;
    this.estimationType = ProjectEstimationType.HOURS.getValue();
    
    
    // One clock reading feeds both timestamps, so lastStateChange and startDate start from the
    // same instant.
    long nowInMillis = DateHelper.getCurrentTimeMillis();
    
    this.lastStateChange = new Timestamp(nowInMillis);
    startDate = new Timestamp(nowInMillis);
    // The return value of resetTime is unused, so any change it makes is to startDate in place;
    // lastStateChange is a separate object and keeps the full time.
    DateHelper.resetTime(startDate);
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
  
  

  /*
   * Creates a copy (clone) from this thought
   */
  @Override
  public ThoughtTask clone(String title) {
    // One checkpoint gives the clone identical created, modified and view dates.
    Date cloneCheckpoint = new Date();
    
    // The titled constructor gives the clone a fresh lastStateChange and zero durations, which the
    // copies below leave as they are.
    ThoughtTask clone = new ThoughtTask(title, this.getCollectionId());
    clone.setContent(this.getContent());
    clone.setRawContent(this.getRawContent());
    clone.setCreatedDate(new Timestamp(cloneCheckpoint.getTime()));
    clone.setFavorite(this.isFavorite());
    clone.setLabelName(this.getLabelName());
    clone.setMarkerBlueColor(this.getMarkerBlueColor());
    clone.setMarkerGreenColor(this.getMarkerGreenColor());
    clone.setMarkerRedColor(this.getMarkerRedColor());
    clone.setModifiedDate(new Timestamp(cloneCheckpoint.getTime()));
    clone.setViewDate(new Timestamp(cloneCheckpoint.getTime()));
    // Score, view count, sort index, scroll position and lastSyncDate start fresh rather than
    // being copied.
    clone.setScorePoints(0);
    int state = this.getState();
    // A MOBILE state becomes VISIBLE in the copy; any other state is kept.
    if(ThoughtState.MOBILE.getValue() == state) state = ThoughtState.VISIBLE.getValue();
    clone.setState(state);
    clone.setType(this.getType());
    clone.setViewCounter(0);
    clone.setSortIndex(0);
    clone.setScrollPosition(0);
    clone.setLastSyncDate(null);
    clone.setMobileThoughtId(String.valueOf(NO_PARENT_ID.longValue()));
    
    clone.setEndDate(this.getEndDate());
    // This replaces the day-reset start date the constructor set; endDate is copied even when
    // null.
    clone.setStartDate(this.getStartDate());
    clone.setTaskCategory(this.getTaskCategory());
    clone.setTaskPriority(this.getTaskPriority());
    clone.setTaskState(this.getTaskState());
    clone.setEstimationType(this.getEstimationType());
    clone.setEstimationValue(this.getEstimationValue());
    
    return clone;
  }
  
  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer(super.toString());
    
    sb.append("Start Date: ").append(this.getStartDate()).append("\r\n");
    sb.append("End Date: ").append(this.getEndDate()).append("\r\n");
    
    sb.append("Last state change: ").append(this.getLastStateChange()).append("\r\n");
    
    // A lookup that cannot map its code throws ThoughtDataException; it is logged, lines already
    // appended stay, the rest of this block is skipped, and the duration lines are still written.
    try {
      sb.append("task state: ").append(ProjectState.getProjectState(this.getTaskState())).append("\r\n");
      sb.append("task category: ").append(ProjectCategory.getProjectCategory(this.getTaskCategory())).append("\r\n");
      sb.append("task priority: ").append(ProjectPriority.getProjectPriority(this.getTaskPriority())).append("\r\n");
    
      // The value is printed directly before the unit's resource string, with no separator.
      sb.append("estimation: ").append(this.getEstimationValue())
        .append(ProjectEstimationType.getResourceString(ProjectEstimationType.getProjectEstimationType(this.getEstimationType())))
        .append("\r\n");
    }catch(ThoughtDataException ex) {
      LogHelper.error("Can't retrive task infos.", ex);
    }
    
    sb.append("duration in open: ").append(this.getDurationInOpen()).append("\r\n");
    sb.append("duration in progress: ").append(this.getDurationInProgress()).append("\r\n");
    sb.append("duration in closed: ").append(this.getDurationInClosed()).append("\r\n");
    
    return sb.toString();
  }
}
