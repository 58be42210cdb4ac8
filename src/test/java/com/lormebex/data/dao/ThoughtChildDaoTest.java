/*
 * Checks ThoughtChildDao over a small tree built in one collection: a has children b and c, and b
 * has child d. Each link is a ThoughtChild row holding a child id and a parent id. The rows are
 * saved through the DAO and read back as flags, counts, single rows and ordered thought lists. The
 * tree is then changed by moving c under b and removing d's link.
 */
package com.lormebex.data.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lormebex.data.TestDatabase;
import com.lormebex.data.model.Thought;
import com.lormebex.data.model.ThoughtChild;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class ThoughtChildDaoTest {

	static {
		// Prepares the shared test database when the class loads, before the DAO fields below are
		// fetched.
		TestDatabase.init();
	}

	private final ThoughtDao thoughtDao = DaoService.getDao2(ThoughtDao.class);
	private final ThoughtChildDao dao = DaoService.getDao2(ThoughtChildDao.class);

	@Test
	void linksParentAndChildThoughts() {
		long col = TestDatabase.newCollection("children", false).getCollectionId();
		long a = thoughtDao.saveThought(new Thought("a", col));
		long b = thoughtDao.saveThought(new Thought("b", col));
		long c = thoughtDao.saveThought(new Thought("c", col));
		long d = thoughtDao.saveThought(new Thought("d", col));
		assertNotNull(dao.saveThoughtChild(link(b, a)));
		dao.saveThoughtChild(link(c, a));
		dao.saveThoughtChild(link(d, b));

		assertTrue(dao.hasChildren(a));
		assertTrue(dao.hasChildren(b));
		assertFalse(dao.hasChildren(d));
		assertTrue(dao.hasParent(d));
		assertFalse(dao.hasParent(a));
		assertEquals(1, dao.countParentThoughts(b));
		// Counts the whole subtree: b and c directly, plus d under b, gives 3.
		assertEquals(3, dao.countChildThoughts(a));
		assertEquals(a, dao.getThoughtChild(b).getParentId());
		assertNull(dao.getThoughtChild(a));
		assertEquals(b, dao.getParentThought(d).getId());
		assertNull(dao.getParentThought(a));
		assertEquals(List.of(b, c), ids(dao.listChildThoughts(a)));
		// Walks up from d with the nearest parent first: b, then a.
		assertEquals(List.of(b, a), ids(dao.listParentThoughts(d)));
		assertTrue(dao.listParentThoughts(a).isEmpty());
		assertEquals(2, dao.listThoughtChildLinks(a).size());

		// The row is matched by its child id, so this moves c from a to b.
		dao.updateThoughtChild(link(c, b));
		assertEquals(List.of(c, d), ids(dao.listChildThoughts(b)));
		// Takes a child id and removes the link that gives d its parent.
		dao.deleteThoughtChildren(d);
		assertFalse(dao.hasParent(d));
		assertEquals(List.of(c), ids(dao.listChildThoughts(b)));
	}

	private static ThoughtChild link(long childId, long parentId) {
		ThoughtChild child = new ThoughtChild();
		child.setChildId(childId);
		child.setParentId(parentId);
		return child;
	}

	private static List<Long> ids(List<Thought> thoughts) {
		return thoughts.stream().map(Thought::getId).collect(Collectors.toList());
	}
}
