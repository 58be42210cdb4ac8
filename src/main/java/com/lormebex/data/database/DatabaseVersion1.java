/*
 * Creates, removes and indexes the embedded H2 schema that holds thoughts, their tags,
 * attachments, parent/child and link relations, event, task, project and contact details, plus
 * key/value settings, and seeds a localized welcome thought. Private builders each return one
 * CREATE TABLE IF NOT EXISTS or CREATE SEQUENCE statement as a string, and upgrade runs them in
 * dependency order on one Statement from the H2Connector connection. Full-text search needs a
 * fixed call order: downgrade registers H2's Lucene full-text functions, and validate then indexes
 * the thought title and raw content and the attachment description, so upgrade and downgrade must
 * have run before validate. Each of these four database methods does nothing when the connector
 * returns no connection, and wraps any SQLException in ThoughtDataException. createWelcomeThought
 * goes through the thought DAO instead of raw SQL, and picks German or English text from the
 * default locale's country.
 */
package com.lormebex.data.database;

import com.lormebex.data.ThoughtDataException;
import com.lormebex.data.dao.DaoService;
import com.lormebex.data.dao.ThoughtDao;
import com.lormebex.data.model.Thought;
import com.lormebex.data.model.util.SortIndexHelper;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;

import org.eclipse.jface.util.Util;

/**
 * One eagerly created instance is built when the class loads and returned by getInstance, and the
 * private constructor blocks any other instance. The class has no instance fields, so every call
 * acts only on the database reached through H2Connector.
 */
@Deprecated
public final class DatabaseVersion1 implements DatabaseVersion {

	/**
	 * VERSION codes.
	 */
	public static final DbVersionNumber VERSION = DbVersionNumber.THREE;

	/**
	 * Table codes.
	 */
	public static final String THOUGHT_TABLE = "THOUGHT";

	/** private table codes. */
	private static final String THOUGHT_EVENT_TABLE = "THOUGHT_EVENT";

	/** private table codes. */
	private static final String THOUGHT_CONTACT_TABLE = "THOUGHT_CONTACT";
	
	/** private table codes. */
	private static final String THOUGHT_CONTACT_INFO_TABLE = "THOUGHT_CONTACT_INFO";
	
	/** private table codes. */
	private static final String THOUGHT_CONTACT_ADDRESS_TABLE = "THOUGHT_CONTACT_ADDRESS";
	
	/** private table codes. */
	private static final String THOUGHT_PROJECT_TABLE = "THOUGHT_PROJECT";

	/** private table codes. */
	private static final String THOUGHT_TASK_TABLE = "THOUGHT_TASK";

	/** private table codes. */
	private static final String TAG_TABLE = "TAG";

	/** private table codes. */
	private static final String TAG_THOUGHT_REF_TABLE = "TAG_THOUGHT_REF";

	/**
	 * Table codes.
	 */
	public static final String ATTACHMENT_TABLE = "ATTACHMENT";

	/**
	 * Table codes.
	 */
	public static final String SETTING_TABLE = "ST_STETTING";

	/** private table codes. */
	private static final String THOUGHT_CHILDREN_TABLE = "THOUGHT_CHILDREN";

	/** private table codes. */
	private static final String THOUGHT_LINK_TABLE = "THOUGHT_LINK";

	/**
	 * Sequence codes.
	 */
	private static final String THOUGHT_ID_SEQUENCE = "THOUGHT_ID_SEQ";

	/**
	 * Sequence codes.
	 */
	private static final String TAG_ID_SEQUENCE = "TAG_ID_SEQ";

	/**
	 * Sequence codes.
	 */
	private static final String ATTACHMENT_ID_SEQUENCE = "ATTACHMENT_ID_SEQ";

	/**
	 * Sequence codes.
	 */
	private static final String TAG_REF_ID_SEQUENCE = "TAG_REF_ID_SEQ";

	/** The singleton instance of this class. */
	private static DatabaseVersion1 INSTANCE = new DatabaseVersion1();

	/**
	 * Singleton Class.
	 */
	private DatabaseVersion1() {
	}

	/**
	 * Figures out the singleton instance of this class.
	 * 
	 * @return figured out instance of this class.
	 */
	public static DatabaseVersion1 getInstance() {

		// The instance already exists once the class is initialized, so first access needs no
		// locking.
		return INSTANCE;
	}

