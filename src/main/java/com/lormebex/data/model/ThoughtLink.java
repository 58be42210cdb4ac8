package com.lormebex.data.model;

import lombok.Getter;
import lombok.Setter;

/**
 * Directional link from a start thought to an end thought (THOUGHT_LINK).
 */
@Getter
@Setter
public class ThoughtLink {

	private long fromId;

	private long toId;
}
