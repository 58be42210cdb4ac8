package com.lormebex.data.model;

import lombok.Getter;
import lombok.Setter;

/**
 * Parameter holder for tag searches.
 */
@Getter
@Setter
public class TagInfoBean {

	private long collectionId;

	private String tagName;
}