	/**
	 * Builds every statement string first, then runs them in order on one Statement. Each
	 * statement uses IF NOT EXISTS, so running upgrade on a database that already has these
	 * objects leaves them, including their existing columns, unchanged instead of failing.
	 */
	@Override
	public void upgrade() throws ThoughtDataException {

		String q_create_thought_id_sequence = createSequenceSql(THOUGHT_ID_SEQUENCE);
		String q_create_tag_id_sequence = createSequenceSql(TAG_ID_SEQUENCE);
		String q_create_thought_table = createThoughtTableSql();
		
		// The builders are plain string functions with no database access, so the order in which
		// the strings are built does not matter; only the execute order below does.
		String q_create_tag_table = createTagTableSql();
		String q_create_thought_project_table = createThoughtProjectTableSql();
		String q_create_thought_task_table = createThoughtTaskTableSql();
		String q_create_thought_event_table = createThoughtEventTableSql();
		String q_create_attachment_table = createAttachmentTableSql();

		String q_create_attachment_id_sequence = createSequenceSql(ATTACHMENT_ID_SEQUENCE);
		String q_create_tag_ref_id_sequence = createSequenceSql(TAG_REF_ID_SEQUENCE);
		String q_create_thought_link_table = createThoughtLinkTableSql();
		String q_create_thought_contact_table = createThoughtContactTableSql();
		String q_create_tag_thought_ref_table = createTagThoughtRefTableSql();
		String q_create_thought_children_table = createThoughtChildrenTableSql();
		String q_create_settings_table = createSettingTableSql();

		Statement statement;
		statement = null;
		try {

			// The connection comes from the connector and is not closed here; this method owns and
			// closes only the Statement.
			Connection connection = H2Connector.getInstance().getConnection();

			// With no connection nothing is created and the method returns normally, so a caller
			// sees the same outcome as a successful run.
			if (connection != null) {

				statement = connection.createStatement();

				// sequences
				statement.execute(q_create_thought_id_sequence);
				// The thought, tag, attachment and tag reference tables default their id columns to
				// nextval on these sequences, so the sequences are created before those tables.
				statement.execute(q_create_tag_id_sequence);
				statement.execute(q_create_attachment_id_sequence);
				statement.execute(q_create_tag_ref_id_sequence);

				// create thought and tag tables
				statement.execute(q_create_thought_table); // thought
				// The attachment, children, tag reference, link, event, contact, project and task
				// tables each declare a foreign key to THOUGHT, which is why the thought table is
				// created just above; creating any of them earlier would fail on the missing
				// referenced table.
				statement.execute(q_create_attachment_table); // attachment
				statement.execute(q_create_thought_children_table); // children
				statement.execute(q_create_tag_table); // tag
				// The tag reference table points at both TAG and THOUGHT, so it must follow both
				// of those creations.
				statement.execute(q_create_tag_thought_ref_table); // tag reference

				statement.execute(q_create_thought_link_table);

				// Event, contact, project and task tables each refer only to THOUGHT, so any order
				// among these four works.
				statement.execute(q_create_thought_event_table); // event
				statement.execute(q_create_thought_contact_table); // contact
				statement.execute(q_create_thought_project_table); // project
				statement.execute(q_create_thought_task_table); // task

				// settings
				statement.execute(q_create_settings_table);

				// Closing here and again in finally has no ill effect, because JDBC defines close
				// on an already closed Statement as doing nothing; the finally block is what
				// releases the statement when an execute call throws.
				statement.close();
			}

		} catch (SQLException ex) {

			// The SQLException is kept as the cause. Statements that ran before the failure are
			// not undone by this method, so a partly created schema can remain.
			throw new ThoughtDataException("SQLException: Can't create database tables.", ex);

		} finally {
			if (statement != null) {
				try {
					statement.close();
				} catch (SQLException ex) {

					throw new ThoughtDataException("SQLException: Can't close statement.", ex);
				}
			}
		}
	}



	/**
	 * Key/value store where setting_key is the primary key, so each key has at most one row and a
	 * second insert of the same key is rejected. Keys are required and limited to 200 characters,
	 * values are nullable and limited to 900.
	 */
	private String createSettingTableSql() {

		StringBuilder b = new StringBuilder();
		b.append("CREATE TABLE IF NOT EXISTS ");
		b.append(SETTING_TABLE);
		b.append(" (");

		b.append("setting_key ");
		b.append("VARCHAR(200) NOT NULL PRIMARY KEY");
		b.append(", ");

		b.append("setting_value ");
		b.append("VARCHAR(900)");
		b.append(");");

		return b.toString();
	}
	
	/**
	 * Example: for TAG_ID_SEQ this yields CREATE SEQUENCE IF NOT EXISTS TAG_ID_SEQ INCREMENT 1
	 * START 1; so the first id a table default draws is 1, then 2, 3 and so on. The name is
	 * inserted unquoted into the SQL, and the callers here pass only the fixed sequence constants.
	 */
	private String createSequenceSql(String seqName) {

		StringBuilder b = new StringBuilder();
		b.append("CREATE SEQUENCE IF NOT EXISTS ");
		b.append(seqName);
		b.append(" INCREMENT 1 START 1; ");

		return b.toString();
	}
	
	/**
	 * Each attachment row belongs to one thought through thought_id, and the ON DELETE CASCADE
	 * constraint removes a thought's attachments when its thought row is deleted. attachment_id
	 * defaults to the next value of ATTACHMENT_ID_SEQ, so inserts may omit it; filename, size,
	 * payload and attached_date are required, while modified_date and description may be null.
	 * description is the column that validate adds to the full-text index.
	 */
	private String createAttachmentTableSql() {

		StringBuilder b = new StringBuilder();
		b.append("CREATE TABLE IF NOT EXISTS ");
		b.append(ATTACHMENT_TABLE);
		b.append(" (");

		// id
		b.append("attachment_id ");
		b.append("BIGINT NOT NULL");
		// The sequence name is wrapped in single quotes because nextval receives it as a string
		// literal.
		b.append(" DEFAULT nextval(");
		b.append("'");
		b.append(ATTACHMENT_ID_SEQUENCE);
		b.append("'");
		b.append(") PRIMARY KEY");
		b.append(", ");
		
		// thought-id
		b.append("thought_id ");
		b.append("BIGINT NOT NULL");
		b.append(", ");

		b.append("filename ");
		b.append("VARCHAR(200) NOT NULL");
		b.append(", ");
		
		b.append("size ");
		b.append("BIGINT");
		b.append(" NOT NULL");
		b.append(", ");
		
		// payload
		b.append("payload ");
		b.append("BLOB");
		b.append(" NOT NULL");
		b.append(", ");
		
		// attached date
		b.append("attached_date ");
		b.append("TIMESTAMP NOT NULL");
		b.append(", ");
		
		// modified date
		b.append("modified_date ");
		b.append("TIMESTAMP");
		b.append(", ");
		
		b.append("description ");
		b.append("CLOB");
		b.append(", ");
		
		// foreign key
		b.append("constraint ");
		b.append("thought_id_to_attachment_fk ");
		b.append("foreign");
		b.append(" key (");
		b.append("thought_id");
		b.append(") references ");
		b.append(THOUGHT_TABLE);
		b.append("(");
		b.append("thought_id");
		b.append(")");
		b.append(" on");
		b.append(" delete ");
		b.append("cascade");
		b.append(");");

		return b.toString();
	}

