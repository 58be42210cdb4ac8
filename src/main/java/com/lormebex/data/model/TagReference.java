package com.lormebex.data.model;

import lombok.Getter;
import lombok.Setter;

/**
 * Reference from a thought to a tag (TAG_THOUGHT_REF).
 */
@Getter
@Setter
public class TagReference {

	private long id;

	private long tagId;

	private long thoughtId;
}
