package com.lormebex.data.model.sync;

import java.sql.Timestamp;

import lombok.Getter;
import lombok.Setter;

/**
 * Device that takes part in sync (SYNC_DEVICE).
 */
@Getter
@Setter
public class FtDevice {

	private long internalId;

	private String devId;

	private String devName;

	private Timestamp modifiedDate;

	private String pubKey;

	private boolean targetDevice;
}
