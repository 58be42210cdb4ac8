/*
 * iBATIS DAO contract for FtDevice records, found by device name or internal id. linkFtDevice and
 * unlinkFtDevice tie a device to a collection or untie it, and listFtDevicesFor returns the
 * devices tied to a given collection.
 */
package com.lormebex.data.dao;

import com.ibatis.dao.client.Dao;
import com.lormebex.data.model.sync.FtDevice;

import java.util.List;

public interface FtDeviceDao extends Dao {

	FtDevice getFtDeviceByName(String deviceName);
	FtDevice getFtDevice(long internalId);
	List<FtDevice> listFtDevices();
	void deleteFtDevice(long internalId);
	void deleteAllFtDevices();
	long saveFtDevice(FtDevice device);
	void updateFtDevice(FtDevice device);
	long countFtDevices();
	void linkFtDevice(long internalId, long collectionId);
	void unlinkFtDevice(long internalId, long collectionId);
	List<FtDevice> listFtDevicesFor(long collectionId);
}
