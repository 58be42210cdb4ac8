package com.lormebex.data;

/**
 * Unchecked exception raised by the data layer, for example when the DAO manager cannot be built.
 */
public class ThoughtDataException extends RuntimeException {

	public ThoughtDataException() {
		super();
	}
	
	public ThoughtDataException(final String message, final Throwable cause) {
		super(message, cause);
	}
	
	public ThoughtDataException(final String message) {
		super(message);
	}
	
	public ThoughtDataException(final Throwable cause) {
		super(cause);
	}
}
