/*
 * Reads a legacy database through plain JDBC and turns its rows into an in-memory map of
 * MigrationThought objects keyed by legacy thought id. loadThoughts must run first. It reads the
 * task, project and event tables into side maps, then builds one Thought per THOUGHT row, using
 * the side maps to fill the typed subclasses, and drops trashed rows. The returned map is the
 * shared state for loadChildren, loadTags, loadAttachments and loadLinks. Each of these scans one
 * relation table, attaches ids, tag names or attachments to entries found in the map, and logs and
 * skips rows whose owner is absent. Every SQLException is rethrown wrapped in
 * ThoughtDataException.
 */
package com.lormebex.data.migration;

import com.lormebex.core.util.LogHelper;
import com.lormebex.data.ThoughtDataException;
import com.lormebex.data.model.Attachment;
import com.lormebex.data.model.Thought;
import com.lormebex.data.model.ThoughtState;
import com.lormebex.data.model.ThoughtType;
import com.lormebex.data.model.subthought.ThoughtEvent;
import com.lormebex.data.model.subthought.ThoughtProject;
import com.lormebex.data.model.subthought.ThoughtTask;

import lombok.SneakyThrows;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

/**
 * This class is used to read thought data from the legacy database.
 * 
 *
 */
public class LegacyDatabaseAccessor {

