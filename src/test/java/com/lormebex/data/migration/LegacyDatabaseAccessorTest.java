/*
 * Builds a version-1 schema in an H2 file under a per-test temporary directory, fills it with five
 * thoughts of different kinds plus their children, tags, attachments and links, then runs the
 * legacy loaders and checks what they return. loadThoughts must run first because it produces the
 * map keyed by legacy id, and loadChildren, loadTags, loadAttachments and loadLinks then fill that
 * same map in turn. The trashed thought 5 is absent from the result, and the rows that point at it
 * (a child link, a tag and an attachment) leave no trace on the loaded thoughts. The second test
 * opens an empty database and expects the SQL failure to come back wrapped in
 * ThoughtDataException.
 */
package com.lormebex.data.migration;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lormebex.data.ThoughtDataException;
import com.lormebex.data.model.Attachment;
import com.lormebex.data.model.subthought.ThoughtEvent;
import com.lormebex.data.model.subthought.ThoughtProject;
import com.lormebex.data.model.subthought.ThoughtTask;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Reads a version-1 database made here, in its own H2 file, never the shared test database.
 */
class LegacyDatabaseAccessorTest {

	/**
	 * Collection id handed to loadThoughts and loadAttachments; the assertions check that it is
	 * stamped on every loaded thought and attachment, since the legacy tables carry no collection
	 * column.
	 */
	private static final long COLLECTION = 7L;

	/**
	 * JUnit supplies a fresh directory per test, so the "legacy" and "empty" H2 files never meet
	 * each other or the shared test database.
	 */
	@TempDir
	Path tmp;

