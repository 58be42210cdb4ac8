/*
 * Checks settings without a collection: saving an existing key overwrites it, a missing key yields
 * the supplied default, and deleting one key leaves the others.
 */
package com.lormebex.data.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.lormebex.data.TestDatabase;

import org.junit.jupiter.api.Test;

class CommonSettingDaoTest {

	@Test
	void savesOverwritesDefaultsAndDeletesCommonSettings() {
		TestDatabase.init();
		CommonSettingDao dao = DaoService.getDao2(CommonSettingDao.class);

		// Keys carry a test prefix because these settings have no collection to keep tests apart.
		dao.saveCommonSetting("test.common.a", "1");
		dao.saveCommonSetting("test.common.b", "2");
		dao.saveCommonSetting("test.common.a", "3");
		assertEquals("3", dao.getCommonSetting("test.common.a"));
		assertEquals("2", dao.getCommonSettingOrDefault("test.common.b", "x"));
		assertEquals("x", dao.getCommonSettingOrDefault("test.common.none", "x"));

		dao.deleteCommonSetting("test.common.a");
		assertNull(dao.getCommonSetting("test.common.a"));
		assertEquals("2", dao.getCommonSetting("test.common.b"));
	}
}
