/*
 * Runs one device scenario: two devices are saved and read back, and one is renamed by an update.
 * Both are linked to a collection and one is unlinked, and deleting a device must also drop it
 * from the collection's list. Counts are relative to a baseline because the device table is
 * shared.
 */
package com.lormebex.data.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lormebex.data.TestDatabase;
import com.lormebex.data.model.sync.FtDevice;

import org.junit.jupiter.api.Test;

import java.sql.Timestamp;
import java.util.List;
import java.util.stream.Collectors;

class FtDeviceDaoTest {

	@Test
	void savesUpdatesLinksAndDeletesDevices() {
		long colA = TestDatabase.newCollection("devicesA", false).getCollectionId();
		long colB = TestDatabase.newCollection("devicesB", false).getCollectionId();
		FtDeviceDao dao = DaoService.getDao2(FtDeviceDao.class);
		long count = dao.countFtDevices();

		long phone = dao.saveFtDevice(device("test-phone", true));
		long tablet = dao.saveFtDevice(device("test-tablet", false));
		assertEquals(count + 2, dao.countFtDevices());
		FtDevice found = dao.getFtDeviceByName("test-phone");
		assertEquals(phone, found.getInternalId());
		assertEquals("id-test-phone", found.getDevId());
		assertEquals("key-test-phone", found.getPubKey());
		assertEquals(Timestamp.valueOf("2024-01-02 03:04:05"), found.getModifiedDate());
		assertTrue(found.isTargetDevice());
		assertTrue(ids(dao.listFtDevices()).containsAll(List.of(phone, tablet)));

		FtDevice renamed = device("test-tablet-2", true);
		renamed.setInternalId(tablet);
		dao.updateFtDevice(renamed);
		assertEquals("test-tablet-2", dao.getFtDevice(tablet).getDevName());
		// After the rename the old name must no longer resolve.
		assertNull(dao.getFtDeviceByName("test-tablet"));

		dao.linkFtDevice(phone, colA);
		// Linking the phone twice must still list it once, as the expected list below shows.
		dao.linkFtDevice(phone, colA);
		dao.linkFtDevice(tablet, colA);
		assertEquals(List.of(phone, tablet), ids(dao.listFtDevicesFor(colA)));
		assertTrue(dao.listFtDevicesFor(colB).isEmpty());
		dao.unlinkFtDevice(phone, colA);
		assertEquals(List.of(tablet), ids(dao.listFtDevicesFor(colA)));

		dao.deleteFtDevice(tablet);
		assertNull(dao.getFtDevice(tablet));
		assertTrue(dao.listFtDevicesFor(colA).isEmpty());
		// Of the two devices added, only the phone remains.
		assertEquals(count + 1, dao.countFtDevices());
	}

	private static FtDevice device(String name, boolean target) {
		FtDevice device = new FtDevice();
		// The id and key are built from the name: test-phone gives id-test-phone and
		// key-test-phone.
		device.setDevId("id-" + name);
		device.setDevName(name);
		device.setPubKey("key-" + name);
		device.setModifiedDate(Timestamp.valueOf("2024-01-02 03:04:05"));
		device.setTargetDevice(target);
		return device;
	}

	private static List<Long> ids(List<FtDevice> devices) {
		return devices.stream().map(FtDevice::getInternalId).collect(Collectors.toList());
	}
}
