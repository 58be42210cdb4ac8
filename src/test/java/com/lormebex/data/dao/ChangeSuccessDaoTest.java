/*
 * Checks the applied-change records of one collection. Two records are saved, found by id and by
 * remote key, and listed; one is re-keyed by an update and the other deleted. Counts are measured
 * against a starting baseline.
 */
package com.lormebex.data.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lormebex.data.TestDatabase;
import com.lormebex.data.model.sync.ChangeSuccess;

import org.junit.jupiter.api.Test;

import java.sql.Timestamp;
import java.util.List;
import java.util.stream.Collectors;

class ChangeSuccessDaoTest {

	@Test
	void storesFindsByKeyUpdatesAndDeletesSuccesses() {
		long colId = TestDatabase.newCollection("successes", true).getCollectionId();
		ChangeSuccessDao dao = DaoService.getDao2(ChangeSuccessDao.class);
		long count = dao.countChangeSuccesses();
		// Each key embeds the collection id, which differs on every newCollection call, so the
		// keys don't clash with records saved elsewhere in the same database.
		String key1 = "remote-" + colId + "-1";
		String key2 = "remote-" + colId + "-2";

		// New records pass id 0, and the stored id is taken from the save's return value.
		long first = dao.saveChangeSuccess(success(0, key1, colId));
		long second = dao.saveChangeSuccess(success(0, key2, colId));
		assertEquals(count + 2, dao.countChangeSuccesses());
		ChangeSuccess found = dao.getChangeSuccessByKey(key1);
		assertEquals(first, found.getInternalId());
		assertEquals(colId, found.getCollectionId());
		assertEquals(Timestamp.valueOf("2024-02-03 04:05:06"), found.getSuccessChangeDate());
		assertEquals(key2, dao.getChangeSuccess(second).getSuccessChangeId());
		List<Long> ids = dao.listChangeSuccesses().stream().map(ChangeSuccess::getInternalId)
				.collect(Collectors.toList());
		assertTrue(ids.containsAll(List.of(first, second)));

		dao.updateChangeSuccess(success(second, key2 + "b", colId));
		assertEquals(second, dao.getChangeSuccessByKey(key2 + "b").getInternalId());
		// The old key must no longer resolve, so the update changes the key in place rather than
		// adding one.
		assertNull(dao.getChangeSuccessByKey(key2));

		dao.deleteChangeSuccess(first);
		assertNull(dao.getChangeSuccess(first));
		assertEquals(count + 1, dao.countChangeSuccesses());
	}

	private static ChangeSuccess success(long id, String key, long colId) {
		ChangeSuccess success = new ChangeSuccess();
		success.setInternalId(id);
		success.setSuccessChangeId(key);
		success.setSuccessChangeDate(Timestamp.valueOf("2024-02-03 04:05:06"));
		success.setCollectionId(colId);
		return success;
	}
}
