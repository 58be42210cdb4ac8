package com.lormebex.data.model.sync;

import java.sql.Timestamp;

import lombok.Getter;
import lombok.Setter;

/**
 * Id of an incoming change that was applied to a collection (SYNC_CHANGE_SUCCESS).
 */
@Getter
@Setter
public class ChangeSuccess {

	private long internalId;

	private String successChangeId;

	private Timestamp successChangeDate;

	private long collectionId;
}