	@SneakyThrows
	protected static Map<Long, MigrationThought> loadThoughts(Connection connection, long collectionId) {
		// Keyed by thought_id, so if two rows shared an id, the later row would replace the
		// earlier one.
		Map<Long, MigrationThought> result = new HashMap<Long, MigrationThought>();
		// load tasks, projects or events data upfront so we have all
		// necessary data when creating the thoughts in the next step.
		Map<Long, MigrationTaskData> tasks = loadTasks(connection);
		// Each helper opens, reads and closes its own statement before the THOUGHT query below
		// starts, so only one statement is open on the connection at a time.
		Map<Long, MigrationProjectData> projects = loadProjects(connection);
		Map<Long, MigrationEventData> events = loadEvents(connection);
		// load the thoughts
		Statement statement = null;
		try {
			statement = connection.createStatement();
			ResultSet resultSet = statement
					.executeQuery("SELECT * FROM THOUGHT");
			// Row order is whatever the database returns; nothing below depends on it, because
			// results are keyed by id.
			while (resultSet.next()) {
				long thoughtId = resultSet.getLong("thought_id");
				String title = resultSet.getString("thought_title");
				String content = resultSet.getString("thought_content");
				String rawContent = resultSet
						.getString("thought_raw_content");
				Timestamp createdDate = resultSet
						.getTimestamp("thought_created_Date");
				Timestamp viewDate = resultSet
						.getTimestamp("thought_view_Date");
				Timestamp modifiedDate = resultSet
						.getTimestamp("thought_modified_Date");
				// JDBC getInt returns 0 for SQL NULL, so missing counters, marker colours, state,
				// type and sort index become 0, while the getTimestamp calls above give null for
				// missing dates.
				int viewCounter = resultSet.getInt("thought_view_Counter");
				int modifyCounter = resultSet
						.getInt("thought_modify_Counter");
				int markerRedColor = resultSet
						.getInt("thought_marker_Red_Color");
				int markerBlueColor = resultSet
						.getInt("thought_marker_Blue_Color");
				int markerGreenColor = resultSet
						.getInt("thought_marker_Green_Color");
				int state = resultSet.getInt("thought_state");
				int type = resultSet.getInt("thought_type");
				int sortIndex = resultSet.getInt("thought_sort_index");

				Thought thought = null;
				// The subclass is chosen by comparing the raw type column to each ThoughtType's
				// value. Any value that matches none of the three, including 0 from a NULL column,
				// yields a plain Thought.
				if (type == ThoughtType.PROJECT.getValue()) {
					thought = new ThoughtProject(title, collectionId);
					// The side maps are keyed by each typed table's own id column, so this lookup
					// only succeeds when that id equals the thought id. For example, a project row
					// with thought_id 42 needs a THOUGHT_PROJECT row with thought_project_id 42;
					// otherwise the continue below leaves it out of the result.
					MigrationProjectData projectData = projects.get(thoughtId);
					if (projectData == null) {
						LogHelper.log("Project data is not available!!! Must Skip thought");
						continue;
					}
					((ThoughtProject) thought).setDurationInClosed(projectData.getDurationInClosed());
					((ThoughtProject) thought).setDurationInOpen(projectData.getDurationInOpen());
					((ThoughtProject) thought).setDurationInProgress(projectData.getDurationInProgress());
					((ThoughtProject) thought).setEndDate(projectData.getEndDate());
					((ThoughtProject) thought).setStartDate(projectData.getStartDate());
					((ThoughtProject) thought).setProjectCategory(projectData.getProjectCategory());
					((ThoughtProject) thought).setProjectPriority(projectData.getProjectPriority());
					((ThoughtProject) thought).setProjectState(projectData.getProjectState());
					((ThoughtProject) thought).setLastStateChange(projectData.getLastStateChange());
				} else if (type == ThoughtType.TASK.getValue()) {
					thought = new ThoughtTask(title, collectionId);
					// Same pairing as for projects: thought_task_id must equal thoughtId, or the
					// task is dropped before any common field is set.
					MigrationTaskData taskData = tasks.get(thoughtId);
					if (taskData == null) {
						LogHelper.log("Task data is not available!!! Must Skip thought");
						continue;
					}
					((ThoughtTask) thought).setDurationInClosed(taskData.getDurationInClosed());
					((ThoughtTask) thought).setDurationInOpen(taskData.getDurationInOpen());
					((ThoughtTask) thought).setDurationInProgress(taskData.getDurationInProgress());
					((ThoughtTask) thought).setEndDate(taskData.getEndDate());
					((ThoughtTask) thought).setStartDate(taskData.getStartDate());
					((ThoughtTask) thought).setTaskCategory(taskData.getTaskCategory());
					((ThoughtTask) thought).setTaskPriority(taskData.getTaskPriority());
					((ThoughtTask) thought).setTaskState(taskData.getTaskState());
					((ThoughtTask) thought).setLastStateChange(taskData.getLastStateChange());
					((ThoughtTask) thought).setEstimationType(taskData.getEstimationType());
					((ThoughtTask) thought).setEstimationValue(taskData.getEstimationValue());
				} else if (type == ThoughtType.EVENT.getValue()) {
					thought = new ThoughtEvent(title, collectionId);
					// Same pairing for events, matched on thought_event_id.
					MigrationEventData eventData = events.get(thoughtId);
					if (eventData == null) {
						LogHelper.log("Event data is not available!!! Must Skip thought");
						continue; 
					}
					((ThoughtEvent)thought).setLocation(eventData.getLocation());
					((ThoughtEvent)thought).setAllDay(eventData.getAllDay());
					((ThoughtEvent)thought).setEndDate(eventData.getEndDate());
					((ThoughtEvent)thought).setStartDate(eventData.getStartDate());
				} else {
					// Plain thoughts need no side data, so this branch never skips a row.
					thought = new Thought(title, collectionId);
				}
				// Common fields are set after the branch so every subclass receives them through
				// the same Thought setters.
				thought.setContent(content);
				thought.setRawContent(rawContent);
				thought.setCreatedDate(createdDate);
				// No favorite column is read; every migrated thought starts with favorite set to
				// false.
				thought.setFavorite(false);
				thought.setMarkerBlueColor(markerBlueColor);
				thought.setMarkerGreenColor(markerGreenColor);
				thought.setMarkerRedColor(markerRedColor);
				thought.setModifiedDate(modifiedDate);
				thought.setModifyCounter(modifyCounter);
				thought.setSortIndex(sortIndex);
				thought.setState(state);
				// The raw type int is stored as read, so for the three subclasses it agrees with
				// the branch that created them.
				thought.setType(type);
				thought.setViewCounter(viewCounter);
				thought.setViewDate(viewDate);
				// do not return a thought which was in trash
				if (state != ThoughtState.TRASH.getValue()) {
					// Trashed thoughts are fully built and then discarded. The later loaders
					// therefore treat them as missing owners and skip their children, tags,
					// attachments and outgoing links.
					result.put(thoughtId, new MigrationThought(thought));
				}
			}
			// Only reached on success. On an exception the finally block closes the statement, and
			// under JDBC that also closes its open result set.
			resultSet.close();
		} catch (SQLException e) {
			// The SQLException is kept as the cause, so the failing query can still be traced from
			// the wrapper.
			throw new ThoughtDataException("Can't read thought tabels!", e);
		} finally {
			if (statement != null) {
				try {
					statement.close();
				} catch (SQLException e) {
					throw new ThoughtDataException("Can't read thought tabels!", e);
				}
			}
		}
		return result;
	}
	
