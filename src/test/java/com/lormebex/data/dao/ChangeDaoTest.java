/*
 * Runs one change-queue scenario over two sync collections. Three changes are saved, read back
 * field by field and selected by collection, type, thought and device, then updated and deleted.
 * The change count read at the start is the baseline, so rows left by other tests in the shared
 * database don't affect the final check.
 */
package com.lormebex.data.dao;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lormebex.data.TestDatabase;
import com.lormebex.data.model.sync.Change;
import com.lormebex.data.model.sync.SyncChangeType;

import org.junit.jupiter.api.Test;

import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.List;
import java.util.stream.Collectors;

class ChangeDaoTest {

	private static final Timestamp DATE = Timestamp.valueOf("2024-03-04 05:06:07");

	@Test
	void queuesSelectsUpdatesAndDeletesChanges() {
		long colA = TestDatabase.newCollection("changesA", true).getCollectionId();
		long colB = TestDatabase.newCollection("changesB", true).getCollectionId();
		// Thought ids come from the collection id so each collection has its own; collection 3,
		// for example, gives 3000. No thought row is saved for them.
		long thoughtA = colA * 1000;
		long thoughtB = colB * 1000;
		ChangeDao dao = DaoService.getDao2(ChangeDao.class);
		long count = dao.countChanges();

		// The bytes 0, -1, 127 and -128 plus two braces check that the binary value round-trips
		// unchanged.
		byte[] value = { 0, -1, 127, -128, '{', '}' };
		long first = dao.saveChange(change(SyncChangeType.NEW_THOUGHT, colA, thoughtA, "dev-1", value));
		long second = dao.saveChange(change(SyncChangeType.MODIFIED_TITLE, colA, thoughtA, "dev-2", value));
		long third = dao.saveChange(change(SyncChangeType.MODIFIED_TITLE, colB, thoughtB, "dev-1", value));
		assertEquals(count + 3, dao.countChanges());

		Change stored = dao.getChange(first);
		assertArrayEquals(value, stored.getChangeValue());
		assertEquals(SyncChangeType.NEW_THOUGHT.getValue(), stored.getChangeType());
		assertEquals(DATE, stored.getChangeDate());
		assertEquals("dev-1", stored.getFtDeviceId());
		assertEquals(thoughtA, stored.getThoughtId());
		assertEquals(colA, stored.getCollectionId());
		assertEquals(List.of(first, second), ids(dao.listPendingChanges(colA)));
		// Only second qualifies: first has another type and third belongs to collection B.
		assertEquals(List.of(second), ids(dao.listChangesOfType(SyncChangeType.MODIFIED_TITLE, colA)));
		assertEquals(List.of(third), ids(dao.listChangesOfTypeFrom(SyncChangeType.MODIFIED_TITLE, thoughtB)));
		assertEquals(List.of(first, second), ids(dao.listChangesAfter(thoughtA)));
		// first is the only collection-A change from dev-1; second came from dev-2.
		assertEquals(List.of(first), ids(dao.listChangesForEntity(colA, "dev-1")));
		// containsAll rather than equality, because the table also holds other tests' rows.
		assertTrue(ids(dao.listAllChanges()).containsAll(List.of(first, second, third)));

		Change updated = change(SyncChangeType.DELETED, colA, thoughtA, "dev-2",
				"{\"a\":1}".getBytes(StandardCharsets.UTF_8));
		// Reusing second's id makes updateChange overwrite its type and value in place.
		updated.setChangeId(second);
		dao.updateChange(updated);
		assertArrayEquals(updated.getChangeValue(), dao.getChange(second).getChangeValue());
		assertEquals(List.of(second), ids(dao.listChangesOfType(SyncChangeType.DELETED, colA)));

		// Removes first, the dev-1 change of collection A, leaving second pending.
		dao.deleteChangesForEntity(colA, "dev-1");
		assertEquals(List.of(second), ids(dao.listPendingChanges(colA)));
		dao.deleteChange(second);
		assertNull(dao.getChange(second));
		dao.deleteChangesBefore(colB);
		assertTrue(dao.listPendingChanges(colB).isEmpty());
		assertEquals(count, dao.countChanges());
	}

	private static Change change(SyncChangeType type, long colId, long thoughtId, String device, byte[] value) {
		Change change = new Change();
		change.setChangeType(type.getValue());
		change.setChangeValue(value);
		change.setChangeDate(DATE);
		change.setFtDeviceId(device);
		change.setThoughtId(thoughtId);
		change.setCollectionId(colId);
		return change;
	}

	private static List<Long> ids(List<Change> changes) {
		return changes.stream().map(Change::getChangeId).collect(Collectors.toList());
	}
}