	/**
	 * Join table between TAG and THOUGHT: each row links one tag to one thought, and deleting
	 * either side removes the row through the two cascading foreign keys. The row id comes from
	 * TAG_REF_ID_SEQ; there is no unique constraint on the tag_id and thought_id pair, so the
	 * schema does not stop the same tag being linked to a thought twice.
	 */
	private String createTagThoughtRefTableSql() {

		StringBuilder b = new StringBuilder();
		b.append("CREATE TABLE IF NOT EXISTS ");
		b.append(TAG_THOUGHT_REF_TABLE);
		b.append(" (");

		b.append("id ");
		b.append("BIGINT NOT NULL");
		b.append(" DEFAULT nextval(");
		b.append("'");
		b.append(TAG_REF_ID_SEQUENCE);
		b.append("'");
		b.append(") PRIMARY KEY");
		b.append(", ");

		b.append("tag_id ");
		b.append("BIGINT NOT NULL");
		b.append(", ");

		b.append("thought_id ");
		b.append("BIGINT NOT NULL");
		b.append(", ");

		b.append("constraint ");
		b.append("tag_id_fk ");
		b.append("foreign");
		b.append(" key (");
		b.append("tag_id");
		b.append(") references ");
		b.append(TAG_TABLE);
		b.append("(");
		b.append("tag_id");
		b.append(")");
		b.append(" on");
		b.append(" delete ");
		b.append("cascade");
		b.append(", ");

		b.append("constraint ");
		b.append("thought_id_to_tag_fk ");
		b.append("foreign");
		b.append(" key (");
		b.append("thought_id");
		b.append(") references ");
		b.append(THOUGHT_TABLE);
		b.append("(");
		b.append("thought_id");
		b.append(")");
		b.append(" on");
		b.append(" delete ");
		b.append("cascade");
		b.append(");");

		return b.toString();
	}

	/**
	 * Tags get a sequence-generated tag_id and a required name of up to 200 characters. The name
	 * is not unique in this schema, and the table has no foreign key, so it does not depend on
	 * THOUGHT existing.
	 */
	private String createTagTableSql() {

		StringBuilder b = new StringBuilder();
		b.append("CREATE TABLE IF NOT EXISTS ");
		b.append(TAG_TABLE);
		b.append(" (");

		b.append("tag_id ");
		b.append("BIGINT NOT NULL");
		b.append(" DEFAULT nextval(");
		b.append("'");
		b.append(TAG_ID_SEQUENCE);
		b.append("'");
		b.append(") PRIMARY KEY");
		b.append(", ");

		b.append("tag_name ");
		b.append("VARCHAR(200) NOT NULL");

		b.append(");");

		return b.toString();
	}

	/**
	 * Central table that every other thought table refers to by thought_id. Only thought_id is
	 * filled automatically, from THOUGHT_ID_SEQ; the NOT NULL columns without defaults, namely the
	 * created, modified and view dates, the two counters, thought_state, thought_sort_index and
	 * thought_type, must be supplied on every insert. The marker colour is stored as three
	 * separate SMALLINT channels, each of which may be null.
	 */
	private String createThoughtTableSql() {

		StringBuilder b = new StringBuilder();
		b.append("CREATE TABLE IF NOT EXISTS ");
		b.append(THOUGHT_TABLE);
		b.append(" (");

		// id
		b.append("thought_id ");
		b.append("BIGINT NOT NULL");
		b.append(" DEFAULT nextval(");
		b.append("'");
		b.append(THOUGHT_ID_SEQUENCE);
		b.append("'");
		b.append(") PRIMARY KEY");
		b.append(", ");

		// title
		b.append("thought_title ");
		// The title is required and limited to 200 characters; together with thought_raw_content
		// it forms the full-text index that validate creates.
		b.append("VARCHAR(200) NOT NULL");
		b.append(", ");

		// content
		b.append("thought_content ");
		b.append("CLOB");
		b.append(", ");

		// raw content
		b.append("thought_raw_content ");
		b.append("CLOB");
		b.append(", ");
		
		// time created
		b.append("thought_created_Date ");
		b.append("TIMESTAMP");
		b.append(" NOT NULL");
		b.append(", ");

		// time modified
		b.append("thought_modified_Date ");
		b.append("TIMESTAMP");
		b.append(" NOT NULL");
		b.append(", ");

		// last view time
		b.append("thought_view_Date ");
		b.append("TIMESTAMP");
		b.append(" NOT NULL");
		b.append(", ");

		// counter views
		b.append("thought_view_Counter ");
		b.append("BIGINT");
		b.append(" NOT NULL");
		b.append(", ");

		// counter modify
		b.append("thought_modify_Counter ");
		b.append("BIGINT");
		b.append(" NOT NULL");
		b.append(", ");

		// marker color
		b.append("thought_marker_Red_Color ");
		b.append("SMALLINT");
		b.append(", ");

		// marker color
		b.append("thought_marker_Blue_Color ");
		b.append("SMALLINT");
		b.append(", ");

		// marker color
		b.append("thought_marker_Green_Color ");
		b.append("SMALLINT");
		b.append(", ");

		// label name
		b.append("thought_label_Name ");
		b.append("VARCHAR(200)");
		b.append(", ");

		// state
		b.append("thought_state ");
		b.append("TINYINT");
		b.append(" NOT NULL");
		b.append(", ");

		// thought score
		b.append("thought_score_Points ");
		b.append("INT");
		b.append(", ");

		// thought content scroll position
		b.append("thought_scroll_position ");
		b.append("INT");
		b.append(", ");

		// thought favorite
		b.append("thought_favorite ");
		b.append("BOOLEAN");
		b.append(", ");

		// thought sort index
		b.append("thought_sort_index ");
		b.append("BIGINT");
		b.append(" NOT NULL");
		b.append(", ");

		// thought type
		b.append("thought_type ");
		b.append("TINYINT");
		b.append(" NOT NULL");
		b.append(", ");

		b.append("thought_last_sync_date ");
		b.append("TIMESTAMP");
		b.append(", ");

		b.append("thought_mobile_id ");
		b.append("VARCHAR(256)");

		b.append(");");

		return b.toString();
	}

