/*
 * Filter values for change queries by collection, device, change type and thought.
 */
package com.lormebex.data.model.sync;

import lombok.Getter;
import lombok.Setter;

/**
 * Parameter holder for change queries.
 */
@Getter
@Setter
public class ChangeInfoBean {

	private long collectionId;

	private String deviceId;

	private int changeTypeValue;

	private long thoughtId;
}
