/*
 * Lazily builds one shared iBATIS DaoManager and hands out DAO implementations from it. On the
 * first call, getDaoManager reads the driver, URL and password from H2Connector, adds a fixed user
 * name, and builds the manager from config/dao.xml loaded as a class-path resource. getDao2 asks
 * that manager for the implementation of a DAO interface in the "sqlmap" context. Both methods are
 * static, and the build happens under the class lock.
 */
package com.lormebex.data.dao;

import com.ibatis.common.resources.Resources;
import com.ibatis.dao.client.DaoManager;
import com.ibatis.dao.client.DaoManagerBuilder;
import com.lormebex.data.ThoughtDataException;
import com.lormebex.data.database.H2Connector;

import lombok.SneakyThrows;

import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

public final class DaoService {

	// Fields
	
	private static final String SQL_MAP_CONTEXT_ID = "sqlmap";
	/**
	 * Keys handed to DaoManagerBuilder as properties; they must match the names config/SqlMapConfig.xml
	 * refers to.
	 */
	private static final String PASSWORD_KEY = "pword";
	private static final String USER_KEY = "user";
	private static final String URL_KEY = "url";
	private static final String DRIVER_KEY = "driver";
	
	/**
	 * Stays null until a build succeeds; if building throws, it stays null and the next call tries
	 * again.
	 */
	private static DaoManager daoManager;
	
	// Internal
	
	private DaoService() {}

	// Manager
	
	@SneakyThrows
	public static synchronized DaoManager getDaoManager() {
		// The check runs inside the synchronized method, so concurrent first callers cannot build
		// two managers.
		if (daoManager == null) {
			try {
				
				// Define database connection parameters
				H2Connector h2Database = H2Connector.getInstance();
				Properties props = new Properties();
				props.setProperty(DRIVER_KEY, h2Database.getDriver());
				props.setProperty(URL_KEY, h2Database.getUrl());
				// The user name is a constant here, while the driver, URL and password come from
				// H2Connector.
				props.setProperty(USER_KEY, "ST-Library-User");
				props.setProperty(PASSWORD_KEY, h2Database.getPassword());
				
				final String resource = "config/dao.xml";
			    final Reader reader = Resources.getResourceAsReader (resource);
			    try {
			        daoManager = DaoManagerBuilder.buildDaoManager(reader, props);
			    } finally {
			        // The finally block closes the reader even when buildDaoManager throws.
			        reader.close();
			    }
			    
			} catch (IOException e) {
				// Only IOException is wrapped; ThoughtDataException is unchecked.
				throw new ThoughtDataException("Unable to build DAO manager", e);
			}
		}
		
		return daoManager;
	}
	
	@SuppressWarnings("unchecked")
	public static <T> T getDao2(Class<T> claz) {
		// The cast is unchecked, so a class with no DAO registered under "sqlmap" fails only at
		// run time.
		return (T) getDaoManager().getDao(claz, SQL_MAP_CONTEXT_ID);
	}
}