	/**
	 * Event table.
	 * @return sql.
	 */
	private String createThoughtEventTableSql() {
		// Holds at most the details the writer stores per event thought: thought_event_id is a
		// foreign key to THOUGHT.thought_id, so the row shares its thought's id and is deleted
		// with it. No primary key is declared, so the schema itself does not prevent two event
		// rows for one thought. Only the all-day flag is required; location, start and end may be
		// null.
		StringBuilder b = new StringBuilder();
		b.append("CREATE TABLE IF NOT EXISTS ");
		b.append(THOUGHT_EVENT_TABLE);
		b.append(" (");

		b.append("thought_event_id ");
		b.append("BIGINT NOT NULL");
		b.append(", ");

		// constraints
		b.append("constraint ");
		b.append("thought_event_id_fk ");
		b.append("foreign");
		b.append(" key (");
		b.append("thought_event_id");
		b.append(") references ");
		b.append(THOUGHT_TABLE);
		b.append("(");
		b.append("thought_id");
		b.append(")");
		b.append(" on");
		b.append(" delete ");
		b.append("cascade");
		b.append(", ");

		b.append("thought_event_location ");
		b.append("VARCHAR(200)");
		b.append(", ");

		// start
		b.append("thought_event_start_date ");
		b.append("TIMESTAMP");
		b.append(", ");

		// end
		b.append("thought_event_end_date ");
		b.append("TIMESTAMP");
		b.append(", ");

		// all day
		b.append("thought_event_all_day ");
		b.append("BOOLEAN");
		b.append(" NOT NULL");

		b.append(");");

		return b.toString();
	}

	/**
	 * Same shape as the event table: thought_id ties the contact row to its thought and cascades
	 * on delete, and every detail column, including the photo BLOB and the birthday, is optional.
	 */
	private String createThoughtContactTableSql() {
		StringBuilder b = new StringBuilder();
		b.append("CREATE TABLE IF NOT EXISTS ");
		b.append(THOUGHT_CONTACT_TABLE);
		b.append(" (");

		// id
		b.append("thought_id ");
		b.append("BIGINT NOT NULL");
		b.append(", ");

		// constraints
		b.append("constraint ");
		b.append("thought_contact_id_fk ");
		b.append("foreign");
		b.append(" key (");
		b.append("thought_id");
		b.append(") references ");
		b.append(THOUGHT_TABLE);
		b.append("(");
		b.append("thought_id");
		b.append(")");
		b.append(" on");
		b.append(" delete ");
		b.append("cascade");
		b.append(", ");

		// title
		b.append("thought_contact_title ");
		b.append("VARCHAR(200)");
		b.append(", ");

		// firstname
		b.append("thought_contact_firstname ");
		b.append("VARCHAR(200)");
		b.append(", ");

		// lastname
		b.append("thought_contact_lastname ");
		b.append("VARCHAR(200)");
		b.append(", ");

		// company name
		b.append("thought_contact_companyname ");
		b.append("VARCHAR(200)");
		b.append(", ");

		// photo
		b.append("thought_contact_photo ");
		b.append("BLOB");
		b.append(", ");
		
		// birthday
		b.append("thought_contact_birthday ");
		b.append("TIMESTAMP");
		
		b.append(");");

		return b.toString();
	}

	/**
	 * Task details keyed by thought_task_id, the owning thought's id, and deleted together with
	 * that thought. The three duration columns, last state change date, state, priority and
	 * category are required with no defaults, so the writer must provide them; estimation type and
	 * value, start date and end date may be null.
	 */
	private String createThoughtTaskTableSql() {
		StringBuilder b = new StringBuilder();
		b.append("CREATE TABLE IF NOT EXISTS ");
		b.append(THOUGHT_TASK_TABLE);
		b.append(" (");

		b.append("thought_task_id ");
		b.append("BIGINT NOT NULL");
		b.append(", ");

		b.append("constraint ");
		b.append("thought_task_id_fk ");
		b.append("foreign");
		b.append(" key (");
		b.append("thought_task_id");
		b.append(") references ");
		b.append(THOUGHT_TABLE);
		b.append("(");
		b.append("thought_id");
		b.append(")");
		b.append(" on");
		b.append(" delete ");
		b.append("cascade");
		b.append(", ");

		// durations
		b.append("thought_task_duration_open ");
		b.append("BIGINT");
		b.append(" NOT NULL");
		b.append(", ");

		b.append("thought_task_duration_closed ");
		b.append("BIGINT");
		b.append(" NOT NULL");
		b.append(", ");

		b.append("thought_task_duration_progress ");
		b.append("BIGINT");
		b.append(" NOT NULL");
		b.append(", ");

		// estimation type
		b.append("thought_task_estimation_type ");
		b.append("INT");
		b.append(", ");

		// estimation value
		b.append("thought_task_estimation_value ");
		b.append("REAL");
		b.append(", ");

		// start
		b.append("thought_task_start_date ");
		b.append("TIMESTAMP");
		b.append(", ");

		// end
		b.append("thought_task_end_date ");
		b.append("TIMESTAMP");
		b.append(", ");

		// last state change
		b.append("thought_task_last_state_change_date ");
		b.append("TIMESTAMP");
		b.append(" NOT NULL");
		b.append(", ");

		// state
		b.append("thought_task_state ");
		b.append("INT");
		b.append(" NOT NULL");
		b.append(", ");

		// priority
		b.append("thought_task_priority ");
		b.append("INT");
		b.append(" NOT NULL");
		b.append(", ");

		// category
		b.append("thought_task_category ");
		b.append("INT");
		b.append(" NOT NULL");

		b.append(");");

		return b.toString();
	}

