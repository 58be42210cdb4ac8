/*
 * Checks per-collection settings: overwriting a key, the default for a missing key, and that the
 * same key in another collection is stored and deleted independently.
 */
package com.lormebex.data.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.lormebex.data.TestDatabase;

import org.junit.jupiter.api.Test;

class SettingDaoTest {

	@Test
	void savesOverwritesDefaultsAndDeletesSettings() {
		long colId = TestDatabase.newCollection("settings", false).getCollectionId();
		SettingDao dao = DaoService.getDao2(SettingDao.class);

		dao.saveSetting("test.setting.a", "1", colId);
		dao.saveSetting("test.setting.b", "2", colId);
		dao.saveSetting("test.setting.a", "3", colId);
		assertEquals("3", dao.getSetting("test.setting.a", colId));
		assertEquals("2", dao.getSettingWithDefault("test.setting.b", "x", colId));
		assertEquals("x", dao.getSettingWithDefault("test.setting.none", "x", colId));

		long otherId = TestDatabase.newCollection("other settings", false).getCollectionId();
		// Same key in another collection; it must not overwrite colId's value 3.
		dao.saveSetting("test.setting.a", "4", otherId);
		assertEquals("3", dao.getSetting("test.setting.a", colId));

		// Deleting the key in colId leaves the other collection's value 4 in place.
		dao.deleteSetting("test.setting.a", colId);
		assertNull(dao.getSetting("test.setting.a", colId));
		assertEquals("2", dao.getSetting("test.setting.b", colId));
		assertEquals("4", dao.getSetting("test.setting.a", otherId));
	}
}
