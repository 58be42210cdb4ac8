/*
 * Checks DatabaseVersionOneUnion, which builds the version-one schema and inserts a welcome
 * thought in the default locale's language. The second test runs upgrade again over existing
 * tables and adds thoughts by plain SQL. It then checks H2's Lucene full-text search after
 * downgrade and validate. Finally it drops the index, resets and upgrades again, ending with empty
 * tables.
 */
package com.lormebex.data.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lormebex.data.TestDatabase;
import com.lormebex.data.dao.DaoService;
import com.lormebex.data.dao.ThoughtDao;
import com.lormebex.data.model.Thought;

import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class DatabaseVersionOneUnionTest {

	@Test
	void insertsTheWelcomeThoughtInTheDefaultLanguage() {
		long col = TestDatabase.newCollection("welcome", false).getCollectionId();
		ThoughtDao dao = DaoService.getDao2(ThoughtDao.class);
		// The default locale is global JVM state, so it is saved here and restored in finally even
		// if an assertion fails.
		Locale before = Locale.getDefault();
		try {
			Locale.setDefault(Locale.GERMAN);
			Thought german = dao.getThought(DatabaseVersionOneUnion.getInstance().insertWelcomeThought(col));
			assertEquals("Willkommen", german.getTitle());
			assertTrue(german.getRawContent().startsWith("Willkommen in der neuen"));
			// French has no welcome text of its own, so the English one is expected.
			Locale.setDefault(Locale.FRENCH);
			Thought other = dao.getThought(DatabaseVersionOneUnion.getInstance().insertWelcomeThought(col));
			assertEquals("Welcome", other.getTitle());
			assertEquals(col, other.getCollectionId());
		} finally {
			Locale.setDefault(before);
		}
		// Both inserts landed in this test's collection.
		assertEquals(2, dao.countThoughtsInCollection(col));
	}

	@Test
	void upgradeTwiceFullTextSearchAndReset() throws SQLException {
		TestDatabase.init();
		DatabaseVersionOneUnion db = DatabaseVersionOneUnion.getInstance();
		// A second upgrade must not fail on tables that already exist.
		db.upgrade(); // second run over the existing tables
		long colId = TestDatabase.newCollection("schema", false).getCollectionId();
		long zebra = insertThought(colId, "first", "a zebracorn grazes");
		long quokka = insertThought(colId, "second", "a quokkaline smiles");

		// validate must pass after downgrade, and full-text search must still find both rows.
		db.downgrade();
		db.validate();
		Connection conn = H2Connector.getInstance().getConnection();
		// each hit names its row as "PUBLIC"."THOUGHT" WHERE "THOUGHT_ID"=<id>
		assertEquals(List.of(quokka), search(conn, "quokkaline"));
		assertEquals(List.of(zebra), search(conn, "zebracorn"));
		// A word that appears in no row gives no hits.
		assertTrue(search(conn, "nowhereword").isEmpty());
		try (Statement stmt = conn.createStatement()) {
			// leave full text as before (no index), then drop and recreate the tables
			stmt.execute("CALL FTL_DROP_ALL()");
			// reset drops the tables, so THOUGHT can no longer be queried.
			db.reset();
			assertThrows(SQLException.class, () -> stmt.executeQuery("SELECT COUNT(*) FROM THOUGHT"));
			db.upgrade();
			// After upgrade rebuilds the schema, COLLECTION starts empty.
			try (ResultSet rs = stmt.executeQuery("SELECT COUNT(*) FROM COLLECTION")) {
				assertTrue(rs.next());
				assertEquals(0, rs.getInt(1));
			}
		}
	}

	private static List<Long> search(Connection conn, String word) throws SQLException {
		List<Long> ids = new ArrayList<>();
		// H2's full-text functions read a limit of 0 as no limit, and offset 0 starts at the first
		// hit.
		try (PreparedStatement ps = conn.prepareStatement("SELECT QUERY FROM FTL_SEARCH(?, 0, 0)")) {
			ps.setString(1, word);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					String query = rs.getString(1);
					// The id is the text after the last '=' in the hit's row condition.
					ids.add(Long.valueOf(query.substring(query.lastIndexOf('=') + 1)));
				}
			}
		}
		return ids;
	}

	private static long insertThought(long colId, String title, String rawContent) throws SQLException {
		Connection conn = H2Connector.getInstance().getConnection();
		// RETURN_GENERATED_KEYS lets the test read back the new thought_id.
		try (PreparedStatement ps = conn.prepareStatement("INSERT INTO THOUGHT (thought_title, thought_raw_content,"
				+ " thought_created_date, thought_modified_date, thought_view_date, thought_view_counter,"
				+ " thought_modify_counter, thought_state, thought_sort_index, thought_type, thought_collection_id)"
				+ " VALUES (?, ?, NOW(), NOW(), NOW(), 0, 0, 0, 0, 0, ?)", Statement.RETURN_GENERATED_KEYS)) {
			ps.setString(1, title);
			ps.setString(2, rawContent);
			ps.setLong(3, colId);
			ps.executeUpdate();
			try (ResultSet keys = ps.getGeneratedKeys()) {
				assertTrue(keys.next());
				return keys.getLong(1);
			}
		}
	}
}
