package com.lormebex.data.database;

import com.lormebex.data.ThoughtDataException;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Singleton holding the settings of the embedded H2 database and one shared JDBC connection to it.
 * The folder of the database file is read from the system property {@link #DATABASE_DIR_PROPERTY}
 * (default: .lormebex in the user's home) when the instance is first used.
 */
public final class H2Connector {

	/**
	 * System property naming the folder that holds the database file.
	 */
	public static final String DATABASE_DIR_PROPERTY = "com.lormebex.data.dir";

	private static final String DATABASE_NAME = "thoughts";

	private static H2Connector instance;

	private final String url;

	private Connection connection;

	private H2Connector() {
		String dir = System.getProperty(DATABASE_DIR_PROPERTY,
				new File(System.getProperty("user.home"), ".lormebex").getPath());
		url = "jdbc:h2:" + new File(dir, DATABASE_NAME).getAbsolutePath();
	}

	public static synchronized H2Connector getInstance() {
		if (instance == null) {
			instance = new H2Connector();
		}
		return instance;
	}

	public String getDriver() {
		return "org.h2.Driver";
	}

	public String getUrl() {
		return url;
	}

	public String getUser() {
		return "ST-Library-User";
	}

	public String getPassword() {
		return "";
	}

	/**
	 * The shared connection, opened on first use and again after it was closed. The driver is
	 * loaded through this class's own class loader, which in the host is the bundle's.
	 */
	public synchronized Connection getConnection() {
		try {
			if (connection == null || connection.isClosed()) {
				Class.forName(getDriver());
				connection = DriverManager.getConnection(url, getUser(), getPassword());
			}
			return connection;
		} catch (SQLException | ClassNotFoundException e) {
			throw new ThoughtDataException("Can't connect to database " + url, e);
		}
	}
}
