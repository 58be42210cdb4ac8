/*
 * Holds one stored version of a project thought: the parent ThoughtVersion data plus start and end
 * timestamps and integer codes for category, state and priority, with the type fixed to PROJECT by
 * both constructors. toString extends the parent's text with CRLF-terminated lines, turning each
 * code back into its ProjectState, ProjectCategory or ProjectPriority value through their lookup
 * methods.
 */
package com.lormebex.data.model.subversions;

import com.lormebex.core.util.LogHelper;
import com.lormebex.data.ThoughtDataException;
import com.lormebex.data.model.ThoughtType;
import com.lormebex.data.model.ThoughtVersion;
import com.lormebex.data.model.subthought.ProjectCategory;
import com.lormebex.data.model.subthought.ProjectPriority;
import com.lormebex.data.model.subthought.ProjectState;

import java.sql.Timestamp;

public class ThoughtProjectVersion extends ThoughtVersion {

  private static final long serialVersionUID = 8503427579712908484L;
  private Timestamp startDate;
  private Timestamp endDate;

  /**
   * Raw enum codes; the setters store any int unchecked, and the no-arg constructor leaves all
   * three at 0.
   */
  private int projectCategory;
  private int projectState;
  private int projectPriority;

  public ThoughtProjectVersion() {
    this.setType(ThoughtType.PROJECT.getValue());
  }

  public ThoughtProjectVersion(long masterThoughtId) {
    super(masterThoughtId);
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

  public void setProjectCategory(int projectCategory) {
    this.projectCategory = projectCategory;
  }

  public int getProjectState() {
    return projectState;
  }

  public void setProjectState(int projectState) {
    this.projectState = projectState;
  }

  public int getProjectPriority() {
    return projectPriority;
  }

  public void setProjectPriority(int projectPriority) {
    this.projectPriority = projectPriority;
  }

  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer(super.toString());

    sb.append("Start Date: ").append(this.getStartDate()).append("\r\n");
    sb.append("End Date: ").append(this.getEndDate()).append("\r\n");

    // A ThoughtDataException from any lookup is logged and ends the block, so lines already
    // appended stay and later ones are dropped; the date lines above are always written.
    try {
      sb.append("project state: ").append(ProjectState.getProjectState(this.getProjectState())).append("\r\n");
      sb.append("project category: ").append(ProjectCategory.getProjectCategory(this.getProjectCategory())).append("\r\n");
      sb.append("project priority: ").append(ProjectPriority.getProjectPriority(this.getProjectPriority())).append("\r\n");
    }
    catch (ThoughtDataException ex) {
      LogHelper.error("Can't retrive project infos.", ex);
    }

    return sb.toString();
  }
}