	/**
	 * Reads every THOUGHT_EVENT row into a map keyed by thought_event_id, the key loadThoughts
	 * matches against thought ids. getBoolean yields false for a NULL all-day flag, and dates stay
	 * null when absent.
	 */
	private static Map<Long, MigrationEventData> loadEvents(Connection connection) throws ThoughtDataException {
		Map<Long, MigrationEventData> events = new HashMap<Long, MigrationEventData>();		
		Statement statement = null;
		try {
			statement = connection.createStatement();
			ResultSet resultSet = statement
					.executeQuery("SELECT * FROM THOUGHT_EVENT");
			while (resultSet.next()) {
				long eventId = resultSet.getLong("thought_event_id");
				String location = resultSet.getString("thought_event_location");
				Timestamp startDate = resultSet.getTimestamp("thought_event_start_date");
				Timestamp endDate = resultSet.getTimestamp("thought_event_end_date");
				boolean allDay = resultSet.getBoolean("thought_event_all_day");
				
				MigrationEventData eventData = new MigrationEventData();
				eventData.setEndDate(endDate);
				eventData.setStartDate(startDate);
				eventData.setLocation(location);
				eventData.setAllDay(allDay);
				events.put(eventId, eventData);
			}
			resultSet.close();
		} catch (SQLException e) {
			throw new ThoughtDataException("Can't read event tabels!", e);
		} finally {
			if (statement != null) {
				try {
					statement.close();
				} catch (SQLException e) {
					throw new ThoughtDataException("Can't read event tabels!", e);
				}
			}
		}
		return events;
	}
	
	/**
	 * Reads every THOUGHT_PROJECT row into a map keyed by thought_project_id, copying values as
	 * read with no conversion. NULL durations and ints come back as 0 and NULL dates as null.
	 */
	private static Map<Long, MigrationProjectData> loadProjects(Connection connection) throws ThoughtDataException {
		Map<Long, MigrationProjectData> projects = new HashMap<Long, MigrationProjectData>();		
		Statement statement = null;
		try {
			statement = connection.createStatement();
			ResultSet resultSet = statement
					.executeQuery("SELECT * FROM THOUGHT_PROJECT");
			while (resultSet.next()) {
				long projectId = resultSet.getLong("thought_project_id");
				long durationInOpen = resultSet.getLong("thought_project_duration_open");
				long durationInClosed = resultSet.getLong("thought_project_duration_closed");
				long durationInProgress = resultSet.getLong("thought_project_duration_progress");
				Timestamp startDate = resultSet.getTimestamp("thought_project_start_date");
				Timestamp endDate = resultSet.getTimestamp("thought_project_end_date");
				Timestamp lastStateChange = resultSet.getTimestamp("thought_project_last_state_change_date");
				int state = resultSet.getInt("thought_project_state");
				int priority = resultSet.getInt("thought_project_priority");
				int category = resultSet.getInt("thought_project_category");
				
				MigrationProjectData projectData = new MigrationProjectData();
				projectData.setDurationInClosed(durationInClosed);
				projectData.setDurationInOpen(durationInOpen);
				projectData.setDurationInProgress(durationInProgress);
				projectData.setEndDate(endDate);
				projectData.setLastStateChange(lastStateChange);
				projectData.setStartDate(startDate);
				projectData.setProjectCategory(category);
				projectData.setProjectPriority(priority);
				projectData.setProjectState(state);
				projects.put(projectId, projectData);
			}
			resultSet.close();
		} catch (SQLException e) {
			throw new ThoughtDataException("Can't read project tabels!", e);
		} finally {
			if (statement != null) {
				try {
					statement.close();
				} catch (SQLException e) {
					throw new ThoughtDataException("Can't read project tabels!", e);
				}
			}
		}
		return projects;
	}
	
