/*
 * Stores and reads sync devices, and the links that put a device in a collection, by running named
 * iBATIS SQL map statements under the "FtDevice." and "FtDeviceReference." prefixes. Each
 * statement call is wrapped so that an iBATIS DaoException reaches callers as a
 * ThoughtDataException. Device rows and link rows are kept apart. listFtDevicesFor reads a
 * collection's link rows and then loads each device through getFtDevice. linkFtDevice reuses that
 * list so it does not add a second link for a device already in the collection.
 */
package com.lormebex.data.dao.impl;

import com.ibatis.dao.client.DaoException;
import com.ibatis.dao.client.DaoManager;
import com.ibatis.dao.client.template.SqlMapDaoTemplate;
import com.lormebex.data.ThoughtDataException;
import com.lormebex.data.dao.FtDeviceDao;
import com.lormebex.data.model.sync.FtDevice;
import com.lormebex.data.model.sync.FtDeviceReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FtDeviceDaoImpl extends SqlMapDaoTemplate implements FtDeviceDao, NameSpaceConstants {

	public FtDeviceDaoImpl(DaoManager daoManager) {
		super(daoManager);
	}

	@Override
	public FtDevice getFtDeviceByName(String deviceName) {
		try {
			// The device name is the only parameter of the "selectDeviceById" statement, and
			// queryForObject gives null when no row matches.
			return (FtDevice) queryForObject(ftDeviceNamespace + "selectDeviceById", deviceName);
		} catch (DaoException daoEx) {
			throw new ThoughtDataException(daoEx);
		}
	}

	@Override
	public FtDevice getFtDevice(long internalDevId) {
		try {
			return (FtDevice) queryForObject(ftDeviceNamespace + "selectDeviceByInternalId", internalDevId);
		} catch (DaoException daoEx) {
			throw new ThoughtDataException(daoEx);
		}
	}

	@Override
	public List<FtDevice> listFtDevices() {
		try {
			return queryForList(ftDeviceNamespace + "selectAllDevices");
		} catch (DaoException daoEx) {
			throw new ThoughtDataException(daoEx);
		}
	}

	@Override
	public void deleteFtDevice(long internalDevId) {
		try {
			delete(ftDeviceNamespace + "deleteDeviceById", internalDevId);
		} catch (DaoException daoEx) {
			throw new ThoughtDataException(daoEx);
		}
	}

	@Override
	public void deleteAllFtDevices() {
		try {
			delete(ftDeviceNamespace + "deleteAll");
		} catch (DaoException daoEx) {
			throw new ThoughtDataException(daoEx);
		}
	}

	@Override
	public long saveFtDevice(FtDevice device) {
		try {
			// Returns whatever the insert statement yields, cast to Long and unboxed to long, so
			// the statement must yield a key and not null.
			return (Long) insert(ftDeviceNamespace + "insertDevice", device);
		} catch (DaoException daoEx) {
			throw new ThoughtDataException(daoEx);
		}
	}

	@Override
	public void updateFtDevice(FtDevice device) {
		try {

			update(ftDeviceNamespace + "updateDevice", device);
		} catch (DaoException daoEx) {
			throw new ThoughtDataException(daoEx);
		}

	}

	@Override
	public long countFtDevices() {
		try {
			return (Long) queryForObject(ftDeviceNamespace + "countDevices");
		} catch (DaoException daoEx) {
			throw new ThoughtDataException(daoEx);
		}
	}

	@Override
	public void linkFtDevice(long internalDevId, long deviceCollectionId) {
		try {

			// This costs one link query plus one device query per linked device, because
			// listFtDevicesFor loads every device of the collection.
			List<FtDevice> allFtDevices = listFtDevicesFor(deviceCollectionId);

			// don't add dev to the collection if already there.
			for (FtDevice ftDevice : allFtDevices) {
				// Only devices that still load are compared here, because listFtDevicesFor drops
				// any link whose device lookup returns null.
				if (ftDevice.getInternalId() == internalDevId) {
					return;
				}
			}

			FtDeviceReference fdr = new FtDeviceReference();
			fdr.setCollectionId(deviceCollectionId);
			fdr.setDeviceId(internalDevId);

			insert(ftDeviceReferenceNamespace + "insertFtDeviceReference", fdr);
		} catch (DaoException daoEx) {
			throw new ThoughtDataException(daoEx);
		}
	}

	@Override
	public void unlinkFtDevice(long internalDevId, long deviceCollectionId) {
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			// The delete statement reads both ids from this map by the keys "internalDevId" and
			// "deviceCollectionId".
			params.put("internalDevId", internalDevId);
			params.put("deviceCollectionId", deviceCollectionId);
			delete(ftDeviceReferenceNamespace + "deleteFtDeviceReferenceById", params);
		} catch (DaoException daoEx) {
			throw new ThoughtDataException(daoEx);
		}
	}

	@Override
	public List<FtDevice> listFtDevicesFor(long deviceCollectionId) {
		try {

			List<FtDevice> ftDevices = new ArrayList<FtDevice>();
			List<FtDeviceReference> ftDeviceRefs = queryForList(
					ftDeviceReferenceNamespace + "selectAllFtDeviceReferenceOfCollection", deviceCollectionId);

			for (FtDeviceReference ftDr : ftDeviceRefs) {
				// Example: links to devices 4 and 9, where device 9 no longer loads, give a
				// one-element list holding device 4.
				FtDevice device = getFtDevice(ftDr.getDeviceId());
				if (device != null) {
					ftDevices.add(device);
				}
			}

			return ftDevices;
		} catch (DaoException daoEx) {
			throw new ThoughtDataException(daoEx);
		}
	}
}
