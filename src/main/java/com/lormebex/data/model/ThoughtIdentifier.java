/*
 * Wraps one long identifier in a serializable bean with a no-argument constructor, a getter and a
 * setter; the identifier starts at 0.
 */
package com.lormebex.data.model;

import java.io.Serializable;

/**
 * Lightweight entity.
 *
 */
public class ThoughtIdentifier implements Serializable {

	private static final long serialVersionUID = 2504663793117975889L;

	private long identifier;

	public ThoughtIdentifier() {}

	public long getIdentifier() {
		return identifier;
	}

	public void setIdentifier(long identifier) {
		this.identifier = identifier;
	}
}
