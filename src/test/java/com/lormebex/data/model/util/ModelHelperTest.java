/*
 * Checks, against the shared test database, that markViewed raises a thought's view counter and
 * stores its view date, and that findOccurrence reports which kinds of thought a collection holds.
 * A thought and an archived task are saved in a fresh collection so the result is not disturbed by
 * other tests; a second, empty collection must report no kind at all.
 */
package com.lormebex.data.model.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lormebex.data.TestDatabase;
import com.lormebex.data.dao.DaoService;
import com.lormebex.data.dao.ThoughtDao;
import com.lormebex.data.model.Thought;
import com.lormebex.data.model.ThoughtType;

import org.junit.jupiter.api.Test;

class ModelHelperTest {

	static {
		// The static block runs before any instance field, so the database is ready when the DAO
		// field below is looked up.
		TestDatabase.init();
	}

	private final ThoughtDao dao = DaoService.getDao2(ThoughtDao.class);

	@Test
	void marksViewsAndFindsWhichKindsOccur() {
		long col = TestDatabase.newCollection("occurrence", false).getCollectionId();
		Thought plain = ModelHelper.createThought("plain", ThoughtType.THOUGHT, col);
		Thought task = ModelHelper.createThought("task", ThoughtType.TASK, col);
		dao.saveThought(plain);
		dao.saveThought(task);
		// Archiving the task is what makes getTrash true below, while the task is still counted
		// under getTask.
		dao.archiveThought(task.getId());

		ModelHelper.markViewed(plain);
		// Two calls must give a counter of 2, and the view date set on the in-memory thought must
		// equal the stored one, so markViewed changes the object it is given and persists it.
		ModelHelper.markViewed(plain);
		Thought viewed = dao.getThought(plain.getId());
		assertEquals(2, viewed.getViewCounter());
		assertEquals(plain.getViewDate(), viewed.getViewDate());

		ThoughtOccurrence occurrence = ModelHelper.findOccurrence(col);
		assertTrue(occurrence.getThought());
		assertTrue(occurrence.getTask());
		assertTrue(occurrence.getTrash());
		assertFalse(occurrence.getProject() || occurrence.getEvent() || occurrence.getContact());
		ThoughtOccurrence none = ModelHelper.findOccurrence(TestDatabase.newCollection("no occurrence", false).getCollectionId());
		assertFalse(none.getThought() || none.getTask() || none.getTrash());
	}
}
