/*
 * Runs the version-two schema upgrades against tables made by hand in a schema of their own. Each
 * test creates only the tables the upgrade needs to find, runs DatabaseVersion2 or
 * DatabaseUpdater, and reads the result back from INFORMATION_SCHEMA through small JDBC helpers.
 * Setup switches the shared connection into the test schema, and teardown switches back to PUBLIC
 * before dropping the schema with everything in it.
 */
package com.lormebex.data.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lormebex.data.TestDatabase;
import com.lormebex.data.ThoughtDataException;
import com.lormebex.data.UpdateDatabaseException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * DatabaseVersion2 and DatabaseUpdater alter and drop tables through unqualified SQL on the shared
 * connection. Each test runs them in a schema of its own, so the current PUBLIC tables other tests
 * use stay untouched; H2 has no schema search path set, so a missing name does not reach PUBLIC.
 */
class DatabaseUpgradeTest {

	/**
	 * Name of the schema every test works in; it is dropped with CASCADE after each test.
	 */
	private static final String SCHEMA = "UPGRADE_TEST";

	/**
	 * The shared H2 connection; SET SCHEMA changes its default schema for all later statements.
	 */
	private Connection conn;

	@BeforeEach
	void enterOwnSchema() throws SQLException {
		// Makes sure the database and its PUBLIC tables exist before the connection is used.
		TestDatabase.init();
		conn = H2Connector.getInstance().getConnection();
		sql("CREATE SCHEMA " + SCHEMA, "SET SCHEMA " + SCHEMA);
	}

	@AfterEach
	void leaveOwnSchema() throws SQLException {
		// Switches back first, so the schema being dropped is no longer the current one.
		sql("SET SCHEMA PUBLIC", "DROP SCHEMA IF EXISTS " + SCHEMA + " CASCADE");
	}

	@Test
	void versionTwoUpgradeAndReset() throws SQLException {
		// the version-1 tables that version 2 builds on or alters
		sql("CREATE TABLE THOUGHT (thought_id BIGINT PRIMARY KEY)",
				"CREATE TABLE ATTACHMENT (attachment_id BIGINT PRIMARY KEY)",
				"CREATE TABLE ST_STETTING (setting_key VARCHAR(200) PRIMARY KEY, setting_value VARCHAR(900))");

		// The checks below expect eight new tables, five sequences, an external id column on
		// ATTACHMENT and a wider setting value.
		DatabaseVersion2.getInstance().upgrade();

		assertEquals(Set.of("THOUGHT", "ATTACHMENT", "ST_STETTING", "THOUGHT_VERSION", "THOUGHT_EVENT_VERSION",
				"THOUGHT_PROJECT_VERSION", "THOUGHT_TASK_VERSION", "SYNC_CHANGE", "SYNC_CHANGE_SUCCESS", "SYNC_DEVICE",
				"ATTACHMENT_PART"), tables(SCHEMA));
		assertEquals(Set.of("THOUGHT_VERSION_ID_SEQ", "SYNC_CHANGE_ID_SEQ", "SYNC_DEVICE_ID_SEQ",
				"SYNC_CHANGE_SUCCESS_ID_SEQ", "ATTACHMENT_PART_ID_SEQ"),
				query("SELECT SEQUENCE_NAME, '' FROM INFORMATION_SCHEMA.SEQUENCES WHERE SEQUENCE_SCHEMA = ?", SCHEMA)
						.keySet());
		assertEquals(Map.of("ATTACHMENT_ID", "BIGINT", "EXTERNAL_ATTACHMENT_ID", "VARCHAR"), columns("ATTACHMENT"));
		// The setting value column grows from 900 to 2000 characters.
		assertEquals(Map.of("SETTING_VALUE", "2000"), query("SELECT COLUMN_NAME, CHARACTER_MAXIMUM_LENGTH"
				+ " FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = ? AND COLUMN_NAME = 'SETTING_VALUE'", SCHEMA));

		// reset drops what upgrade added in this schema and leaves the three starting tables.
		DatabaseVersion2.getInstance().reset();

		assertEquals(Set.of("THOUGHT", "ATTACHMENT", "ST_STETTING"), tables(SCHEMA));
		// PUBLIC keeps its own copies, so reset touched only the current schema.
		assertTrue(tables("PUBLIC").containsAll(Set.of("THOUGHT_VERSION", "SYNC_CHANGE", "ATTACHMENT_PART")));
	}

	@Test
	void updaterAddsAttachmentColumns() throws Exception {
		// The filename column shows that the updater keeps existing columns and adds the rest.
		sql("CREATE TABLE ATTACHMENT (attachment_id BIGINT PRIMARY KEY, filename VARCHAR(200))");

		DatabaseUpdater.getInstance().upgradeToVersionTwo();

		assertEquals(Map.of("ATTACHMENT_ID", "BIGINT", "FILENAME", "VARCHAR", "MODIFIED_DATE", "TIMESTAMP",
				"DESCRIPTION", "CLOB"), columns("ATTACHMENT"));
	}

	@Test
	void upgradesFailOnTablesTheyCannotAlter() throws SQLException {
		// no THOUGHT in this schema for THOUGHT_VERSION to reference, and PUBLIC's is not looked at
		ThoughtDataException e = assertThrows(ThoughtDataException.class, () -> DatabaseVersion2.getInstance().upgrade());
		// The upgrade wraps the SQL error, and the cause's message names the missing table.
		assertTrue(e.getCause().getMessage().startsWith("Table \"THOUGHT\" not found"));
		// the columns are there already
		sql("CREATE TABLE ATTACHMENT (attachment_id BIGINT PRIMARY KEY, modified_date TIMESTAMP)");
		// Adding modified_date a second time fails, and the updater reports it as an
		// UpdateDatabaseException.
		assertThrows(UpdateDatabaseException.class, () -> DatabaseUpdater.getInstance().upgradeToVersionTwo());
	}

	/**
	 * Runs the statements in order on one Statement and stops at the first one that throws.
	 */
	private void sql(String... statements) throws SQLException {
		try (Statement st = conn.createStatement()) {
			for (String statement : statements) {
				st.execute(statement);
			}
		}
	}

	private Set<String> tables(String schema) throws SQLException {
		// An empty second column lets the two-column query helper return the table names as a key
		// set.
		return query("SELECT TABLE_NAME, '' FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = ?", schema).keySet();
	}

	private Map<String, String> columns(String table) throws SQLException {
		// Maps column name to type name for one table in the test schema.
		return query("SELECT COLUMN_NAME, TYPE_NAME FROM INFORMATION_SCHEMA.COLUMNS"
				+ " WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ?", SCHEMA, table);
	}

	/** First column to second. */
	private Map<String, String> query(String select, String... params) throws SQLException {
		Map<String, String> rows = new HashMap<>();
		try (PreparedStatement ps = conn.prepareStatement(select)) {
			// JDBC parameters are numbered from 1.
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// A repeated value in the first column overwrites the earlier row.
					rows.put(rs.getString(1), rs.getString(2));
				}
			}
		}
		return rows;
	}
}
