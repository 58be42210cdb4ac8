package com.lormebex.data.database;

import com.lormebex.data.ThoughtDataException;
import com.lormebex.data.dao.DaoService;
import com.lormebex.data.dao.ThoughtDao;
import com.lormebex.data.model.Thought;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;

/**
 * This class defines the current database layout.
 */
public final class DatabaseVersionOneUnion implements DatabaseVersion {
  /**
   * The current database version.
   */
  public static final DbVersionNumber VERSION = DbVersionNumber.THREE;

  /**
   * Name of the collection table.
   */
  public static final String COLLECTION_TABLE = "COLLECTION";

  /**
   * Name of the thought table.
   */
  public static final String THOUGHT_TABLE = "THOUGHT";

  /**
   * Name of the thought event table.
   */
  private static final String THOUGHT_EVENT_TABLE = "THOUGHT_EVENT";

  /**
   * Name of the thought project table.
   */
  private static final String THOUGHT_PROJECT_TABLE = "THOUGHT_PROJECT";

  /**
   * Name of the thought task table.
   */
  private static final String THOUGHT_TASK_TABLE = "THOUGHT_TASK";

  /**
   * Name of the tag table.
   */
  private static final String TAG_TABLE = "TAG";

  /**
   * Name of the tag/thought reference table.
   */
  private static final String TAG_THOUGHT_REF_TABLE = "TAG_THOUGHT_REF";

  /**
   * Name of the attachment table.
   */
  public static final String ATTACHMENT_TABLE = "ATTACHMENT";

  /**
   * Name of the setting table.
   */
  public static final String ST_SETTING_TABLE = "ST_SETTING";

  /**
   * Name of the common setting table.
   */
  public static final String ST_COMMON_SETTING_TABLE = "ST_COMMON_SETTING";
  /**
   * Name of the SETTING ID sequence.
   */
  private static final String SETTING_ID_SEQUENCE = "SETTING_ID_SEQ";

  /**
   * Name of the thought/children reference table.
   */
  private static final String THOUGHT_CHILDREN_TABLE = "THOUGHT_CHILDREN";

  /**
   * Name of the thought link table.
   */
  private static final String THOUGHT_LINK_TABLE = "THOUGHT_LINK";

  /**
   * Name of the COLLECTION ID sequence.
   */
  private static final String COLLECTION_ID_SEQUENCE = "COLLECTION_ID_SEQ";

  /**
   * Name of the THOUGHT ID sequence.
   */
  private static final String THOUGHT_ID_SEQUENCE = "THOUGHT_ID_SEQ";

  /**
   * Name of the TAG ID sequence.
   */
  private static final String TAG_ID_SEQUENCE = "TAG_ID_SEQ";

  /**
   * Name of the ATTACHMENT ID sequence.
   */
  private static final String ATTACHMENT_ID_SEQUENCE = "ATTACHMENT_ID_SEQ";

  /**
   * Name of the TAG REFERENCE ID sequence.
   */
  private static final String TAG_REF_ID_SEQUENCE = "TAG_REF_ID_SEQ";

  /**
   * Name of the THOUGHT VERSION table.
   */
  public static final String THOUGHT_VERSION_TABLE = "THOUGHT_VERSION";

  /**
   * Name of the THOUGHT VERSION ID sequence.
   */
  public static final String THOUGHT_VERSION_ID_SEQUENCE = "THOUGHT_VERSION_ID_SEQ";

  /**
   * Name of the THOUGHT EVENT VERSION table.
   */
  private static final String THOUGHT_EVENT_VERSION_TABLE = "THOUGHT_EVENT_VERSION";

  /**
   * Name of the THOUGHT PROJECT VERSION table.
   */
  private static final String THOUGHT_PROJECT_VERSION_TABLE = "THOUGHT_PROJECT_VERSION";

  /**
   * Name of the THOUGHT TASK VERSION table.
   */
  private static final String THOUGHT_TASK_VERSION_TABLE = "THOUGHT_TASK_VERSION";

  /**
   * Name of the ATTACHMENT PART table.
   */
  private static final String ATTACHMENT_PART_TABLE = "ATTACHMENT_PART";

  /**
   * Name of the SYNC CHANGE ID sequence.
   */
  public static final String SYNC_CHANGE_ID_SEQUENCE = "SYNC_CHANGE_ID_SEQ";

  /**
   * Name of the SYNC DEVICE ID sequence.
   */
  public static final String SYNC_DEVICE_ID_SEQUENCE = "SYNC_DEVICE_ID_SEQ";

  /**
   * Name of the SYNC DEVICE REFERENCE ID sequence.
   */
  public static final String SYNC_DEVICE_REF_ID_SEQUENCE = "SYNC_DEVICE_REF_ID_SEQ";

  /**
   * Name of the SYNC CHANGE SUCCESS ID sequence.
   */
  public static final String SYNC_CHANGE_SUCCESS_ID_SEQUENCE = "SYNC_CHANGE_SUCCESS_ID_SEQ";

  /**
   * Name of the ATTACHMENT PART ID sequence.
   */
  public static final String ATTACHMENT_PART_ID_SEQUENCE = "ATTACHMENT_PART_ID_SEQ";

  /**
   * Name of the SYNC CHANGE table.
   */
  private static final String SYNC_CHANGE_TABLE = "SYNC_CHANGE";

  /**
   * Name of the SYNC CHANGE SUCCESS table.
   */
  private static final String SYNC_CHANGE_SUCCESS_TABLE = "SYNC_CHANGE_SUCCESS";

  /**
   * Name of the SYNC DEVICE REF table.
   */
  private static final String SYNC_DEVICE_REF_TABLE = "SYNC_DEVICE_REF";

