/*
 * Brings an H2 database schema up to this level and can tear it back down. upgrade creates five ID
 * sequences, a THOUGHT_VERSION history table with event, project and task companion tables, three
 * sync tables and an attachment-part table, then alters two existing tables. reset drops those
 * objects again with a single statement. Both methods use the connection from H2Connector and wrap
 * any SQLException in ThoughtDataException. If no connection is available, both return without
 * doing anything. A single shared instance is reached through getInstance.
 */
package com.lormebex.data.database;

import com.lormebex.data.ThoughtDataException;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

@Deprecated
public final class DatabaseVersion2 implements DatabaseVersion {

    public static final DbVersionNumber versionNumber = DbVersionNumber.THREE;
    /**
     * Table and sequence names that are public can be referenced from outside this class; the
     * private ones are used only in the reset drop list.
     */
    public final static String thoughtVersionTable = "THOUGHT_VERSION";
    public final static String thoughtVersionIdSeq = "THOUGHT_VERSION_ID_SEQ";
    private static final String thoughtEventVersionTable = "THOUGHT_EVENT_VERSION";
    private static final String thoughtProjectVersionTable = "THOUGHT_PROJECT_VERSION";
    private static final String thoughtTaskVersionTable = "THOUGHT_TASK_VERSION";
    private static final String attachmentPartTable = "ATTACHMENT_PART";
    public static final String syncChangeIdSeq = "SYNC_CHANGE_ID_SEQ";
    public static final String syncDeviceIdSeq = "SYNC_DEVICE_ID_SEQ";
    public static final String syncChangeSuccessIdSeq = "SYNC_CHANGE_SUCCESS_ID_SEQ";
    public static final String attachmentPartIdSeq = "ATTACHMENT_PART_ID_SEQ";
    private final static String syncChangeTable = "SYNC_CHANGE";
    private final static String syncChangeSuccessTable = "SYNC_CHANGE_SUCCESS";
    private final static String syncDeviceTable = "SYNC_DEVICE";
    /**
     * Created eagerly when the class loads, and the constructor is private, so getInstance always
     * returns this same object.
     */
    private static DatabaseVersion2 instance =
            new DatabaseVersion2();

    private DatabaseVersion2() {
    }

    public static DatabaseVersion2 getInstance() {
        return instance;
    }

    @Override
    public void upgrade() throws ThoughtDataException {
        // All SQL text is built before the connection is touched, so a failure while building a
        // string cannot leave a statement half used.
        final String thoughtVersionIdSeqSql = createSequenceSql(thoughtVersionIdSeq);
        final String syncChangeIdSeqSql = createSequenceSql(syncChangeIdSeq);
        final String syncDeviceIdSeqSql = createSequenceSql(syncDeviceIdSeq);
        final String syncChangeSuccessIdSeqSql = createSequenceSql(syncChangeSuccessIdSeq);
        final String attachmentPartIdSeqSql = createSequenceSql(attachmentPartIdSeq);
        final String thoughtVersionTableSql = createThoughtVersionTableSql();
        final String thoughtEventVersionTableSql = createThoughtEventVersionTableSql();
        final String thoughtProjectVersionTableSql = createThoughtProjectVersionTableSql();
        final String thoughtTaskVersionTableSql = createThoughtTaskVersionTableSql();
        final String syncChangeTableSql = createSyncChangeTableSql();
        final String syncDeviceTableSql = createSyncDeviceTableSql();
        final String syncChangeSuccessTableSql = createSyncChangeSuccessTableSql();
        final String attachmentPartTableSql = createAttachmentPartTableSql();
        final String attachmentAlterSql = createAttachmentAlterSql();
        final String settingValueAlterSql = createSettingValueAlterSql();
        // Declared outside the try so the finally block can still close it when an execute call
        // throws partway through.
        Statement createStatement = null;
        try {
            final Connection conn = H2Connector.getInstance().getConnection();
            // A null connection makes upgrade a silent no-op: nothing is created and no exception
            // is raised.
            if (conn != null) {
                createStatement = conn.createStatement();
                // Sequences must exist before the tables whose column defaults call nextval on
                // them.
                createStatement.execute(thoughtVersionIdSeqSql);
                createStatement.execute(syncChangeIdSeqSql);
                createStatement.execute(syncDeviceIdSeqSql);
                createStatement.execute(syncChangeSuccessIdSeqSql);
                createStatement.execute(attachmentPartIdSeqSql);
                // THOUGHT_VERSION must be created before the event, project and task version
                // tables, because each of them declares a foreign key to it.
                createStatement.execute(thoughtVersionTableSql);
                createStatement.execute(thoughtEventVersionTableSql);
                createStatement.execute(thoughtProjectVersionTableSql);
                createStatement.execute(thoughtTaskVersionTableSql);
                createStatement.execute(syncChangeTableSql);
                createStatement.execute(syncChangeSuccessTableSql);
                createStatement.execute(syncDeviceTableSql);
                createStatement.execute(attachmentPartTableSql);
                // Both ALTER statements change tables that this class does not create, so those
                // tables must already exist from the earlier schema.
                createStatement.execute(attachmentAlterSql);
                createStatement.execute(settingValueAlterSql);
                createStatement.close();
            }
        } catch (final SQLException e) {
            // Any statement failure aborts the remaining steps. Objects already created stay in
            // place, because the statements run one by one with no rollback here.
            throw new ThoughtDataException("SQLException: Can't create database tables for version 2.", e);
        } finally {
            // Runs on success and on failure; if closing fails, that failure is also wrapped as
            // ThoughtDataException.
            if (createStatement != null) {
                try {
                    createStatement.close();
                } catch (final SQLException e) {
                    throw new ThoughtDataException("SQLException: Can't close statement for version 2.", e);
                }
            }
        }
    }

