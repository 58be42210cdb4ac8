/*
 * Checked exception with the four standard Exception constructors, so unlike the unchecked
 * ThoughtDataException it must be caught or declared.
 */
package com.lormebex.data;

public class UpdateDatabaseException extends Exception {

	public UpdateDatabaseException() {
		super();
	}
	
	public UpdateDatabaseException(final String message, final Throwable cause) {
		super(message, cause);
	}
	
	public UpdateDatabaseException(final String message) {
		super(message);
	}
	
	public UpdateDatabaseException(final Throwable cause) {
		super(cause);
	}
}