	/**
	 * Mirrors the task table without the estimation columns: the same cascading link to THOUGHT
	 * through thought_project_id and the same required duration, state-change date, state,
	 * priority and category columns.
	 */
	private String createThoughtProjectTableSql() {
		StringBuilder b = new StringBuilder();
		b.append("CREATE TABLE IF NOT EXISTS ");
		b.append(THOUGHT_PROJECT_TABLE);
		b.append(" (");

		b.append("thought_project_id ");
		b.append("BIGINT NOT NULL");
		b.append(", ");

		b.append("constraint ");
		b.append("thought_project_id_fk ");
		b.append("foreign");
		b.append(" key (");
		b.append("thought_project_id");
		b.append(") references ");
		b.append(THOUGHT_TABLE);
		b.append("(");
		b.append("thought_id");
		b.append(")");
		b.append(" on");
		b.append(" delete ");
		b.append("cascade");
		b.append(", ");

		// durations
		b.append("thought_project_duration_open ");
		b.append("BIGINT");
		b.append(" NOT NULL");
		b.append(", ");

		b.append("thought_project_duration_closed ");
		b.append("BIGINT");
		b.append(" NOT NULL");
		b.append(", ");

		b.append("thought_project_duration_progress ");
		b.append("BIGINT");
		b.append(" NOT NULL");
		b.append(", ");

		// start
		b.append("thought_project_start_date ");
		b.append("TIMESTAMP");
		b.append(", ");

		// end
		b.append("thought_project_end_date ");
		b.append("TIMESTAMP");
		b.append(", ");

		// last state change
		b.append("thought_project_last_state_change_date ");
		b.append("TIMESTAMP");
		b.append(" NOT NULL");
		b.append(", ");

		// state
		b.append("thought_project_state ");
		b.append("INT");
		b.append(" NOT NULL");
		b.append(", ");

		// priority
		b.append("thought_project_priority ");
		b.append("INT");
		b.append(" NOT NULL");
		b.append(", ");

		// category
		b.append("thought_project_category ");
		b.append("INT");
		b.append(" NOT NULL");

		b.append(");");

		return b.toString();
	}


	/**
	 * Contact info table (type and value).
	 * @return sql.
	 */
	private String createThoughtContactInfoTableSql() {
		// Several rows may share one thought_id, each holding a free-text type and value pair of
		// up to 200 characters; both are nullable, and the rows are removed when the thought is
		// deleted.
		StringBuilder b = new StringBuilder();
		b.append("CREATE TABLE IF NOT EXISTS ");
		b.append(THOUGHT_CONTACT_INFO_TABLE);
		b.append(" (");

		// id
		b.append("thought_id ");
		b.append("BIGINT NOT NULL");
		b.append(", ");

		// constraints
		b.append("constraint ");
		b.append("thought_contact_id_fk ");
		b.append("foreign");
		b.append(" key (");
		b.append("thought_id");
		b.append(") references ");
		b.append(THOUGHT_TABLE);
		b.append("(");
		b.append("thought_id");
		b.append(")");
		b.append(" on");
		b.append(" delete ");
		b.append("cascade");
		b.append(", ");

		b.append("thought_contact_info_type ");
		b.append("VARCHAR(200)");
		b.append(", ");

		b.append("thought_contact_info_value ");
		b.append("VARCHAR(200)");

		b.append(");");

		return b.toString();
	}

	/**
	 * Generates / creates sql expression for children table.
	 * 
	 * @return sql expression for children table.
	 */
	private String createThoughtChildrenTableSql() {

		// Each row records one parent-to-child edge between two thoughts, and deleting either
		// thought removes the edge because both columns cascade. There is no primary key, so one
		// thought may be stored as the child of several parents and a repeated edge is not
		// rejected by the schema.
		StringBuilder b = new StringBuilder();
		b.append("CREATE TABLE IF NOT EXISTS ");
		b.append(THOUGHT_CHILDREN_TABLE);
		b.append(" (");

		// id
		b.append("child_id ");
		b.append("BIGINT NOT NULL");
		b.append(", ");

		b.append("parent_id ");
		b.append("BIGINT NOT NULL");
		b.append(", ");

		b.append("constraint ");
		b.append("child_id_fk ");
		b.append("foreign");
		b.append(" key (");
		b.append("child_id");
		b.append(") references ");
		b.append(THOUGHT_TABLE);
		b.append("(");
		b.append("thought_id");
		b.append(")");
		b.append(" on");
		b.append(" delete ");
		b.append("cascade");
		b.append(", ");

		b.append("constraint ");
		b.append("parent_id_fk ");
		b.append("foreign");
		b.append(" key (");
		b.append("parent_id");
		b.append(") references ");
		b.append(THOUGHT_TABLE);
		b.append("(");
		b.append("thought_id");
		b.append(")");
		b.append(" on");
		b.append(" delete ");
		b.append("cascade");


		b.append(");");

		return b.toString();
	}

	/**
	 * Generates / creates sql expression for links table.
	 * 
	 * @return sql expression for links table.
	 */
	private String createThoughtLinkTableSql() {

		// Directed link from from_id to to_id, both thought ids. As with the children table,
		// deleting either end removes the link and repeated rows are not rejected. A row in one
		// direction does not imply the reverse: a row (3, 7) has no matching (7, 3) unless that is
		// inserted as well.
		StringBuilder b = new StringBuilder();
		b.append("CREATE TABLE IF NOT EXISTS ");
		b.append(THOUGHT_LINK_TABLE);
		b.append(" (");

		// id
		b.append("from_id ");
		b.append("BIGINT NOT NULL");
		b.append(", ");

		b.append("to_id ");
		b.append("BIGINT NOT NULL");
		b.append(", ");

		b.append("constraint ");
		b.append("from_id_fk ");
		b.append("foreign");
		b.append(" key (");
		b.append("from_id");
		b.append(") references ");
		b.append(THOUGHT_TABLE);
		b.append("(");
		b.append("thought_id");
		b.append(")");
		b.append(" on");
		b.append(" delete ");
		b.append("cascade");
		b.append(", ");

		b.append("constraint ");
		b.append("to_id_fk ");
		b.append("foreign");
		b.append(" key (");
		b.append("to_id");
		b.append(") references ");
		b.append(THOUGHT_TABLE);
		b.append("(");
		b.append("thought_id");
		b.append(")");
		b.append(" on");
		b.append(" delete ");
		b.append("cascade");


		b.append(");");

		return b.toString();
	}

