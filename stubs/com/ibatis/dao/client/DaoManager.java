/*
 * Stand-in for the iBATIS DAO framework (com.ibatis.dao, not served by any registry): written from
 * its callers in this project. Holds, per context of the DAO configuration, its SqlMapClient and
 * one instance of each configured DAO implementation.
 */
package com.ibatis.dao.client;

import com.ibatis.sqlmap.client.SqlMapClient;

import java.util.HashMap;
import java.util.Map;

public class DaoManager {

	private final Map<String, Map<Class<?>, Dao>> daosByContext = new HashMap<String, Map<Class<?>, Dao>>();
	private final Map<String, SqlMapClient> clientsByContext = new HashMap<String, SqlMapClient>();

	DaoManager() {
	}

	void addContext(String contextId, SqlMapClient client) {
		clientsByContext.put(contextId, client);
		daosByContext.put(contextId, new HashMap<Class<?>, Dao>());
	}

	void addDao(String contextId, Class<?> daoInterface, Dao implementation) {
		daosByContext.get(contextId).put(daoInterface, implementation);
	}

	/**
	 * Returns the DAO configured for the interface in the given context.
	 */
	public Dao getDao(Class<?> daoInterface, String contextId) {
		Map<Class<?>, Dao> daos = daosByContext.get(contextId);
		Dao dao = daos == null ? null : daos.get(daoInterface);
		if (dao == null) {
			throw new DaoException("No DAO for " + daoInterface.getName() + " in context " + contextId);
		}
		return dao;
	}

	/**
	 * The SqlMapClient of the context that holds this DAO instance.
	 */
	public SqlMapClient getSqlMapClient(Dao dao) {
		for (Map.Entry<String, Map<Class<?>, Dao>> context : daosByContext.entrySet()) {
			if (context.getValue().containsValue(dao)) {
				return clientsByContext.get(context.getKey());
			}
		}
		throw new DaoException("DAO " + dao.getClass().getName() + " is not configured in any context");
	}
}
