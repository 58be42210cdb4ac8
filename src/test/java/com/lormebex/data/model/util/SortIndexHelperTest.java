/*
 * Builds a parent with children linked through ThoughtChild rows, plus top-level thoughts, in a
 * fresh collection and drives SortIndexHelper's operations, reading stored indexes back through
 * order after each step. Traced together, the boolean of insertAtIndex and the shift methods
 * places the moved thought just before the thought holding the target index when true and just
 * after it when false: shiftUpSortIndexes(d, 2, true) on A1 B2 C3 D4 lands D at 2, while
 * shiftUpSortIndexes(c, 2, false) lands C at 3, after D. Removing a thought sets its index to 0
 * and closes the gap.
 */
package com.lormebex.data.model.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lormebex.data.TestDatabase;
import com.lormebex.data.dao.DaoService;
import com.lormebex.data.dao.ThoughtChildDao;
import com.lormebex.data.dao.ThoughtDao;
import com.lormebex.data.model.Thought;
import com.lormebex.data.model.ThoughtChild;

import java.util.Arrays;
import java.util.Comparator;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class SortIndexHelperTest {

	static {
		TestDatabase.init();
	}

	private final ThoughtDao dao = DaoService.getDao2(ThoughtDao.class);

	@Test
	void sortsInsertsRemovesAndRenumbersSiblings() {
		long col = TestDatabase.newCollection("sorting", false).getCollectionId();
		Thought parent = save("P", col, 0);
		Thought a = child("A", parent);
		Thought b = child("B", parent);
		Thought c = child("C", parent);
		Thought top = save("T", col, 3);
		Thought top2 = save("U", col, 5);

		SortIndexHelper.sortSiblingsFirst(a.getId(), dao);
		SortIndexHelper.sortSiblingsFirst(b.getId(), dao);
		assertEquals(3, SortIndexHelper.getSortedThoughts(c.getId()).size());
		// After both calls the stored order is C, B, A, numbered from 1.
		assertEquals("C1 B2 A3", order(a, b, c));

		Thought d = child("D", parent);
		Thought e = child("E", parent);
		SortIndexHelper.insertAtIndex(d.getId(), 2, true);
		assertEquals("C1 D2 B3 A4", order(a, b, c, d));
		// With false, E goes after D at 2, so it takes 3 and B and A move up to 4 and 5.
		SortIndexHelper.insertAtIndex(e.getId(), 2, false);
		assertEquals("C1 D2 E3 B4 A5", order(a, b, c, d, e));

		SortIndexHelper.removeFromSortOrder(e.getId());
		// E drops to 0 and the remaining four close up to 1–4.
		assertEquals("E0 C1 D2 B3 A4", order(a, b, c, d, e));
		// A second removal must change nothing.
		SortIndexHelper.removeFromSortOrder(e.getId());
		assertEquals("E0 C1 D2 B3 A4", order(a, b, c, d, e));
		Thought f = child("F", parent);
		// After A at 4, so F takes 5; E stays at 0 and is left out of the check.
		SortIndexHelper.insertAtIndex(f.getId(), 4, false);
		assertEquals("C1 D2 B3 A4 F5", order(a, b, c, d, f));

		// P, T and U are the top-level thoughts of this collection; afterwards T and U hold 1 and
		// 2, P keeps 0, and the returned list has two entries.
		assertEquals(2, SortIndexHelper.renumberSiblings(dao.getThought(top.getId()), 10).size());
		assertEquals("P0 T1 U2", order(parent, top, top2));
	}

	@Test
	void shiftsSortIndexesAboveAndBelowTheTarget() {
		long col = TestDatabase.newCollection("shifting", false).getCollectionId();
		Thought parent = save("P", col, 0);
		Thought a = child("A", parent, 1);
		Thought b = child("B", parent, 2);
		Thought c = child("C", parent, 3);
		Thought d = child("D", parent, 4);

		SortIndexHelper.shiftUpSortIndexes(d.getId(), 2, true);
		assertEquals("A1 D2 B3 C4", order(a, b, c, d));
		SortIndexHelper.shiftUpSortIndexes(c.getId(), 2, false);
		assertEquals("A1 D2 C3 B4", order(a, b, c, d));
		SortIndexHelper.shiftDownSortIndexes(a.getId(), 3, false);
		assertEquals("D1 C2 A3 B4", order(a, b, c, d));
		// D moves down from 1 to just before B at 4; C and A slide up to 1 and 2, so D ends at 3.
		SortIndexHelper.shiftDownSortIndexes(d.getId(), 4, true);
		assertEquals("C1 A2 D3 B4", order(a, b, c, d));
	}

	/**
	 * The index is set before saving, so each thought starts with exactly the given value.
	 */
	private Thought save(String title, long col, long sortIndex) {
		Thought thought = new Thought(title, col);
		thought.setSortIndex(sortIndex);
		dao.saveThought(thought);
		return thought;
	}

	private Thought child(String title, Thought parent) {
		return child(title, parent, 0);
	}

	/**
	 * The ThoughtChild row is what makes the thought a sibling of the parent's other children for
	 * the helper.
	 */
	private Thought child(String title, Thought parent, long sortIndex) {
		Thought thought = save(title, parent.getCollectionId(), sortIndex);
		ThoughtChild link = new ThoughtChild();
		link.setChildId(thought.getId());
		link.setParentId(parent.getId());
		DaoService.getDao2(ThoughtChildDao.class).saveThoughtChild(link);
		return thought;
	}

	/** Titles with their stored sort index, lowest index first. */
	private String order(Thought... thoughts) {
		// Each thought is reloaded so the string shows stored indexes, not the stale values on the
		// in-memory objects.
		return Arrays.stream(thoughts).map(t -> dao.getThought(t.getId()))
				.sorted(Comparator.comparingLong(Thought::getSortIndex))
				.map(t -> t.getTitle() + t.getSortIndex()).collect(Collectors.joining(" "));
	}
}
