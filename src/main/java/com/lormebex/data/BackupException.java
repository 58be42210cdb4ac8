/*
 * Checked exception offering the four standard constructors (none, message, cause, or message plus
 * cause), so callers must catch or declare it.
 */
package com.lormebex.data;

public class BackupException extends Exception {

	public BackupException() {
		super();
	}
	
	public BackupException(final String message, final Throwable cause) {
		super(message, cause);
	}
	
	public BackupException(final String message) {
		super(message);
	}
	
	public BackupException(final Throwable cause) {
		super(cause);
	}
}
