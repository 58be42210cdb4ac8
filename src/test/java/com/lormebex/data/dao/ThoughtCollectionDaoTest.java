/*
 * Runs ThoughtCollectionDao through one scenario: the default collection, two new collections, a
 * rename and a delete. Counts are taken against a baseline because other tests share the same
 * database and add their own collections.
 */
package com.lormebex.data.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lormebex.data.TestDatabase;
import com.lormebex.data.model.ThoughtCollection;

import org.junit.jupiter.api.Test;

import java.sql.Timestamp;
import java.util.List;
import java.util.stream.Collectors;

class ThoughtCollectionDaoTest {

	@Test
	void storesFindsUpdatesAndDeletesCollections() {
		TestDatabase.init();
		ThoughtCollectionDao dao = DaoService.getDao2(ThoughtCollectionDao.class);

		// the default collection is stored once under id -1 and found again
		dao.deleteThoughtCollection(-1);
		// The baseline is read after the default row is removed. The first lookup below must then
		// create it, and the second must find the same row, so the count grows by exactly one.
		int count = dao.countThoughtCollections();
		assertEquals(-1, dao.getDefaultThoughtCollection().getCollectionId());
		assertEquals(-1, dao.getDefaultThoughtCollection().getCollectionId());
		assertEquals(count + 1, dao.countThoughtCollections());

		ThoughtCollection a = TestDatabase.newCollection("colA", false);
		ThoughtCollection b = TestDatabase.newCollection("colB", true);
		assertTrue(a.getCollectionId() > 0);
		assertNotEquals(a.getCollectionId(), b.getCollectionId());
		// Baseline plus the default collection plus colA and colB.
		assertEquals(count + 3, dao.countThoughtCollections());
		assertEquals(a, dao.getThoughtCollection(a.getCollectionId()));
		assertEquals(b, dao.getThoughtCollectionByName(b.getExternalColId()));
		List<Long> ids = dao.listThoughtCollections().stream().map(ThoughtCollection::getCollectionId)
				.collect(Collectors.toList());
		// The supplier prints the found ids only when the check fails.
		assertTrue(ids.containsAll(List.of(-1L, a.getCollectionId(), b.getCollectionId())), ids::toString);

		b.setColName("renamed");
		b.setLocked(true);
		b.setInSync(false);
		b.setLastSyncDate(Timestamp.valueOf("2024-05-06 07:08:09"));
		// Every changed field must round-trip, since the check compares the whole object.
		dao.updateThoughtCollection(b);
		assertEquals(b, dao.getThoughtCollection(b.getCollectionId()));

		dao.deleteThoughtCollection(a.getCollectionId());
		assertNull(dao.getThoughtCollection(a.getCollectionId()));
		// An unknown name gives null rather than an exception.
		assertNull(dao.getThoughtCollectionByName("no-such-collection"));
		assertEquals(count + 2, dao.countThoughtCollections());
	}
}
