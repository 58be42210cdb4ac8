package com.lormebex.data.model;

import lombok.Getter;
import lombok.Setter;

/**
 * Parent-child association between two thoughts (THOUGHT_CHILDREN).
 */
@Getter
@Setter
public class ThoughtChild {

	private long childId;

	private long parentId;
}
