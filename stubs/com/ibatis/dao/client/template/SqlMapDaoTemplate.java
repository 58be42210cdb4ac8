/*
 * Stand-in for the iBATIS DAO framework (com.ibatis.dao, not served by any registry): written from
 * its callers in this project. Base class of the SQL map DAOs: each call is handed on to the
 * SqlMapClient of the DAO's context, and SQLException becomes DaoException.
 */
package com.ibatis.dao.client.template;

import com.ibatis.dao.client.Dao;
import com.ibatis.dao.client.DaoException;
import com.ibatis.dao.client.DaoManager;
import com.ibatis.sqlmap.client.SqlMapClient;

import java.sql.SQLException;
import java.util.List;

public abstract class SqlMapDaoTemplate implements Dao {

	private final DaoManager daoManager;

	public SqlMapDaoTemplate(DaoManager daoManager) {
		this.daoManager = daoManager;
	}

	/**
	 * Every call goes straight to the context's SqlMapClient, while the iBATIS template runs it on
	 * the SqlMapExecutor of the DAO manager's current transaction.
	 */
	private SqlMapClient client() {
		return daoManager.getSqlMapClient(this);
	}

	public Object queryForObject(String statementName) {
		return queryForObject(statementName, null);
	}

	public Object queryForObject(String statementName, Object parameterObject) {
		try {
			return client().queryForObject(statementName, parameterObject);
		} catch (SQLException e) {
			throw new DaoException("Failed to execute queryForObject - id [" + statementName + "]", e);
		}
	}

	@SuppressWarnings("rawtypes")
	public List queryForList(String statementName) {
		return queryForList(statementName, null);
	}

	@SuppressWarnings("rawtypes")
	public List queryForList(String statementName, Object parameterObject) {
		try {
			return client().queryForList(statementName, parameterObject);
		} catch (SQLException e) {
			throw new DaoException("Failed to execute queryForList - id [" + statementName + "]", e);
		}
	}

	public Object insert(String statementName, Object parameterObject) {
		try {
			return client().insert(statementName, parameterObject);
		} catch (SQLException e) {
			throw new DaoException("Failed to insert - id [" + statementName + "]", e);
		}
	}

	public int update(String statementName, Object parameterObject) {
		try {
			return client().update(statementName, parameterObject);
		} catch (SQLException e) {
			throw new DaoException("Failed to update - id [" + statementName + "]", e);
		}
	}

	public int delete(String statementName) {
		return delete(statementName, null);
	}

	public int delete(String statementName, Object parameterObject) {
		try {
			return client().delete(statementName, parameterObject);
		} catch (SQLException e) {
			throw new DaoException("Failed to delete - id [" + statementName + "]", e);
		}
	}
}