	/**
	 * Follows the same pattern as loadProjects for THOUGHT_TASK and adds the estimation type and
	 * value. getFloat returns 0.0 for a NULL estimation.
	 */
	private static Map<Long, MigrationTaskData> loadTasks(Connection connection) throws ThoughtDataException {
		Map<Long, MigrationTaskData> tasks = new HashMap<Long, MigrationTaskData>();		
		Statement statement = null;
		try {
			statement = connection.createStatement();
			ResultSet resultSet = statement
					.executeQuery("SELECT * FROM THOUGHT_TASK");
			while (resultSet.next()) {
				long taskId = resultSet.getLong("thought_task_id");
				long durationInOpen = resultSet.getLong("thought_task_duration_open");
				long durationInClosed = resultSet.getLong("thought_task_duration_closed");
				long durationInProgress = resultSet.getLong("thought_task_duration_progress");
				int estimationType = resultSet.getInt("thought_task_estimation_type");
				Timestamp startDate = resultSet.getTimestamp("thought_task_start_date");
				Timestamp endDate = resultSet.getTimestamp("thought_task_end_date");
				Timestamp lastStateChange = resultSet.getTimestamp("thought_task_last_state_change_date");
				float estimationValue = resultSet.getFloat("thought_task_estimation_value");
				int state = resultSet.getInt("thought_task_state");
				int priority = resultSet.getInt("thought_task_priority");
				int category = resultSet.getInt("thought_task_category");
				
				MigrationTaskData taskData = new MigrationTaskData();
				taskData.setDurationInClosed(durationInClosed);
				taskData.setDurationInOpen(durationInOpen);
				taskData.setDurationInProgress(durationInProgress);
				taskData.setEndDate(endDate);
				taskData.setEstimationType(estimationType);
				taskData.setEstimationValue(estimationValue);
				taskData.setLastStateChange(lastStateChange);
				taskData.setStartDate(startDate);
				taskData.setTaskCategory(category);
				taskData.setTaskPriority(priority);
				taskData.setTaskState(state);
				tasks.put(taskId, taskData);
			}
			resultSet.close();
		} catch (SQLException e) {
			throw new ThoughtDataException("Can't read task tabels!", e);
		} finally {
			if (statement != null) {
				try {
					statement.close();
				} catch (SQLException e) {
					throw new ThoughtDataException("Can't read task tabels!", e);
				}
			}
		}
		return tasks;
	}
	
	/**
	 * Records parent-to-child edges from THOUGHT_CHILDREN on the parent's entry, so it needs the
	 * map built by loadThoughts. Only the parent is looked up: a child id is stored even if that
	 * child was trashed or skipped, and repeated rows add repeated ids.
	 */
	@SneakyThrows
	public static void loadChildren(Connection connection, Map<Long, MigrationThought> thoughts) {
		Statement statement = null;
		try {
			statement = connection.createStatement();
			ResultSet resultSet = statement
					.executeQuery("SELECT * FROM THOUGHT_CHILDREN");
			while (resultSet.next()) {
				long childId = resultSet.getLong("child_id");
				long parentId = resultSet.getLong("parent_id");
				MigrationThought thought = thoughts.get(parentId);
				if (thought != null) {
					thought.addChild(childId);
				} else {
					LogHelper.log("Skip child, parent not found.");
				}
			}
			resultSet.close();
		} catch (SQLException e) {
			throw new ThoughtDataException("Can't read children tabels!", e);
		} finally {
			if (statement != null) {
				try {
					statement.close();
				} catch (SQLException e) {
					throw new ThoughtDataException("Can't read children tabels!", e);
				}
			}
		}
	}
	
	/**
	 * Works in two passes. First it reads the whole TAG table into an id-to-name map; then it
	 * walks TAG_THOUGHT_REF and adds the resolved name to each referenced thought. The first pass
	 * must finish before the second, because refs carry only tag ids.
	 */
	@SneakyThrows
	public static void loadTags(Connection connection, Map<Long, MigrationThought> thoughts) {
		Map<Long, String> tagNames = new HashMap<Long, String>();
		Statement statement = null;
		try {
			statement = connection.createStatement();
			ResultSet resultSet = statement
					.executeQuery("SELECT * FROM TAG");
			while (resultSet.next()) {
				long tagId = resultSet.getLong("tag_id");
				String name = resultSet.getString("tag_name");
				tagNames.put(tagId, name);
			}
			resultSet.close();
		} catch (SQLException e) {
			throw new ThoughtDataException("Can't read tag tabels!", e);
		} finally {
			if (statement != null) {
				try {
					statement.close();
				} catch (SQLException e) {
					throw new ThoughtDataException("Can't read tag tabels!", e);
				}
			}
		}
		// The statement variable is reused here. Its earlier statement was already closed in the
		// finally above, and this block assigns a fresh one.
		try {			
			statement = connection.createStatement();
			ResultSet resultSet = statement
					.executeQuery("SELECT * FROM TAG_THOUGHT_REF");
			while (resultSet.next()) {
				long tagId = resultSet.getLong("tag_id");
				long thoughtId = resultSet.getLong("thought_id");
				MigrationThought thought = thoughts.get(thoughtId);
				String tagName = tagNames.get(tagId);
				// A ref is applied only when both the thought and the tag name resolve. Tags are
				// kept in a set, so two tag ids with the same name end up as one tag on the
				// thought.
				if (thought != null && tagName != null) {
					thought.addTag(tagName);
				} else {
					LogHelper.log("Skip tag, thought not found.");
				}
			}
			resultSet.close();
		} catch (SQLException e) {
			throw new ThoughtDataException("Can't read tag ref tabels!", e);
		} finally {
			if (statement != null) {
				try {
					statement.close();
				} catch (SQLException e) {
					throw new ThoughtDataException("Can't read tag ref tabels!", e);
				}
			}
		}
	}
	
