package com.lormebex.data.model.sync;

import lombok.Getter;
import lombok.Setter;

/**
 * Link of a device to a collection (SYNC_DEVICE_REF).
 */
@Getter
@Setter
public class FtDeviceReference {

	private long id;

	private long deviceId;

	private long collectionId;
}
