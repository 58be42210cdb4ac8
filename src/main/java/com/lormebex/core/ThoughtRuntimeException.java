package com.lormebex.core;

/**
 * Unchecked exception for failures that leave a helper unusable, for example a missing DAO.
 */
public class ThoughtRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ThoughtRuntimeException(final String message) {
		super(message);
	}
}
