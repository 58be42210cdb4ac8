package com.lormebex.data.model.sync;

import java.sql.Timestamp;

import lombok.Getter;
import lombok.Setter;

/**
 * Queued local change of a thought or collection (SYNC_CHANGE). changeType holds SyncChangeType.getValue(), changeValue the serialized change.
 */
@Getter
@Setter
public class Change {

	private long changeId;

	private int changeType;

	private byte[] changeValue;

	private Timestamp changeDate;

	private String ftDeviceId;

	private long thoughtId;

	private long collectionId;
}