  /**
   * Name of the SYNC DEVICE table.
   */
  private static final String SYNC_DEVICE_TABLE = "SYNC_DEVICE";

  /**
   * Singleton helper.
   */
  private static DatabaseVersionOneUnion INSTANCE = new DatabaseVersionOneUnion();

  /**
   * Empty private constructor.
   */
  private DatabaseVersionOneUnion() {
  }

  /**
   * Gets the instance of this class.
   *
   * @return instance
   */
  public static DatabaseVersionOneUnion getInstance() {
    // The private constructor leaves this eagerly created field as the only instance handed out.
    return INSTANCE;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void upgrade() throws ThoughtDataException {
    // Collection sequence.
    String collectionIdSeqSql = sequenceSql(COLLECTION_ID_SEQUENCE);

    // All SQL strings are built before a connection is fetched, and none of them depends on the
    // database.
    String thoughtIdSeqSql = sequenceSql(THOUGHT_ID_SEQUENCE);
    String tagIdSeqSql = sequenceSql(TAG_ID_SEQUENCE);
    String thoughtSql = thoughtTableSql();
    String thoughtEventSql = thoughtEventTableSql();
    String thoughtChildSql = thoughtChildrenTableSql();
    String tagSql = tagTableSql();
    String tagRefSql = tagThoughtRefTableSql();
    String attachmentSql = attachmentTableSql();
    String attachmentIdSeqSql = sequenceSql(ATTACHMENT_ID_SEQUENCE);
    String tagRefIdSeqSql = sequenceSql(TAG_REF_ID_SEQUENCE);
    String thoughtLinkSql = thoughtLinkTableSql();
    String thoughtProjectSql = thoughtProjectTableSql();
    String thoughtTaskSql = thoughtTaskTableSql();
    String settingSeqSql = sequenceSql(SETTING_ID_SEQUENCE);
    String settingSql = settingTableSql();
    String commonSettingSql = commonSettingTableSql();
    String thoughtVersionSeqSql = sequenceSql(THOUGHT_VERSION_ID_SEQUENCE);

    // Sync id sequences.
    String syncChangeSeqSql = sequenceSql(SYNC_CHANGE_ID_SEQUENCE);
    String syncDeviceSeqSql = sequenceSql(SYNC_DEVICE_ID_SEQUENCE);
    String syncDeviceRefSeqSql = sequenceSql(SYNC_DEVICE_REF_ID_SEQUENCE);
    String syncChangeSuccessSeqSql = sequenceSql(SYNC_CHANGE_SUCCESS_ID_SEQUENCE);
    String attachmentPartSeqSql = sequenceSql(ATTACHMENT_PART_ID_SEQUENCE);

    // Version tables.
    String thoughtVersionSql = thoughtVersionTableSql();
    String thoughtEventVersionSql = thoughtEventVersionTableSql();
    String thoughtProjectVersionSql = thoughtProjectVersionTableSql();
    String thoughtTaskVersionSql = thoughtTaskVersionTableSql();

    // Sync tables.
    String syncChangeSql = syncChangeTableSql();
    String syncDeviceSql = syncDeviceTableSql();
    String syncDeviceRefSql = syncDeviceRefTableSql();
    String syncChangeSuccessSql = syncChangeSuccessTableSql();

    // Attachment parts table.
    String attachmentPartSql = attachmentPartTableSql();

    // Collection table, which runs first among the tables.
    String collectionSql = collectionTableSql();

    Statement stmt = null;
    try {
      // Only the statement is closed in this method. The connection belongs to H2Connector and
      // stays open.
      Connection conn = H2Connector.getInstance().getConnection();
      // Without a connection the method returns without creating anything and without throwing.
      if (conn != null) {
        // Sequences are created before any table because each table default written as
        // nextval('...') names its sequence, so the sequence has to exist before the table
        // statement that uses it runs.
        stmt = conn.createStatement();

        // Sequences
        stmt.execute(collectionIdSeqSql);
        stmt.execute(thoughtIdSeqSql);
        stmt.execute(tagIdSeqSql);
        stmt.execute(attachmentIdSeqSql);
        stmt.execute(thoughtVersionSeqSql);
        stmt.execute(syncChangeSeqSql);
        stmt.execute(syncDeviceSeqSql);
        stmt.execute(syncChangeSuccessSeqSql);
        stmt.execute(attachmentPartSeqSql);
        stmt.execute(settingSeqSql);
        stmt.execute(syncDeviceRefSeqSql);
        stmt.execute(tagRefIdSeqSql);


        // Tables
        stmt.execute(collectionSql);
        // The collection table, which most tables reference by foreign key, is created first.
        // THOUGHT comes next because the attachment, children, tag reference, link, event,
        // project, task and version tables all point at thought_id and must follow it.
        stmt.execute(thoughtSql);
        stmt.execute(attachmentSql);
        stmt.execute(thoughtChildSql);
        stmt.execute(tagSql);
        // The tag reference table references TAG and THOUGHT, so it has to follow both.
        stmt.execute(tagRefSql);
        stmt.execute(thoughtLinkSql);
        stmt.execute(thoughtEventSql);
        stmt.execute(thoughtProjectSql);
        stmt.execute(thoughtTaskSql);
        // settings
        stmt.execute(settingSql);
        stmt.execute(commonSettingSql);

        // versioning
        stmt.execute(thoughtVersionSql);
        stmt.execute(thoughtEventVersionSql);
        stmt.execute(thoughtProjectVersionSql);
        stmt.execute(thoughtTaskVersionSql);

        // sync
        stmt.execute(syncChangeSql);
        stmt.execute(syncChangeSuccessSql);
        stmt.execute(syncDeviceSql);
        stmt.execute(attachmentPartSql);
        // The device reference table points at both SYNC_DEVICE and COLLECTION, so it runs after
        // both of them.
        stmt.execute(syncDeviceRefSql);

        // close statement
        stmt.close();
      }
    } catch (SQLException e) {
      // Statements that already ran before the failure are not undone here. Because every
      // statement uses IF NOT EXISTS, a rerun skips what already exists.
      throw new ThoughtDataException("SQLException: Can't create database tables.", e);
    } finally {
      // Statement.close on a statement that is already closed has no effect, so the close in the
      // try block and this one can both run.
      if (stmt != null) {
        try {
          stmt.close();
        } catch (SQLException e) {
          throw new ThoughtDataException("SQLException: Can't close statement.", e);
        }
      }
    }
  }

  /**
   * Creates the create table SQL for the collection table.
   *
   * @return SQL as String
   */
  private String collectionTableSql() {
    // The capacity is only a starting size, and the builder grows past it when the SQL is longer.
    StringBuilder builder = new StringBuilder(200);
    builder.append("CREATE TABLE IF NOT EXISTS ");
    builder.append(COLLECTION_TABLE);
    builder.append(" (");
    // An insert that leaves collection_id out gets the next value of COLLECTION_ID_SEQ. CREATE
    // TABLE IF NOT EXISTS never changes a table that already exists, so a changed column list here
    // does not reach existing databases.
    builder.append("collection_id BIGINT NOT NULL DEFAULT nextval('");
    builder.append(COLLECTION_ID_SEQUENCE).append("') PRIMARY KEY, ");
    builder.append("external_col_id VARCHAR(256) NOT NULL, ");
    builder.append("col_name VARCHAR(200) NOT NULL, ");
    builder.append("col_password VARCHAR(200) NOT NULL, ");
    builder.append("col_username VARCHAR(200) NOT NULL, ");
    builder.append("locked BOOLEAN NOT NULL, ");
    builder.append("insync BOOLEAN NOT NULL, ");
    // last_sync_date is the only nullable column, so a collection that has never synced holds null
    // here.
    builder.append("last_sync_date TIMESTAMP");
    builder.append(");");
    return builder.toString();
  }

  /**
   * Returns the SQL code to fulfill the sequence <code>seqName</code>.
   *
   * @param seqName to get sql for
   * @return processed String
   */
  private String sequenceSql(final String seqName) {
    StringBuilder builder = new StringBuilder(150);
    // IF NOT EXISTS leaves an existing sequence and its current value untouched. For example,
    // TAG_ID_SEQ gives "CREATE SEQUENCE IF NOT EXISTS TAG_ID_SEQ INCREMENT 1 START 1; ", whose ids
    // run 1, 2, 3.
    builder.append("CREATE SEQUENCE IF NOT EXISTS ")
        .append(seqName)
        .append(" INCREMENT 1 START 1; ");
    return builder.toString();
  }

  /**
   * Creates the create table SQL for the setting table.
   *
   * @return SQL as String
   */
  private String settingTableSql() {
    StringBuilder builder = new StringBuilder(200);

    builder.append("CREATE TABLE IF NOT EXISTS ");
    builder.append(ST_SETTING_TABLE);
    builder.append(" (");
    builder.append("setting_id BIGINT NOT NULL DEFAULT nextval('");
    builder.append(SETTING_ID_SEQUENCE).append("') PRIMARY KEY, ");
    builder.append("setting_key VARCHAR(200) NOT NULL, ");
    builder.append("setting_value VARCHAR(2000), ");
    builder.append("setting_collection_id BIGINT NOT NULL, ");
    builder.append("constraint settings_to_collection_fk foreign key (setting_collection_id) ");
    // Deleting a collection removes its settings. setting_key is not unique, so nothing in the
    // schema stops the same key from appearing twice for one collection.
    builder.append("references ").append(COLLECTION_TABLE).append("(collection_id) on delete cascade");
    builder.append(");");

    return builder.toString();
  }

  /**
   * Creates the create table SQL for the common setting table.
   *
   * @return SQL as String
   */
  private String commonSettingTableSql() {
    StringBuilder builder = new StringBuilder(200);

    builder.append("CREATE TABLE IF NOT EXISTS ");
    builder.append(ST_COMMON_SETTING_TABLE);
    builder.append(" (");
    // The key is the primary key, so each common setting key holds at most one value. The table
    // has no collection column, so deleting a collection never touches it.
    builder.append("common_setting_key VARCHAR(200) NOT NULL PRIMARY KEY, ");
    builder.append("common_setting_value VARCHAR(2000)");
    builder.append(");");

    return builder.toString();
  }

  /**
   * Creates the create table SQL for the attachment table.
   *
   * @return SQL as String
   */
  private String attachmentTableSql() {
    StringBuilder builder = new StringBuilder(160);
    builder.append("CREATE TABLE IF NOT EXISTS ");
    builder.append(ATTACHMENT_TABLE).append(" (");
    builder.append("attachment_id BIGINT NOT NULL DEFAULT nextval('");
    builder.append(ATTACHMENT_ID_SEQUENCE).append("') PRIMARY KEY, ");
    builder.append("thought_id BIGINT NOT NULL, ");
    builder.append("collection_id BIGINT NOT NULL, ");
    builder.append("filename VARCHAR(200) NOT NULL, ");
    builder.append("size BIGINT NOT NULL, ");
    builder.append("payload BLOB NOT NULL, ");
    builder.append("attached_date TIMESTAMP NOT NULL, ");
    builder.append("modified_date TIMESTAMP, ");
    builder.append("description CLOB, ");
    builder.append("external_attachment_id VARCHAR(256), ");
    // Only thought_id is bound by a foreign key. collection_id is not checked against COLLECTION,
    // and an attachment row goes away only when its thought is deleted.
    builder.append("constraint thought_id_to_attachment_fk foreign key (thought_id) references ");
    builder.append(THOUGHT_TABLE).append("(thought_id) on delete cascade");
    builder.append(");");

    return builder.toString();
  }

  /**
   * Creates the create table SQL for the tag thought reference table.
   *
   * @return SQL as String
   */
  private String tagThoughtRefTableSql() {
    StringBuilder builder = new StringBuilder(160);
    builder.append("CREATE TABLE IF NOT EXISTS ");
    builder.append(TAG_THOUGHT_REF_TABLE).append(" (");
    builder.append("id BIGINT NOT NULL DEFAULT nextval('");
    builder.append(TAG_REF_ID_SEQUENCE).append("') PRIMARY KEY, ");
    builder.append("tag_id BIGINT NOT NULL, ");
    builder.append("thought_id BIGINT NOT NULL, ");
    // A reference row is removed when either its tag or its thought is deleted.
    builder.append("constraint tag_id_fk foreign key (tag_id) references ");
    builder.append(TAG_TABLE).append("(tag_id) on delete cascade, ");
    builder.append("constraint thought_id_to_tag_fk foreign key (thought_id) references ");
    builder.append(THOUGHT_TABLE).append("(thought_id) on delete cascade");
    builder.append(");");

    return builder.toString();
  }

  /**
   * Creates the create table SQL for the tag table.
   *
   * @return SQL as String
   */
  private String tagTableSql() {
    StringBuilder builder = new StringBuilder(96);
    builder.append("CREATE TABLE IF NOT EXISTS ");
    builder.append(TAG_TABLE).append(" (");
    builder.append("tag_id BIGINT NOT NULL DEFAULT nextval('");
    builder.append(TAG_ID_SEQUENCE).append("') PRIMARY KEY, ");
    builder.append("tag_name VARCHAR(200) NOT NULL, ");
    builder.append("tag_collection_id BIGINT NOT NULL, ");
    // Deleting a collection removes its tags, and through the tag reference table's cascade, their
    // links to thoughts.
    builder.append("constraint tag_to_collection_fk foreign key (tag_collection_id) references ");
    builder.append(COLLECTION_TABLE).append("(collection_id) on delete cascade");
    builder.append(");");

    return builder.toString();
  }

  /**
   * Creates the create table SQL for the base thought table.
   *
   * @return SQL as String
   */
  private String thoughtTableSql() {
    StringBuilder builder = new StringBuilder();
    builder.append("CREATE TABLE IF NOT EXISTS ");
    builder.append(THOUGHT_TABLE).append(" (");
    builder.append("thought_id BIGINT NOT NULL DEFAULT nextval('");
    builder.append(THOUGHT_ID_SEQUENCE).append("') PRIMARY KEY, ");
    builder.append("thought_title VARCHAR(200) NOT NULL, ");
    builder.append("thought_content CLOB, "); // The HTML content.
    builder.append("thought_raw_content CLOB, "); // The plain text thought content.
    // These identifiers are unquoted, so H2 treats mixed case such as thought_created_Date as
    // THOUGHT_CREATED_DATE.
    builder.append("thought_created_Date TIMESTAMP NOT NULL, ");
    builder.append("thought_modified_Date TIMESTAMP NOT NULL, ");
    builder.append("thought_view_Date TIMESTAMP NOT NULL, ");
    builder.append("thought_view_Counter BIGINT NOT NULL, ");
    builder.append("thought_modify_Counter BIGINT NOT NULL, ");
    builder.append("thought_marker_Red_Color SMALLINT, "); // Marker support.
    builder.append("thought_marker_Blue_Color SMALLINT, ");
    builder.append("thought_marker_Green_Color SMALLINT, ");
    builder.append("thought_label_Name VARCHAR(200), ");
    builder.append("thought_state TINYINT NOT NULL, ");
    builder.append("thought_score_Points INT, ");
    builder.append("thought_scroll_position INT, ");
    builder.append("thought_favorite BOOLEAN, ");
    builder.append("thought_sort_index BIGINT NOT NULL, ");
    builder.append("thought_type TINYINT NOT NULL, ");
    builder.append("thought_last_sync_date TIMESTAMP, ");
    builder.append("thought_mobile_id VARCHAR(256), ");
    builder.append("thought_collection_id BIGINT NOT NULL, ");
    // Deleting one collection removes its thoughts. Through the cascades on THOUGHT, that also
    // removes their attachments, tag references, children and link rows, event, project and task
    // rows, and versions with their version sub-rows.
    builder.append("constraint thought_to_collection_fk foreign key (thought_collection_id) references ");
    builder.append(COLLECTION_TABLE).append("(collection_id) on delete cascade");
    // Close create statements.
    builder.append(");");

    return builder.toString();
  }

  /**
   * Creates the create table SQL for the thought event table.
   *
   * @return SQL as String
   */
  private String thoughtEventTableSql() {
    StringBuilder builder = new StringBuilder(128);
    builder.append("CREATE TABLE IF NOT EXISTS ").append(THOUGHT_EVENT_TABLE).append(" (");
    // The key column is a foreign key only. No primary key or unique constraint limits a thought
    // to one event row.
    builder.append("thought_event_id BIGINT NOT NULL, ");
    builder.append("constraint thought_event_id_fk foreign key (thought_event_id) references ");
    builder.append(THOUGHT_TABLE).append("(thought_id) on delete cascade, ");
    builder.append("thought_event_location VARCHAR(200), ");
    builder.append("thought_event_start_date TIMESTAMP, ");
    builder.append("thought_event_end_date TIMESTAMP, ");
    builder.append("thought_event_all_day BOOLEAN NOT NULL");
    // Close create statements.
    builder.append(");");
    return builder.toString();
  }

  /**
   * Creates the create table SQL for the thought task table.
   *
   * @return SQL as String
   */
  private String thoughtTaskTableSql() {
    StringBuilder builder = new StringBuilder(208);
    builder.append("CREATE TABLE IF NOT EXISTS ").append(THOUGHT_TASK_TABLE).append(" (");
    // As with the event table, the key column only references THOUGHT and carries no uniqueness.
    builder.append("thought_task_id BIGINT NOT NULL, ");
    builder.append("constraint thought_task_id_fk foreign key (thought_task_id) references ");
    builder.append(THOUGHT_TABLE).append("(thought_id) on delete cascade, ");
    builder.append("thought_task_duration_open BIGINT NOT NULL, ");
    builder.append("thought_task_duration_closed BIGINT NOT NULL, ");
    builder.append("thought_task_duration_progress BIGINT NOT NULL, ");
    builder.append("thought_task_estimation_type INT, ");
    builder.append("thought_task_estimation_value REAL, ");
    builder.append("thought_task_start_date TIMESTAMP, ");
    builder.append("thought_task_end_date TIMESTAMP, ");
    builder.append("thought_task_last_state_change_date TIMESTAMP NOT NULL, ");
    builder.append("thought_task_state INT NOT NULL, ");
    builder.append("thought_task_priority INT NOT NULL, ");
    builder.append("thought_task_category INT NOT NULL");
    // Close create statements.
    builder.append(");");
    return builder.toString();
  }

  /**
   * Creates the create table SQL for the thought project table.
   *
   * @return SQL as String
   */
  private String thoughtProjectTableSql() {
    StringBuilder builder = new StringBuilder(192);
    builder.append("CREATE TABLE IF NOT EXISTS ").append(THOUGHT_PROJECT_TABLE).append(" (");
    builder.append("thought_project_id BIGINT NOT NULL, ");
    builder.append("constraint thought_project_id_fk foreign key (thought_project_id) references ");
    builder.append(THOUGHT_TABLE).append("(thought_id) on delete cascade, ");
    builder.append("thought_project_duration_open BIGINT NOT NULL, ");
    builder.append("thought_project_duration_closed BIGINT NOT NULL, ");
    builder.append("thought_project_duration_progress BIGINT NOT NULL, ");
    builder.append("thought_project_start_date TIMESTAMP, ");
    builder.append("thought_project_end_date TIMESTAMP, ");
    builder.append("thought_project_last_state_change_date TIMESTAMP NOT NULL, ");
    builder.append("thought_project_state INT NOT NULL, ");
    builder.append("thought_project_priority INT NOT NULL, ");
    builder.append("thought_project_category INT NOT NULL");
    // Close create statements.
    builder.append(");");
    return builder.toString();
  }

  /**
   * Creates the create table SQL for the thought/thought children reference table.
   *
   * @return SQL as String
   */
  private String thoughtChildrenTableSql() {
    StringBuilder builder = new StringBuilder(128);
    builder.append("CREATE TABLE IF NOT EXISTS ")
        .append(THOUGHT_CHILDREN_TABLE)
        .append(" (")
        .append("child_id BIGINT NOT NULL, ")
        .append("parent_id BIGINT NOT NULL, ")
        .append("constraint child_id_fk foreign key (child_id) references ")
        .append(THOUGHT_TABLE)
        .append("(thought_id) on delete cascade, ")
        .append("constraint parent_id_fk foreign key (parent_id) references ")
        .append(THOUGHT_TABLE)
        .append("(thought_id) on delete cascade");
    // Close create statements.
    builder.append(");");
    return builder.toString();
  }

  /**
   * Creates the create table SQL for the thought link table.
   *
   * @return SQL as String
   */
  private String thoughtLinkTableSql() {
    StringBuilder builder = new StringBuilder(96);
    builder.append("CREATE TABLE IF NOT EXISTS ")
        .append(THOUGHT_LINK_TABLE)
        .append(" (")
        .append("from_id BIGINT NOT NULL, ")
        .append("to_id BIGINT NOT NULL, ")
        .append("constraint from_id_fk foreign key (from_id) references ")
        .append(THOUGHT_TABLE)
        .append("(thought_id) on delete cascade, ")
        .append("constraint to_id_fk foreign key (to_id) references ")
        .append(THOUGHT_TABLE)
        .append("(thought_id) on delete cascade");
    // Close create statements.
    builder.append(");");
    return builder.toString();
  }

  /**
   * Creates the create table SQL for the thought sync change success table.
   *
   * @return SQL as String
   */
  private String syncChangeSuccessTableSql() {
    StringBuilder builder = new StringBuilder(96);
    builder.append("CREATE TABLE IF NOT EXISTS ").append(SYNC_CHANGE_SUCCESS_TABLE).append(" (");
    builder.append("internal_id BIGINT NOT NULL DEFAULT nextval('");
    builder.append(SYNC_CHANGE_SUCCESS_ID_SEQUENCE).append("') PRIMARY KEY, ");
    builder.append("success_change_id VARCHAR(200) NOT NULL, ");
    builder.append("success_change_date TIMESTAMP NOT NULL, ");
    builder.append("success_collection_id BIGINT NOT NULL, ");
    builder.append("constraint success_to_collection_fk foreign key (success_collection_id) ");
    builder.append("references ").append(COLLECTION_TABLE).append("(collection_id) on delete cascade");
    builder.append(");");

    return builder.toString();
  }

  /**
   * Creates the create table SQL for the sync used devices table.
   *
   * @return SQL as String
   */
  private String syncDeviceTableSql() {
    StringBuilder builder = new StringBuilder(224);
    // The device table has no collection column. Devices relate to collections only through
    // SYNC_DEVICE_REF, so deleting a collection leaves the device row in place.
    builder.append("CREATE TABLE IF NOT EXISTS ").append(SYNC_DEVICE_TABLE).append(" (");
    builder.append("internal_id BIGINT NOT NULL DEFAULT nextval('");
    builder.append(SYNC_DEVICE_ID_SEQUENCE).append("') PRIMARY KEY, ");
    builder.append("dev_id VARCHAR(200) NOT NULL, ");
    builder.append("dev_name VARCHAR(200) NOT NULL, ");
    builder.append("m_date_value TIMESTAMP NOT NULL, ");
    builder.append("pub_key CLOB NOT NULL, ");
    builder.append("target_device BOOLEAN NOT NULL");
    builder.append(");");

    return builder.toString();
  }

  /**
   * Creates the create table SQL for the sync used device references table.
   *
   * @return SQL as String
   */
  private String syncDeviceRefTableSql() {
    StringBuilder builder = new StringBuilder(256);
    builder.append("CREATE TABLE IF NOT EXISTS ").append(SYNC_DEVICE_REF_TABLE).append(" (");
    builder.append("id BIGINT NOT NULL DEFAULT nextval('");
    builder.append(SYNC_DEVICE_REF_ID_SEQUENCE).append("') PRIMARY KEY, ");
    builder.append("internal_dev_id BIGINT NOT NULL, ");
    builder.append("device_collection_id BIGINT NOT NULL, ");
    builder.append("constraint deviceRef_to_collection_fk foreign key (device_collection_id) ");
    builder.append("references ").append(COLLECTION_TABLE).append("(collection_id) on delete cascade,");
    builder.append("constraint deviceRef_to_device_fk foreign key (internal_dev_id) references ");
    builder.append(SYNC_DEVICE_TABLE).append("(internal_id) on delete cascade");
    builder.append(");");

    return builder.toString();
  }

  /**
   * Creates the create table SQL for the sync change table.
   *
   * @return SQL as String
   */
  private String syncChangeTableSql() {
    StringBuilder builder = new StringBuilder(256);
    builder.append("CREATE TABLE IF NOT EXISTS ").append(SYNC_CHANGE_TABLE).append(" (");
    builder.append("change_id BIGINT NOT NULL DEFAULT nextval('");
    builder.append(SYNC_CHANGE_ID_SEQUENCE).append("') PRIMARY KEY, ");
    builder.append("change_type VARCHAR(200) NOT NULL, ");
    builder.append("change_value CLOB NOT NULL, ");
    builder.append("change_date TIMESTAMP NOT NULL, ");
    builder.append("change_ft_device_id VARCHAR(200), ");
    // change_thought_id has no foreign key, so change rows outlive a deleted thought and go only
    // when their collection is deleted.
    builder.append("change_thought_id BIGINT NOT NULL, ");
    builder.append("change_collection_id BIGINT NOT NULL, ");
    builder.append("constraint change_to_collection_fk foreign key (change_collection_id) references ");
    builder.append(COLLECTION_TABLE).append("(collection_id) on delete cascade");
    builder.append(");");

    return builder.toString();
  }

  /**
   * Creates the create table SQL for the thought version table.
   *
   * @return SQL as String
   */
  private String thoughtVersionTableSql() {
    StringBuilder builder = new StringBuilder(288);
    builder.append("CREATE TABLE IF NOT EXISTS ").append(THOUGHT_VERSION_TABLE).append(" (");
    builder.append("thought_version_id BIGINT NOT NULL DEFAULT nextval('");
    builder.append(THOUGHT_VERSION_ID_SEQUENCE).append("') PRIMARY KEY, ");
    // Versions belong to their master thought and are deleted with it.
    builder.append("thought_version_master_id BIGINT NOT NULL, ");
    builder.append("thought_version_title VARCHAR(200) NOT NULL, ");
    builder.append("thought_version_content CLOB, ");
    builder.append("thought_version_raw_content CLOB, ");
    builder.append("thought_version_date TIMESTAMP NOT NULL, ");
    builder.append("thought_version_marker_red_color SMALLINT, ");
    builder.append("thought_version_marker_blue_color SMALLINT, ");
    builder.append("thought_version_marker_green_color SMALLINT, ");
    builder.append("thought_version_type TINYINT NOT NULL, ");
    builder.append("thought_version_change_type VARCHAR(200), ");
    builder.append("thought_version_create_by_sync BOOLEAN, ");
    builder.append("constraint thought_id_to_version_fk foreign key (thought_version_master_id) references ");
    builder.append(THOUGHT_TABLE).append("(thought_id) on delete cascade");
    // Close create statements.
    builder.append(");");

    return builder.toString();
  }

  /**
   * Creates the create table SQL for the thought event version table.
   *
   * @return SQL as String
   */
  private String thoughtEventVersionTableSql() {
    StringBuilder builder = new StringBuilder(140);
    builder.append("CREATE TABLE IF NOT EXISTS ").append(THOUGHT_EVENT_VERSION_TABLE).append(" (");
    builder.append("thought_event_version_id BIGINT NOT NULL, ");
    builder.append("constraint thought_event_version_id_fk foreign key (thought_event_version_id) references ");
    builder.append(THOUGHT_VERSION_TABLE).append("(thought_version_id) on delete cascade, ");
    builder.append("thought_event_version_location VARCHAR(200), ");
    builder.append("thought_event_version_start_date TIMESTAMP, ");
    builder.append("thought_event_version_end_date TIMESTAMP, ");
    builder.append("thought_event_version_all_day BOOLEAN NOT NULL");
    // Close create statements.
    builder.append(");");
    return builder.toString();
  }

  /**
   * Creates the create table SQL for the thought task version table.
   *
   * @return SQL as String
   */
  private String thoughtTaskVersionTableSql() {
    StringBuilder builder = new StringBuilder(208);
    builder.append("CREATE TABLE IF NOT EXISTS ").append(THOUGHT_TASK_VERSION_TABLE).append(" (");
    builder.append("thought_task_version_id BIGINT NOT NULL, ");
    builder.append("constraint thought_task_version_id_fk foreign key (thought_task_version_id) references ");
    builder.append(THOUGHT_VERSION_TABLE).append("(thought_version_id) on delete cascade, ");
    builder.append("thought_task_version_estimation_type INT, ");
    builder.append("thought_task_version_estimation_value REAL, ");
    builder.append("thought_task_version_start_date TIMESTAMP, ");
    builder.append("thought_task_version_end_date TIMESTAMP, ");
    builder.append("thought_task_version_state INT NOT NULL, ");
    builder.append("thought_task_version_priority INT NOT NULL, ");
    builder.append("thought_task_version_category INT NOT NULL");
    // Close create statements.
    builder.append(");");
    return builder.toString();
  }

  /**
   * Creates the create table SQL for the thought project version table.
   *
   * @return SQL as String
   */
  private String thoughtProjectVersionTableSql() {
    StringBuilder builder = new StringBuilder(240);
    builder.append("CREATE TABLE IF NOT EXISTS ").append(THOUGHT_PROJECT_VERSION_TABLE).append(" (");
    builder.append("thought_project_version_id BIGINT NOT NULL, ");
    builder.append("constraint thought_project_version_id_fk foreign key (thought_project_version_id) references ");
    builder.append(THOUGHT_VERSION_TABLE).append("(thought_version_id) on delete cascade, ");
    builder.append("thought_project_version_start_date TIMESTAMP, ");
    builder.append("thought_project_version_end_date TIMESTAMP, ");
    builder.append("thought_project_version_state INT NOT NULL, ");
    builder.append("thought_project_version_priority INT NOT NULL, ");
    builder.append("thought_project_version_category INT NOT NULL");
    // Close create statements.
    builder.append(");");
    return builder.toString();
  }

  /**
   * Creates the create table SQL for the attachment parts table.
   *
   * @return SQL as String
   */
  private String attachmentPartTableSql() {
    StringBuilder builder = new StringBuilder(128);
    builder.append("CREATE TABLE IF NOT EXISTS ").append(ATTACHMENT_PART_TABLE).append(" (");
    // The table has no default and no foreign key, so the caller must supply attachment_part_id,
    // and no delete elsewhere cascades into these rows.
    builder.append("attachment_part_id BIGINT NOT NULL, ");
    builder.append("parent_attachment_id VARCHAR(256) NOT NULL, ");
    builder.append("part_number BIGINT, ");
    builder.append("part_of BIGINT NOT NULL, ");
    builder.append("part_data BLOB NOT NULL");
    // Close create statements.
    builder.append(");");

    return builder.toString();
  }

  /**
   * Make sure to create indexes for search ability.
   *
   * @throws ThoughtDataException if indexing failed
   */
  @Override
  public void validate() throws ThoughtDataException {
    Statement stmt = null;
    try {
      Connection conn = H2Connector.getInstance().getConnection();
      if (conn != null) {
        // FTL_CREATE_INDEX only exists after FullTextLucene.init has run, which downgrade() does,
        // so downgrade() has to be called on this database before this method.
        stmt = conn.createStatement();
        // Create full text index
        StringBuilder builder = new StringBuilder(96);
        // Column names are written in upper case because H2 stores unquoted identifiers in upper
        // case. The finished call reads CALL FTL_CREATE_INDEX('PUBLIC', 'THOUGHT',
        // 'THOUGHT_TITLE,THOUGHT_RAW_CONTENT'); with both columns in one comma-separated argument.
        builder.append("CALL FTL_CREATE_INDEX('PUBLIC', '");
        builder.append(THOUGHT_TABLE);
        builder.append("', '");
        builder.append("THOUGHT_TITLE").append(',');
        // The plain text column is indexed, not thought_content, so searches match the text and
        // not the HTML markup.
        builder.append("THOUGHT_RAW_CONTENT");
        builder.append("');");
        stmt.execute(builder.toString());
        
        // The attachment index covers only DESCRIPTION. The payload BLOB is not indexed.
        StringBuilder attachmentBuilder = new StringBuilder(64);
        attachmentBuilder.append("CALL FTL_CREATE_INDEX('PUBLIC', '");
        attachmentBuilder.append(ATTACHMENT_TABLE);
        attachmentBuilder.append("', '");
        attachmentBuilder.append("DESCRIPTION");
        attachmentBuilder.append("');");
        stmt.execute(attachmentBuilder.toString());

        // Close statement;
        stmt.close();
      }
    } catch (SQLException e) {
      throw new ThoughtDataException("SQLException: Can't create full text index.", e);
    } finally {
      if (stmt != null) {
        try {
          stmt.close();
        } catch (SQLException e) {
          throw new ThoughtDataException("SQLException: Can't close statement.", e);
        }
      }
    }
  }

  /**
   * Initializes the full text search.
   *
   * @throws ThoughtDataException if the full text search can't be initialized
   */
  @Override
  public void downgrade() throws ThoughtDataException {
    Statement stmt = null;
    try {
      Connection conn = H2Connector.getInstance().getConnection();
      if (conn != null) {
        stmt = conn.createStatement();
        // CREATE ALIAS IF NOT EXISTS keeps a second run from failing on an alias that already
        // exists. Both statements are sent in one execute call, separated by a semicolon.
        stmt.execute("CREATE ALIAS IF NOT EXISTS "
            + "FTL_INIT FOR \"org.h2.fulltext.FullTextLucene.init\";"
            + " CALL FTL_INIT();");
        // Close statement;
        stmt.close();
      }
    } catch (SQLException e) {
      throw new ThoughtDataException("SQLException: Can't init full text index.", e);
    } finally {
      if (stmt != null) {
        try {
          stmt.close();
        } catch (SQLException e) {
          throw new ThoughtDataException("SQLException: Can't close statement.", e);
        }
      }
    }
  }

  /**
   * Creates the welcome thought for a collection.
   *
   * @param collectionId id of the collection
   * @return result of saving the welcome thought
   */
  public long insertWelcomeThought(final long collectionId) {
    // The returned value is whatever saveThought returns for the new thought. Title and content
    // follow the JVM default locale at the time of the call.
    ThoughtDao dao = DaoService.getDao2(ThoughtDao.class);
    Thought defaultThought = new Thought(getWelcomeTitle(), collectionId);
    defaultThought.setContent(getWelcomeContentHtml());
    defaultThought.setRawContent(getWelcomeRawContent());
    return dao.saveThought(defaultThought);
  }

  /**
   * Resetting the current tables.
   * 
   * @throws ThoughtDataException if reseting fails, means can't delete tables
   */
  @Override
  public void reset() throws ThoughtDataException {
    Statement stmt = null;
    try {
      Connection conn = H2Connector.getInstance().getConnection();
      if (conn != null) {
        stmt = conn.createStatement();
        // IF EXISTS lets the drop go ahead when some of the listed objects are missing.
        stmt.execute("DROP TABLE IF EXISTS " 
            + THOUGHT_CHILDREN_TABLE
            + ", " + THOUGHT_TABLE
            + ", " + TAG_TABLE
            + ", " + TAG_THOUGHT_REF_TABLE
            + ", " + ATTACHMENT_TABLE
            + ", " + ATTACHMENT_ID_SEQUENCE
            + ", " + TAG_ID_SEQUENCE
            + ", " + THOUGHT_LINK_TABLE
            + ", " + THOUGHT_EVENT_TABLE
            + ", " + THOUGHT_PROJECT_TABLE
            + ", " + THOUGHT_TASK_TABLE
            + ", " + THOUGHT_ID_SEQUENCE
            + ", " + ST_SETTING_TABLE
            + ", " + THOUGHT_EVENT_VERSION_TABLE
            + ", " + THOUGHT_PROJECT_VERSION_TABLE
            + ", " + THOUGHT_TASK_VERSION_TABLE
            + ", " + THOUGHT_VERSION_TABLE
            + ", " + SYNC_CHANGE_TABLE
            + ", " + SYNC_CHANGE_ID_SEQUENCE
            + ", " + SYNC_CHANGE_SUCCESS_TABLE
            + ", " + SYNC_CHANGE_SUCCESS_ID_SEQUENCE
            + ", " + SYNC_DEVICE_TABLE
            + ", " + SYNC_DEVICE_ID_SEQUENCE
            + ", " + SYNC_DEVICE_REF_TABLE
            + ", " + ATTACHMENT_PART_TABLE
            + ", " + COLLECTION_TABLE
            + ", " + ST_COMMON_SETTING_TABLE
            + ", " + ATTACHMENT_PART_ID_SEQUENCE
            + ", " + THOUGHT_VERSION_ID_SEQUENCE);
        // Close statement;
        stmt.close();
      }
    } catch (SQLException e) {
      throw new ThoughtDataException("SQLException: Can't drop db tables..", e);
    } finally {
      if (stmt != null) {
        try {
          stmt.close();
        } catch (SQLException e) {
          throw new ThoughtDataException("SQLException: Can't close statement..", e);
        }
      }
    }
  }

  /**
   * Build the title of the welcome thought.
   */
  private String getWelcomeTitle() {
    // Thought title is language dependent.
    String welcomeTitle = "";
    final String language = Locale.getDefault().getLanguage();

    // getLanguage returns the lowercase language code only, so de_AT and de_CH also get German
    // text. Any other language, including an empty one, gets English.
    if (language.equals("de")) {
      welcomeTitle = "Willkommen";
    } else {
      welcomeTitle = "Welcome";
    }
    return welcomeTitle;
  }

  /**
   * Build the html content element of the welcome thought.
   */
  private String getWelcomeContentHtml() {
    // Thought content is language depended.
    String welcomeContentHtml = "";
    // Each welcome getter reads the default locale on its own. If the locale changes between the
    // calls, the title and the content can end up in different languages.
    final String language = Locale.getDefault().getLanguage();

    if (language.equals("de")) {
      welcomeContentHtml = "<html><body><p align = \"left\">Willkommen in der neuen Gedanken-Sammlung...</p></body></html>";
    } else {
      welcomeContentHtml = "<html><body><p align = \"left\">Welcome to your new thought collection...</p></body></html>";
    }
    return welcomeContentHtml;
  }

  /**
   * Build the raw content element of the welcome thought.
   */
  private String getWelcomeRawContent() {
    // The raw content is the text the full-text index covers, so it should carry the same words as
    // the HTML content.
    String welcomeRawContent = "";
    final String language = Locale.getDefault().getLanguage();
    if (language.equals("de")) {
      welcomeRawContent = "Willkommen in der neuen Gedanken-Sammlung...";
    } else {
      welcomeRawContent = "Welcome to your new thought collection...";
    }
    return welcomeRawContent;
  }
}