	/**
	 * creates welcome thought.
	 */
	public void createWelcomeThought(long collectionId) {

		// Builds the thought in memory with a localized title, an HTML body and plain-text raw
		// content, then persists it through the DAO. The raw text matters because the full-text
		// index created in validate covers THOUGHT_RAW_CONTENT, not the HTML. collectionId is
		// passed to the Thought constructor without any check here.
		ThoughtDao thoughtDao = DaoService.getDao2(ThoughtDao.class);

		final String title = getWelcomeWord();
		final Thought welcomeThought = new Thought(title, collectionId);
		welcomeThought.setContent(getWelcomeHtml());
		welcomeThought.setRawContent(getWelcomeText());

		// save to database
		Thought welcomeThoughtSaved = thoughtDao.saveThought(welcomeThought);
		// The sort index helper is given the instance returned by saveThought, not the unsaved
		// one, and its return value is not kept.
		SortIndexHelper.getSortedThoughts(welcomeThoughtSaved);

	}

	/**
	 * Drops the listed objects with one DROP TABLE IF EXISTS statement, so an object that is
	 * already absent does not by itself cause an error. It follows the same connection, null-check
	 * and close pattern as upgrade, and all rows in the dropped tables are lost.
	 */
	@Override
	public void reset() throws ThoughtDataException {
		Statement statement = null;
		try {

			Connection connection = H2Connector.getInstance().getConnection();

			if (connection != null) {

				statement = connection.createStatement();

				statement.execute("DROP TABLE IF EXISTS "
						+ THOUGHT_CHILDREN_TABLE
						+ ", "
						+ THOUGHT_TABLE
						+ ", "
						+ TAG_TABLE
						+ ", "
						+ TAG_THOUGHT_REF_TABLE
						+ ", "
						+ ATTACHMENT_TABLE
						+ ", "
						+ ATTACHMENT_ID_SEQUENCE
						+ ", "
						+ TAG_ID_SEQUENCE
						+ ", "
						+ THOUGHT_LINK_TABLE
						+ ", "
						+ THOUGHT_EVENT_TABLE
						+ ", "
						+ THOUGHT_PROJECT_TABLE
						+ ", "
						+ THOUGHT_TASK_TABLE
						+ ", "
						+ THOUGHT_ID_SEQUENCE
						+ ", "
						+ THOUGHT_CONTACT_TABLE
						+ ", "
						+ SETTING_TABLE);

				statement.close();
			}

		} catch (SQLException ex) {
			throw new ThoughtDataException("SQLException: Can't drop db tables..", ex);
		} finally {
			if (statement != null) {
				try {
					statement.close();
				} catch (SQLException ex) {
					throw new ThoughtDataException("SQLException: Can't close statement..", ex);
				}

			}
		}
	}

	/*
	 * @see com.lormebex.data.database.DatabaseVersion#validate()
	 */
	@Override
	public void validate() throws ThoughtDataException {
		// Creates the H2 Lucene full-text indexes: the first covers the THOUGHT title and raw
		// content, the second the ATTACHMENT description. Names are given in upper case because
		// the unquoted identifiers in the CREATE TABLE statements are stored upper-cased, so
		// thought_title becomes THOUGHT_TITLE. FTL_CREATE_INDEX is one of the functions that the
		// FTL_INIT call in downgrade registers, and both tables come from upgrade, so those must
		// have run on this database first.
		Statement statement = null;
		try {

			Connection connection = H2Connector.getInstance().getConnection();

			if (connection != null) {

				statement = connection.createStatement();

				// create full text index
				final String sqlCommandIdx1 = "CALL FTL_CREATE_INDEX('PUBLIC', 'THOUGHT', 'THOUGHT_TITLE,THOUGHT_RAW_CONTENT');";
				statement.execute(sqlCommandIdx1);

				final String sqlCommandIdx2 = "CALL FTL_CREATE_INDEX('PUBLIC', 'ATTACHMENT', 'DESCRIPTION');";
				statement.execute(sqlCommandIdx2);

				statement.close();
			}

		} catch (SQLException ex) {
			throw new ThoughtDataException("SQLException: Can't create full text index.", ex);
		} finally {
			if (statement != null) {
				try {
					statement.close();
				} catch (SQLException ex) {
					throw new ThoughtDataException("SQLException: Can't close statement.", ex);
				}

			}
		}
	}

	/**
	 * Registers H2's Lucene full-text support: the alias FTL_INIT points at
	 * org.h2.fulltext.FullTextLucene.init, and calling it sets up the FTL functions that validate
	 * relies on. Both commands are sent in one execute string separated by a semicolon, and IF NOT
	 * EXISTS lets the alias creation repeat on later runs without error.
	 */
	@Override
	public void downgrade() throws ThoughtDataException {
		Statement statement = null;
		try {

			Connection connection = H2Connector.getInstance().getConnection();

			if (connection != null) {

				statement = connection.createStatement();

				// full text search
				final String sqlCommand = "CREATE ALIAS IF NOT EXISTS FTL_INIT FOR \"org.h2.fulltext.FullTextLucene.init\"; "
						+ "CALL FTL_INIT();";
				statement.execute(sqlCommand);

				statement.close();
			}

		} catch (SQLException ex) {
			throw new ThoughtDataException("SQLException: Can't init full text index.", ex);
		} finally {
			if (statement != null) {
				try {
					statement.close();
				} catch (SQLException ex) {
					throw new ThoughtDataException("SQLException: Can't close statement.", ex);
				}

			}
		}
	}