    /**
     * This version performs no work on downgrade.
     */
    @Override
    public void downgrade() {
    }

    /**
     * No checks are made on validate for this version.
     */
    @Override
    public void validate() {
    }

    /**
     * Widens setting_value in the ST_STETTING table to VARCHAR(2000).
     */
    private String createSettingValueAlterSql() {
        final StringBuilder builder = new StringBuilder();
        builder.append("ALTER TABLE ");
        builder.append("ST_STETTING");
        builder.append(" ALTER COLUMN setting_value VARCHAR(2000)");
        return builder.toString();
    }

    /**
     * Adds a nullable external_attachment_id column. It has the same VARCHAR(256) width as
     * parent_attachment_id in ATTACHMENT_PART.
     */
    private String createAttachmentAlterSql() {
        final StringBuilder builder = new StringBuilder();
        builder.append("ALTER TABLE ");
        builder.append("ATTACHMENT");
        builder.append(" ADD external_attachment_id VARCHAR(256)");
        return builder.toString();
    }

    /**
     * Each row records a change id as text plus the time it succeeded; the key comes from its own
     * sequence when not supplied.
     */
    private String createSyncChangeSuccessTableSql() {
        return "CREATE TABLE IF NOT EXISTS SYNC_CHANGE_SUCCESS (internal_id BIGINT NOT NULL DEFAULT nextval('SYNC_CHANGE_SUCCESS_ID_SEQ') PRIMARY KEY, success_change_id VARCHAR(200) NOT NULL, success_change_date TIMESTAMP NOT NULL );";
    }

    /**
     * pub_key is a CLOB and target_device is required, so every device row must state both.
     */
    private String createSyncDeviceTableSql() {
        return "CREATE TABLE IF NOT EXISTS SYNC_DEVICE (internal_id BIGINT NOT NULL DEFAULT nextval('SYNC_DEVICE_ID_SEQ') PRIMARY KEY, dev_id VARCHAR(200) NOT NULL, dev_name VARCHAR(200) NOT NULL, m_date_value TIMESTAMP NOT NULL, pub_key CLOB NOT NULL, target_device BOOLEAN NOT NULL);";
    }

    /**
     * change_ft_device_id is the only nullable column here. change_thought_id is a plain BIGINT
     * with no foreign key declared.
     */
    private String createSyncChangeTableSql() {
        return "CREATE TABLE IF NOT EXISTS SYNC_CHANGE (change_id BIGINT NOT NULL DEFAULT nextval('SYNC_CHANGE_ID_SEQ') PRIMARY KEY, change_type VARCHAR(200) NOT NULL, change_value CLOB NOT NULL, change_date TIMESTAMP NOT NULL, change_ft_device_id BIGINT, change_thought_id BIGINT NOT NULL);";
    }

    /**
     * The foreign key to THOUGHT cascades on delete, so removing a thought removes all its version
     * rows. Through the companion tables' keys, that also removes their rows.
     */
    private String createThoughtVersionTableSql() {
        return "CREATE TABLE IF NOT EXISTS THOUGHT_VERSION (thought_version_id BIGINT NOT NULL DEFAULT nextval('THOUGHT_VERSION_ID_SEQ') PRIMARY KEY, thought_version_master_id BIGINT NOT NULL, thought_version_title VARCHAR(200) NOT NULL, thought_version_content CLOB, thought_version_raw_content CLOB, thought_version_date TIMESTAMP NOT NULL, thought_version_marker_red_color SMALLINT, thought_version_marker_blue_color SMALLINT, thought_version_marker_green_color SMALLINT, thought_version_type TINYINT NOT NULL, thought_version_change_type VARCHAR(200), thought_version_create_by_sync BOOLEAN, constraint thought_id_to_version_fk foreign key (thought_version_master_id) references THOUGHT(thought_id) on delete cascade);";
    }