	@Test
	void readsLegacyThoughtsWithTheirData() throws SQLException {
		// H2 creates the file database on first connect, so the tables below start out empty.
		try (Connection conn = DriverManager.getConnection("jdbc:h2:" + tmp + "/legacy");
				Statement st = conn.createStatement()) {
			// version-1 columns the accessor reads; no foreign keys, so a row may point at a missing thought
			st.execute("CREATE TABLE THOUGHT (thought_id BIGINT PRIMARY KEY, thought_title VARCHAR(200),"
					+ " thought_content CLOB, thought_raw_content CLOB, thought_created_Date TIMESTAMP,"
					+ " thought_modified_Date TIMESTAMP, thought_view_Date TIMESTAMP, thought_view_Counter BIGINT,"
					+ " thought_modify_Counter BIGINT, thought_marker_Red_Color SMALLINT,"
					+ " thought_marker_Blue_Color SMALLINT, thought_marker_Green_Color SMALLINT,"
					+ " thought_state TINYINT, thought_sort_index BIGINT, thought_type TINYINT)");
			// Subtype tables are keyed by the thought id; a row here only matters for a THOUGHT
			// row whose type column selects that kind.
			st.execute("CREATE TABLE THOUGHT_EVENT (thought_event_id BIGINT, thought_event_location VARCHAR(200),"
					+ " thought_event_start_date TIMESTAMP, thought_event_end_date TIMESTAMP, thought_event_all_day BOOLEAN)");
			st.execute("CREATE TABLE THOUGHT_PROJECT (thought_project_id BIGINT, thought_project_duration_open BIGINT,"
					+ " thought_project_duration_closed BIGINT, thought_project_duration_progress BIGINT,"
					+ " thought_project_start_date TIMESTAMP, thought_project_end_date TIMESTAMP,"
					+ " thought_project_last_state_change_date TIMESTAMP, thought_project_state INT,"
					+ " thought_project_priority INT, thought_project_category INT)");
			st.execute("CREATE TABLE THOUGHT_TASK (thought_task_id BIGINT, thought_task_duration_open BIGINT,"
					+ " thought_task_duration_closed BIGINT, thought_task_duration_progress BIGINT,"
					+ " thought_task_estimation_type INT, thought_task_estimation_value REAL,"
					+ " thought_task_start_date TIMESTAMP, thought_task_end_date TIMESTAMP,"
					+ " thought_task_last_state_change_date TIMESTAMP, thought_task_state INT,"
					+ " thought_task_priority INT, thought_task_category INT)");
			// Child id comes first and parent id second; the INSERT below relies on this order.
			st.execute("CREATE TABLE THOUGHT_CHILDREN (child_id BIGINT, parent_id BIGINT)");
			st.execute("CREATE TABLE TAG (tag_id BIGINT, tag_name VARCHAR(200))");
			// Rows are (ref id, tag id, thought id).
			st.execute("CREATE TABLE TAG_THOUGHT_REF (id BIGINT, tag_id BIGINT, thought_id BIGINT)");
			st.execute("CREATE TABLE ATTACHMENT (attachment_id BIGINT, thought_id BIGINT, filename VARCHAR(200),"
					+ " size BIGINT, payload BLOB, attached_date TIMESTAMP, modified_date TIMESTAMP, description CLOB)");
			st.execute("CREATE TABLE THOUGHT_LINK (from_id BIGINT, to_id BIGINT)");
			// 1 plain, 2 project, 3 task, 4 event, 5 plain but trashed (state 2)
			st.execute("INSERT INTO THOUGHT VALUES"
					+ " (1, 'Plain', '<p>c</p>', 'c', '2001-01-01 10:00:00', '2001-01-02 10:00:00', '2001-01-03 10:00:00', 4, 5, 10, 20, 30, 0, 6, 0),"
					+ " (2, 'Project', '', '', '2001-01-01 10:00:00', '2001-01-01 10:00:00', '2001-01-01 10:00:00', 0, 0, 1, 1, 1, 0, 1, 1),"
					+ " (3, 'Task', '', '', '2001-01-01 10:00:00', '2001-01-01 10:00:00', '2001-01-01 10:00:00', 0, 0, 1, 1, 1, 0, 2, 2),"
					+ " (4, 'Event', '', '', '2001-01-01 10:00:00', '2001-01-01 10:00:00', '2001-01-01 10:00:00', 0, 0, 1, 1, 1, 0, 3, 3),"
					+ " (5, 'Trashed', '', '', '2001-01-01 10:00:00', '2001-01-01 10:00:00', '2001-01-01 10:00:00', 0, 0, 1, 1, 1, 2, 4, 0)");
			// Project row for thought 2: durations 11, 12 and 13 for open, closed and progress,
			// then start, end and last state change, state 1, priority 2, category 0, each checked
			// field by field below.
			st.execute("INSERT INTO THOUGHT_PROJECT VALUES (2, 11, 12, 13, '2002-01-01 00:00:00', '2002-02-01 00:00:00',"
					+ " '2002-01-15 00:00:00', 1, 2, 0)");
			// Task row for thought 3 with a NULL end date, so the test also proves that a SQL NULL
			// timestamp loads as null rather than failing or defaulting.
			st.execute("INSERT INTO THOUGHT_TASK VALUES (3, 21, 22, 23, 1, 2.5, '2003-01-01 00:00:00', NULL,"
					+ " '2003-01-15 00:00:00', 2, 0, 1)");
			// Event row for thought 4, all-day TRUE, with a two-hour span.
			st.execute("INSERT INTO THOUGHT_EVENT VALUES (4, 'Room 1', '2004-01-01 09:00:00', '2004-01-01 11:00:00', TRUE)");
			// Pairs read (child, parent): thoughts 2 and 3 are children of 1, and 1 is a child of
			// the trashed 5, which is never loaded.
			st.execute("INSERT INTO THOUGHT_CHILDREN VALUES (2, 1), (3, 1), (1, 5)");
			st.execute("INSERT INTO TAG VALUES (1, 'work'), (2, 'home')");
			// Thought 1 gets both tags, 3 gets "work", and 5 also gets "work" but is dropped.
			st.execute("INSERT INTO TAG_THOUGHT_REF VALUES (1, 1, 1), (2, 2, 1), (3, 1, 3), (4, 1, 5)");
			// Attachment 1 belongs to the event thought 4 with a three-byte payload matching its
			// size 3; attachment 2 belongs to the trashed thought 5.
			st.execute("INSERT INTO ATTACHMENT VALUES (1, 4, 'a.txt', 3, X'616263', '2005-01-01 00:00:00', NULL, 'notes'),"
					+ " (2, 5, 'b.txt', 1, X'62', '2005-01-01 00:00:00', NULL, NULL)");
			// 99 is no thought of this database
			st.execute("INSERT INTO THOUGHT_LINK VALUES (1, 4), (1, 99), (99, 1)");

			// Returns only thoughts whose state is not 2, keyed by their legacy id.
			Map<Long, MigrationThought> thoughts = LegacyDatabaseAccessor.loadThoughts(conn, COLLECTION);
			LegacyDatabaseAccessor.loadChildren(conn, thoughts);
			LegacyDatabaseAccessor.loadTags(conn, thoughts);
			LegacyDatabaseAccessor.loadAttachments(conn, thoughts, COLLECTION);
			LegacyDatabaseAccessor.loadLinks(conn, thoughts);

			// Thought 5 is missing because its state is 2, although it exists in THOUGHT.
			assertEquals(Set.of(1L, 2L, 3L, 4L), thoughts.keySet());
			MigrationThought plain = thoughts.get(1L);
			assertEquals("Plain", plain.getThought().getTitle());
			assertEquals("<p>c</p>", plain.getThought().getContent());
			assertEquals("c", plain.getThought().getRawContent());
			assertEquals(COLLECTION, plain.getThought().getCollectionId());
			assertEquals(Timestamp.valueOf("2001-01-01 10:00:00"), plain.getThought().getCreatedDate());
			assertEquals(Timestamp.valueOf("2001-01-02 10:00:00"), plain.getThought().getModifiedDate());
			assertEquals(Timestamp.valueOf("2001-01-03 10:00:00"), plain.getThought().getViewDate());
			assertEquals(4, plain.getThought().getViewCounter());
			assertEquals(5, plain.getThought().getModifyCounter());
			assertEquals(10, plain.getThought().getMarkerRedColor());
			assertEquals(20, plain.getThought().getMarkerBlueColor());
			assertEquals(30, plain.getThought().getMarkerGreenColor());
			assertEquals(6, plain.getThought().getSortIndex());
			// Type 0 is the plain kind; the other three use 1, 2 and 3.
			assertEquals(0, plain.getThought().getType());
			// Children come back in row order, 2 then 3.
			assertEquals(List.of(2L, 3L), plain.getChildIds());
			assertEquals(Set.of("work", "home"), plain.getTags());
			// Outgoing links keep their target even when it is unknown (99), while the row from 99
			// adds nothing because 99 has no entry in the map.
			assertEquals(List.of(4L, 99L), plain.getLinkedIds());
			assertTrue(plain.getAttachments().isEmpty());

			ThoughtProject project = assertInstanceOf(ThoughtProject.class, thoughts.get(2L).getThought());
			assertEquals(11, project.getDurationInOpen());
			assertEquals(12, project.getDurationInClosed());
			assertEquals(13, project.getDurationInProgress());
			assertEquals(Timestamp.valueOf("2002-01-01 00:00:00"), project.getStartDate());
			assertEquals(Timestamp.valueOf("2002-02-01 00:00:00"), project.getEndDate());
			assertEquals(Timestamp.valueOf("2002-01-15 00:00:00"), project.getLastStateChange());
			assertEquals(1, project.getProjectState());
			assertEquals(2, project.getProjectPriority());
			assertEquals(0, project.getProjectCategory());

			ThoughtTask task = assertInstanceOf(ThoughtTask.class, thoughts.get(3L).getThought());
			assertEquals(21, task.getDurationInOpen());
			assertEquals(22, task.getDurationInClosed());
			assertEquals(23, task.getDurationInProgress());
			assertEquals(1, task.getEstimationType());
			// 2.5 is exact in both REAL and float, so plain equality is fine here.
			assertEquals(2.5f, task.getEstimationValue());
			assertEquals(Timestamp.valueOf("2003-01-01 00:00:00"), task.getStartDate());
			assertNull(task.getEndDate());
			assertEquals(Timestamp.valueOf("2003-01-15 00:00:00"), task.getLastStateChange());
			assertEquals(2, task.getTaskState());
			assertEquals(0, task.getTaskPriority());
			assertEquals(1, task.getTaskCategory());
			assertEquals(Set.of("work"), thoughts.get(3L).getTags());

			MigrationThought eventThought = thoughts.get(4L);
			ThoughtEvent event = assertInstanceOf(ThoughtEvent.class, eventThought.getThought());
			assertEquals("Room 1", event.getLocation());
			assertTrue(event.isAllDay());
			assertEquals(Timestamp.valueOf("2004-01-01 09:00:00"), event.getStartDate());
			assertEquals(Timestamp.valueOf("2004-01-01 11:00:00"), event.getEndDate());
			// Only attachment 1 is on thought 4; attachment 2 went with the trashed thought.
			assertEquals(1, eventThought.getAttachments().size());
			Attachment attachment = eventThought.getAttachments().get(0);
			assertEquals("a.txt", attachment.getFilename());
			assertEquals(3, attachment.getSize());
			assertArrayEquals("abc".getBytes(), attachment.getPayload());
			assertEquals(Timestamp.valueOf("2005-01-01 00:00:00"), attachment.getAttachedDate());
			assertNull(attachment.getModifiedDate());
			assertEquals("notes", attachment.getDescription());
			assertEquals(4, attachment.getThoughtId());
			assertEquals(COLLECTION, attachment.getCollectionId());
		}
	}

	/**
	 * Without a THOUGHT table the first query throws, and the accessor must report it as
	 * ThoughtDataException carrying the SQLException as its cause.
	 */
	@Test
	void missingLegacyTableFails() throws SQLException {
		try (Connection conn = DriverManager.getConnection("jdbc:h2:" + tmp + "/empty")) {
			ThoughtDataException e = assertThrows(ThoughtDataException.class,
					() -> LegacyDatabaseAccessor.loadThoughts(conn, COLLECTION));
			assertInstanceOf(SQLException.class, e.getCause());
		}
	}
}