	/**
	 * Figures out welcome text for html.
	 * @return welcome message.
	 */
	private String getWelcomeHtml() {

		// Only the country of the default locale is checked, so a German-language locale with
		// country AT gets the English text, while any locale with country DE gets German. Both
		// branches build the same structure inside html and body tags: heading, thanks, activation
		// notice, feature list, help links, a hint naming the modifier key, and a closing contact
		// block.
		if (Locale.getDefault().getCountry().equals("DE")) {

			StringBuilder b = new StringBuilder();
			b.append("<html><body>");
			b.append("<p align = \"left\"><b>Willkommen bei Sorting Thoughts</b></p>");
			b.append("<br/>");

			b.append("<p align = \"left\">Vielen Dank für das Installieren von Sorting Thoughts. Ich wünsche Ihnen viel Spass beim Sortieren ihrer Gedanken.</p>");
			b.append("<br/>");

			b.append("<p align = \"left\">Um alle Funktionen von Sorting Thoughts nutzen zu können, benötigen Sie einen Registrierungscode. Besuchen Sie " + "http://buy.notebox.example"
					+ ", um den Registrierungscode online zu kaufen.</p>");
			b.append("<br/>");

			b.append("<p align = \"left\"><b>Zusätzliche Funktionen der Vollversion</b></p>");

			b.append("<p align = \"left\">" + "- Passwortschutz</p>");
			b.append("<p align = \"left\">" + "- Stichwörter vergeben</p>");
			b.append("<p align = \"left\">" + "- Dateianhänge</p>");
			b.append("<p align = \"left\">" + "- Ereignisse, Projekt und Aufgaben anlegen</p>");
			b.append("<p align = \"left\">" + "- Backup</p>");
			b.append("<p align = \"left\">" + "- Sync with HP Palm webOS und Android Geräten</p>");
			b.append("<p align = \"left\">" + "- <font " + " color = \"#0000ff\"" + "><a" + " href=" + "\"http://wiki.notebox.example/wiki/display/docGerman/Versionsvergleich\""
					+ " class=" + "\"webLink \"" + " >mehr...</a></font> </p>");

			b.append("<br/>");

			b.append("<p align = \"left\"><b>Erste Schritte</b></p>");
			b.append("<p align = \"left\">" + "- <font " + " color = \"#0000ff\"" + "><a" + " href=" + "\"http://wiki.notebox.example/wiki/display/docGerman/Schnelleinstieg\""
					+ " class=" + "\"webLink \"" + " >Schnelleinstieg</a></font> </p>");
			b.append("<p align = \"left\">" + "- <font " + " color = \"#0000ff\"" + "><a" + " href=" + "\"http://wiki.notebox.example/wiki/display/docGerman/Benutzerhandbuch\""
					+ " class=" + "\"webLink \"" + " >Benutzerhandbuch</a></font> </p>");
			b.append("<p align = \"left\">" + "- <font " + " color = \"#0000ff\"" + "><a" + " href=" + "\"http://wiki.notebox.example/wiki/display/docGerman/FAQ\"" + " class="
					+ "\"webLink \"" + " >FAQ</a></font> </p>");

			b.append("<br/>");
			// The key name comes from getModifierKeyName, so the HTML hint follows the running
			// platform as well as the country.
			b.append("<p align = \"left\"><i>Tipp: Um Verweise zu öffnen, einfach die " + getModifierKeyName() + " Taste gedrückt halten und auf den Verweis klicken.</i></p>");

			b.append("<br/>");

			b.append("<p align = \"left\">Mit freundlichen Grüssen</p>");
			b.append("<p align = \"left\">Jane Doe</p>");

			b.append("<br/>");
			b.append("<p align = \"left\">____________________________________________</p>");

			b.append("<p align = \"left\">Sorting Thoughts</p>");
			b.append("<p align = \"left\">Mail: jane.doe@notebox.example </p>");
			b.append("<p align = \"left\">Web: http://www.notebox.example</p>");
			b.append("<p align = \"left\">Twitter: http://twitter.notebox.example</p>");
			b.append("<p align = \"left\">Facebook: http://facebook.notebox.example</p>");

			b.append("<br/>");

			b.append("<br/>");
			b.append("</body>");
			b.append("</html>");

			return b.toString();
		}

		// Reached for every country other than DE.
		StringBuilder b = new StringBuilder();
		b.append("<html><body>");
		b.append("<p align = \"left\"><b>Welcome to Sorting Thoughts</b></p>");
		b.append("<br/>");

		b.append("<p align = \"left\">Thank you for installing Sorting Thoughts. I wish you a lot of fun to sort your thoughts.</p>");
		b.append("<br/>");

		b.append("<p align = \"left\">To use all features of Sorting Thoughts you need an activation code. " + "Visit http://buy.notebox.example"
				+ " to buy the activation code online. </p>");
		b.append("<br/>");
		b.append("<p align = \"left\"><b>Additional features of the full version</b></p>");
		b.append("<p align = \"left\">" + "- password lock</p>");
		b.append("<p align = \"left\">" + "- tagging</p>");
		b.append("<p align = \"left\">" + "- file attachments</p>");
		b.append("<p align = \"left\">" + "- create events, projects and tasks</p>");
		b.append("<p align = \"left\">" + "- Backup</p>");
		b.append("<p align = \"left\">" + "- Sync mit HP Palm webOS and Android devices</p>");
		b.append("<p align = \"left\">" + "- <font " + " color = \"#0000ff\"" + "><a" + " href=" + "\"http://wiki.notebox.example/wiki/display/docen/Version+Compare\""
				+ " class=" + "\"webLink \"" + " >more...</a></font> </p>");
		b.append("<br/>");
		b.append("<p align = \"left\"><b>First Steps</b></p>");
		b.append("<p align = \"left\">" + "- <font " + " color = \"#0000ff\"" + "><a" + " href=" + "\"http://wiki.notebox.example/wiki/display/docen/Getting+Started\""
				+ " class=" + "\"webLink \"" + " >Getting Started</a></font> </p>");
		b.append("<p align = \"left\">" + "- <font " + " color = \"#0000ff\"" + "><a" + " href=" + "\"http://wiki.notebox.example/wiki/display/docen/User+guide\""
				+ " class=" + "\"webLink \"" + " >User Guide</a></font> </p>");
		b.append("<p align = \"left\">" + "- <font " + " color = \"#0000ff\"" + "><a" + " href=" + "\"http://wiki.notebox.example/wiki/display/docen/FAQ\"" + " class="
				+ "\"webLink \"" + " >FAQ</a></font> </p>");
		b.append("<br/>");

		b.append("<p align = \"left\"><i>Hint: To open links, simple press and hold the " + getModifierKeyName() + " key and click on the link.</i></p>");

		b.append("<br/>");

		b.append("<p align = \"left\">Best regards</p>");
		b.append("<p align = \"left\">Jane Doe</p>");

		b.append("<br/>");
		b.append("<p align = \"left\">____________________________________________</p>");

		b.append("<p align = \"left\">Sorting Thoughts</p>");
		b.append("<p align = \"left\">Mail: jane.doe@notebox.example </p>");
		b.append("<p align = \"left\">Web: http://www.notebox.example</p>");
		b.append("<p align = \"left\">Twitter: http://twitter.notebox.example</p>");
		b.append("<p align = \"left\">Facebook: http://facebook.notebox.example</p>");

		b.append("<br/>");

		b.append("<br/>");
		b.append("</body>");
		b.append("</html>");

		return b.toString();
	}

