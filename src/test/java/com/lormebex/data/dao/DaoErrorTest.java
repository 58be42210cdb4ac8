/*
 * Checks that SQL failures reach callers as ThoughtDataException, wrapping the iBATIS
 * DaoException, which in turn wraps the SQLException.
 */
package com.lormebex.data.dao;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibatis.dao.client.DaoException;
import com.lormebex.data.TestDatabase;
import com.lormebex.data.ThoughtDataException;

import org.junit.jupiter.api.Test;

import java.sql.SQLException;

class DaoErrorTest {

	/**
	 * A negative id, used for both the collection and the device below and expected to match no
	 * row.
	 */
	private static final long MISSING_COLLECTION = -424242L;

	@Test
	void failingSqlSurfacesAsThoughtDataException() {
		TestDatabase.init();
		// foreign keys to a collection that does not exist
		ThoughtDataException e = assertThrows(ThoughtDataException.class,
				() -> DaoService.getDao2(SettingDao.class).saveSetting("test.error", "v", MISSING_COLLECTION));
		assertInstanceOf(DaoException.class, e.getCause());
		assertInstanceOf(SQLException.class, e.getCause().getCause());
		FtDeviceDao devices = DaoService.getDao2(FtDeviceDao.class);
		// Linking ids that match no device or collection must fail the same way.
		assertThrows(ThoughtDataException.class, () -> devices.linkFtDevice(MISSING_COLLECTION, MISSING_COLLECTION));
	}
}
