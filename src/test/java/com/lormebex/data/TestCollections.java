package com.lormebex.data;

import com.lormebex.data.database.H2Connector;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Stores a bare collection row with plain JDBC, so tests need no collection SQL map.
 */
public final class TestCollections {

	private TestCollections() {}

	/**
	 * Initialises the test database and returns the id of a new, empty collection.
	 */
	public static long newCollectionId(String name) {
		TestDatabase.init();
		Connection conn = H2Connector.getInstance().getConnection();
		try (Statement stmt = conn.createStatement();
				ResultSet rs = stmt.executeQuery("SELECT NEXTVAL('COLLECTION_ID_SEQ')");
				PreparedStatement insert = conn.prepareStatement("INSERT INTO COLLECTION (collection_id, "
						+ "external_col_id, col_name, col_password, col_username, locked, insync) "
						+ "VALUES (?, ?, ?, 'pass', 'user', FALSE, FALSE)")) {
			rs.next();
			long id = rs.getLong(1);
			insert.setLong(1, id);
			insert.setString(2, name + "-" + id);
			insert.setString(3, name);
			insert.executeUpdate();
			return id;
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