	// name of the key to hold when clicking links, by locale and platform
	private String getModifierKeyName() {

		// DE & MAC
		if (Locale.getDefault().getCountry().equals("DE") && Util.isMac()) {
			// Example: country DE on a Mac returns the German command-key label, while country FR
			// on a Mac fails this check and returns the English label from the next one.
			return "'command' (ehemals Apfel)";
		}

		// notDE & MAC
		if (!Locale.getDefault().getCountry().equals("DE") && Util.isMac()) {
			return "'command' (formerly apple)";
		}

		// notDE & WIN
		if (!Locale.getDefault().getCountry().equals("DE") && Util.isWindows()) {
			// A platform that is neither Mac nor Windows, such as Linux, fails all four checks and
			// gets 'Ctrl' from the fallback, even when the country is DE.
			return "'Ctrl'";
		}

		// DE & WIN
		if (Locale.getDefault().getCountry().equals("DE") && Util.isWindows()) {
			return "'Strg'";
		}

		// FallBack
		return "'Ctrl'";
	}

	// plain text variant of the welcome message
	private String getWelcomeText() {

		// Plain-text counterpart of getWelcomeHtml, stored as the thought's raw content, which is
		// the text the full-text index searches. It uses the same DE country test, so the title,
		// HTML and text come out in one language. Links are reduced to their titles, and the key
		// hint is fixed text instead of coming from getModifierKeyName.
		if (Locale.getDefault().getCountry().equals("DE")) {

			StringBuilder b = new StringBuilder();

			b.append("Willkommen bei Sorting Thoughts\n");
			b.append("\n");

			b.append("Vielen Dank für das Installieren von Sorting Thoughts. Ich wünsche Ihnen viel Spass beim sortieren ihrer Gedanken.\n");
			b.append("\n");

			b.append("Um alle Funktionen von Sorting Thoughts nutzen zu können, benötigen Sie einen Registrierungscode. \n"
					+ "Besuchen Sie http://buy.notebox.example, um den Registrierungscode online zu kaufen. \n");
			b.append("\n");

			b.append("Zusätzliche Funktionen der Vollversion\n" + "- Passwortschutz\n" + "- Stichwörter vergeben\n" + "- Dateianhänge\n"
					+ "- Ereignisse, Projekt und Aufgaben anlegen\n" + "- Backup\n" + "- Sync with HP Palm webOS Geräten\n" + "- mehr... \n");
			b.append("\n");
			b.append("\n");

			b.append("Erste Schritte\n" + "- Schnelleinstieg \n" + "- Benutzerhandbuch \n" + "- FAQ \n" + "Tipp: Um Verweise zu öffnen, einfach die Strg Taste gedrückt halten und auf den Verweis klicken.");

			return b.toString();
		}

		StringBuilder b = new StringBuilder();

		b.append("Welcome to Sorting Thoughts\n");
		b.append("\n");

		b.append("Thank you for installing Sorting Thoughts. I wish you a lot of fun to sort your thoughts.\n");
		b.append("\n");

		b.append("To use all features of Sorting Thoughts you need an activation code. \n" + "Visit http://buy.notebox.example to buy the activation code online. \n");
		b.append("\n");

		b.append("Additional features of the full version " + "- password lock " + "- tagging " + "- file attachments " + "- create events, projects and tasks " + "- Backup "
				+ "- Sync mit HP Palm webOS devices " + "- more...");
		b.append("\n");
		b.append("\n");

		b.append("First Steps\n" + "- Getting Started \n" + "- User Guide \n" + "- FAQ \n" + "Hint: To open links, simple press and hold the Ctrl key and click on the link.");

		return b.toString();
	}

	/**
	 * Becomes the thought title, which the thought table limits to 200 characters; both words are
	 * far below that limit.
	 */
	private String getWelcomeWord() {

		if (Locale.getDefault().getCountry().equals("DE")) {
			return "Willkommen";
		}

		return "Welcome";
	}
}
