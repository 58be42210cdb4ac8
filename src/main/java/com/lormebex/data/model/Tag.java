package com.lormebex.data.model;

import lombok.Getter;
import lombok.Setter;

/**
 * Tag of a collection (TAG).
 */
@Getter
@Setter
public class Tag {

	private long tagId;

	private String tagName;

	private long collectionId;
}
