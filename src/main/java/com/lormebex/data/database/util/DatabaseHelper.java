/*
 * Builds a version snapshot of a thought. The int type value picks the version subclass, and each
 * branch copies the fields of that kind. The shared fields (title, content, raw content and the
 * three marker colour channels) are then copied once for every kind. The result carries the
 * thought's id.
 */
package com.lormebex.data.database.util;

import com.lormebex.data.model.Thought;
import com.lormebex.data.model.ThoughtType;
import com.lormebex.data.model.ThoughtVersion;
import com.lormebex.data.model.subthought.ThoughtEvent;
import com.lormebex.data.model.subthought.ThoughtProject;
import com.lormebex.data.model.subthought.ThoughtTask;
import com.lormebex.data.model.subversions.ThoughtEventVersion;
import com.lormebex.data.model.subversions.ThoughtProjectVersion;
import com.lormebex.data.model.subversions.ThoughtTaskVersion;

/**
 * Static helpers around stored thoughts; not instantiable.
 */
public final class DatabaseHelper {

	private DatabaseHelper() {}

	/**
	 * Snapshot of the thought as an unsaved version of the matching subtype, dated now. Project,
	 * task and event thoughts must be instances of their subclasses.
	 */
	public static ThoughtVersion createThoughtVersion(Thought thought) {
		ThoughtVersion version;
		if (thought.getType() == ThoughtType.PROJECT.getValue()) {
			// The type value alone picks this branch, so a thought whose type says project but
			// which is a plain Thought fails on this cast with a ClassCastException.
			ThoughtProject project = (ThoughtProject) thought;
			ThoughtProjectVersion projectVersion = new ThoughtProjectVersion(thought.getId());
			projectVersion.setProjectCategory(project.getProjectCategory());
			projectVersion.setProjectPriority(project.getProjectPriority());
			projectVersion.setProjectState(project.getProjectState());
			projectVersion.setStartDate(project.getStartDate());
			projectVersion.setEndDate(project.getEndDate());
			version = projectVersion;
		} else if (thought.getType() == ThoughtType.TASK.getValue()) {
			ThoughtTask task = (ThoughtTask) thought;
			ThoughtTaskVersion taskVersion = new ThoughtTaskVersion(thought.getId());
			taskVersion.setTaskCategory(task.getTaskCategory());
			taskVersion.setTaskPriority(task.getTaskPriority());
			taskVersion.setTaskState(task.getTaskState());
			taskVersion.setStartDate(task.getStartDate());
			taskVersion.setEndDate(task.getEndDate());
			// Only tasks carry an estimation type and value; the project and event branches copy
			// none.
			taskVersion.setEstimationType(task.getEstimationType());
			taskVersion.setEstimationValue(task.getEstimationValue());
			version = taskVersion;
		} else if (thought.getType() == ThoughtType.EVENT.getValue()) {
			ThoughtEvent event = (ThoughtEvent) thought;
			ThoughtEventVersion eventVersion = new ThoughtEventVersion(thought.getId());
			eventVersion.setAllDay(event.isAllDay());
			eventVersion.setLocation(event.getLocation());
			eventVersion.setStartDate(event.getStartDate());
			eventVersion.setEndDate(event.getEndDate());
			version = eventVersion;
		} else {
			// Any other type value, including one with no enum constant, falls back to a plain
			// version, and only this branch sets the type explicitly.
			version = new ThoughtVersion(thought.getId());
			version.setType(thought.getType());
		}
		// Every branch reaches this point, so the common fields are filled in whichever subclass
		// was built.
		version.setTitle(thought.getTitle());
		version.setContent(thought.getContent());
		version.setRawContent(thought.getRawContent());
		version.setMarkerRedColor(thought.getMarkerRedColor());
		version.setMarkerGreenColor(thought.getMarkerGreenColor());
		version.setMarkerBlueColor(thought.getMarkerBlueColor());
		return version;
	}
}