	/**
	 * Creates one Attachment per ATTACHMENT row and hangs it on the owning thought. Every
	 * attachment gets the collectionId passed in rather than one read from the row, and its
	 * thoughtId stays the legacy id.
	 */
	@SneakyThrows
	public static void loadAttachments(Connection connection, Map<Long, MigrationThought> thoughts, long collectionId) {
		Statement statement = null;
		try {
			statement = connection.createStatement();
			ResultSet resultSet = statement
					.executeQuery("SELECT * FROM ATTACHMENT");
			while (resultSet.next()) {
				long thoughtId = resultSet.getLong("thought_id");
				String filename = resultSet.getString("filename");
				long size = resultSet.getLong("size");
				// The whole payload is read into a byte array, so each attachment's content stays
				// in memory while it sits in a MigrationThought, until clearAttachments drops it.
				byte[] payload = resultSet.getBytes("payload");
				Timestamp attachedDate = resultSet.getTimestamp("attached_date");
				Timestamp modifiedDate = resultSet.getTimestamp("modified_date");
				String description = resultSet.getString("description");
				Attachment attachment = new Attachment();
				attachment.setAttachedDate(attachedDate);
				attachment.setCollectionId(collectionId);
				attachment.setDescription(description);
				attachment.setFilename(filename);
				attachment.setModifiedDate(modifiedDate);
				attachment.setPayload(payload);
				attachment.setSize(size);
				attachment.setThoughtId(thoughtId);
				// The Attachment is fully built before the owner lookup, so rows for unknown or
				// trashed thoughts are discarded only after construction.
				MigrationThought thought = thoughts.get(thoughtId);
				if (thought != null) {
					thought.addAttachment(attachment);
				} else {
					LogHelper.log("Skip attachemnt, parent not found. Filename: " + filename);
				}
			}
			resultSet.close();
		} catch (SQLException e) {
			throw new ThoughtDataException("Can't read attachment tabels!", e);
		} finally {
			if (statement != null) {
				try {
					statement.close();
				} catch (SQLException e) {
					throw new ThoughtDataException("Can't read attachment tabels!", e);
				}
			}
		}
	}
	
	/**
	 * Records outgoing links from THOUGHT_LINK on the source entry. As with children, only the
	 * source is checked and the target id is stored as read, so links into trashed or skipped
	 * thoughts still appear.
	 */
	@SneakyThrows
	public static void loadLinks(Connection connection, Map<Long, MigrationThought> thoughts) {
		Statement statement = null;
		try {
			statement = connection.createStatement();
			ResultSet resultSet = statement
					.executeQuery("SELECT * FROM THOUGHT_LINK");
			while (resultSet.next()) {
				long fromId = resultSet.getLong("from_id");
				long toId = resultSet.getLong("to_id");
				MigrationThought thought = thoughts.get(fromId);
				if (thought != null) {
					thought.addLink(toId);
				} else {
					LogHelper.log("Skip child, parent not found.");
				}
			}
			resultSet.close();
		} catch (SQLException e) {
			throw new ThoughtDataException("Can't read children tabels!", e);
		} finally {
			if (statement != null) {
				try {
					statement.close();
				} catch (SQLException e) {
					throw new ThoughtDataException("Can't read children tabels!", e);
				}
			}
		}
	}

}