    /**
     * The id column is both the row's identity and a foreign key to THOUGHT_VERSION, so each row
     * extends exactly one version row. The project and task tables follow the same pattern.
     */
    private String createThoughtEventVersionTableSql() {
        return "CREATE TABLE IF NOT EXISTS THOUGHT_EVENT_VERSION (thought_event_version_id BIGINT NOT NULL, constraint thought_event_version_id_fk foreign key (thought_event_version_id) references THOUGHT_VERSION(thought_version_id) on delete cascade, thought_event_version_location VARCHAR(200), thought_event_version_start_date TIMESTAMP, thought_event_version_end_date TIMESTAMP, thought_event_version_all_day BOOLEAN NOT NULL);";
    }

    private String createThoughtTaskVersionTableSql() {
        return "CREATE TABLE IF NOT EXISTS THOUGHT_TASK_VERSION (thought_task_version_id BIGINT NOT NULL, constraint thought_task_version_id_fk foreign key (thought_task_version_id) references THOUGHT_VERSION(thought_version_id) on delete cascade, thought_task_version_estimation_type INT, thought_task_version_estimation_value REAL, thought_task_version_start_date TIMESTAMP, thought_task_version_end_date TIMESTAMP, thought_task_version_state INT NOT NULL, thought_task_version_priority INT NOT NULL, thought_task_version_category INT NOT NULL);";
    }

    private String createThoughtProjectVersionTableSql() {
        return "CREATE TABLE IF NOT EXISTS THOUGHT_PROJECT_VERSION (thought_project_version_id BIGINT NOT NULL, constraint thought_project_version_id_fk foreign key (thought_project_version_id) references THOUGHT_VERSION(thought_version_id) on delete cascade, thought_project_version_start_date TIMESTAMP, thought_project_version_end_date TIMESTAMP, thought_project_version_state INT NOT NULL, thought_project_version_priority INT NOT NULL, thought_project_version_category INT NOT NULL);";
    }

    /**
     * attachment_part_id has no default, unlike the other keyed tables, so inserts must supply it
     * themselves.
     */
    private String createAttachmentPartTableSql() {
        return "CREATE TABLE IF NOT EXISTS ATTACHMENT_PART (attachment_part_id BIGINT NOT NULL, parent_attachment_id VARCHAR(256) NOT NULL, part_number BIGINT, part_of BIGINT NOT NULL, part_data BLOB NOT NULL);";
    }

    /**
     * Example: for SYNC_DEVICE_ID_SEQ the first nextval returns 1, the next returns 2. IF NOT
     * EXISTS makes rerunning this step skip a sequence that is already there.
     */
    private String createSequenceSql(final String sequenceName) {
        final StringBuilder builder = new StringBuilder();
        builder.append("CREATE SEQUENCE IF NOT EXISTS ");
        builder.append(sequenceName);
        builder.append(" INCREMENT 1 START 1; ");
        return builder.toString();
    }

    @Override
    public void reset() throws ThoughtDataException {
        // The three companion tables are listed before THOUGHT_VERSION, the table their foreign
        // keys point to.
        final String dropSql = "DROP TABLE IF EXISTS " + thoughtEventVersionTable + ", " +
                thoughtProjectVersionTable + ", " + thoughtTaskVersionTable + ", " +
                thoughtVersionTable + ", " + syncChangeTable + ", " + syncChangeIdSeq + ", " +
                syncChangeSuccessTable + ", " + syncChangeSuccessIdSeq + ", " +
                syncDeviceTable + ", " + syncDeviceIdSeq + ", " +
                attachmentPartTable + ", " + attachmentPartIdSeq + ", " + thoughtVersionIdSeq;

        Statement dropStatement = null;
        try {
            final Connection conn = H2Connector.getInstance().getConnection();
            // As in upgrade, a missing connection means nothing is dropped and no error is
            // reported.
            if (conn != null) {
                dropStatement = conn.createStatement();
                dropStatement.execute(dropSql);
                dropStatement.close();
            }
        } catch (final SQLException e) {
            throw new ThoughtDataException("SQLException: Can't drop db tables of version 2.", e);
        } finally {
            // Closes the statement even when the drop failed; a failure to close is wrapped the
            // same way as a failed drop.
            if (dropStatement != null) {
                try {
                    dropStatement.close();
                } catch (final SQLException e) {
                    throw new ThoughtDataException("SQLException: Can't close statement of version 2.", e);
                }
            }
        }
    }
}
