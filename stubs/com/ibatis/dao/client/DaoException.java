/*
 * Stand-in for the iBATIS DAO framework (com.ibatis.dao, not served by any registry): written from
 * its callers in this project. Unchecked exception for every failure of the DAO layer.
 */
package com.ibatis.dao.client;

public class DaoException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public DaoException(String message) {
		super(message);
	}

	public DaoException(String message, Throwable cause) {
		super(message, cause);
	}

	public DaoException(Throwable cause) {
		super(cause);
	}
}
