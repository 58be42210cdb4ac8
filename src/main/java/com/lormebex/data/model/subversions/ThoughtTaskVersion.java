/*
 * Holds one stored version of a task thought: the parent ThoughtVersion data plus start and end
 * timestamps, integer codes for category, state, priority and estimation unit, and an estimate
 * value, with the type fixed to TASK. It carries the same task fields as ThoughtTask except
 * lastStateChange and the duration counters. toString appends the fields as CRLF-terminated lines
 * after the parent's text, resolving each code through its enum lookup.
 */
package com.lormebex.data.model.subversions;

import com.lormebex.core.util.LogHelper;
import com.lormebex.data.ThoughtDataException;
import com.lormebex.data.model.ThoughtType;
import com.lormebex.data.model.ThoughtVersion;
import com.lormebex.data.model.subthought.ProjectCategory;
import com.lormebex.data.model.subthought.ProjectEstimationType;
import com.lormebex.data.model.subthought.ProjectPriority;
import com.lormebex.data.model.subthought.ProjectState;

import java.sql.Timestamp;

public class ThoughtTaskVersion extends ThoughtVersion {

  private static final long serialVersionUID = -7940420570313811728L;
  private Timestamp startDate;
  private Timestamp endDate;
  private int taskCategory;
  private int taskState;
  private int taskPriority;
  /**
   * Estimate amount, read with estimationType as its unit; both stay 0 after either constructor,
   * since no defaults are applied here.
   */
  private float estimationValue;
  private int estimationType;

  public ThoughtTaskVersion() {
    this.setType(ThoughtType.TASK.getValue());
  }

  public ThoughtTaskVersion(long masterThoughtId) {
    super(masterThoughtId);
    this.setType(ThoughtType.TASK.getValue());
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

  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer(super.toString());

    sb.append("Start Date: ").append(this.getStartDate()).append("\r\n");
    sb.append("End Date: ").append(this.getEndDate()).append("\r\n");

    // A lookup that cannot map its code throws ThoughtDataException; it is logged, earlier lines
    // stay, and the rest of the block, including the estimation line, is skipped.
    try {
      sb.append("task state: ").append(ProjectState.getProjectState(this.getTaskState())).append("\r\n");
      sb.append("task category: ").append(ProjectCategory.getProjectCategory(this.getTaskCategory())).append("\r\n");
      sb.append("task priority: ").append(ProjectPriority.getProjectPriority(this.getTaskPriority())).append("\r\n");

      // The value is followed directly by the unit's resource string, with no separator.
      sb.append("estimation: ").append(this.getEstimationValue())
        .append(ProjectEstimationType.getResourceString(ProjectEstimationType.getProjectEstimationType(this.getEstimationType())))
        .append("\r\n");
    }catch(ThoughtDataException ex) {
      LogHelper.error("Can't retrive task infos.", ex);
    }

    return sb.toString();
  }
}
