/*
 * Checks ThoughtLinkDao, where each link runs one way from one thought to another. The test links
 * a→b twice, then a→c and d→a. It reads the links back by id, as link rows, and through
 * ModelHelper in both directions, then removes them.
 */
package com.lormebex.data.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lormebex.data.TestDatabase;
import com.lormebex.data.model.Thought;
import com.lormebex.data.model.util.LinkType;
import com.lormebex.data.model.util.ModelHelper;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class ThoughtLinkDaoTest {

	static {
		TestDatabase.init();
	}

	private final ThoughtDao thoughtDao = DaoService.getDao2(ThoughtDao.class);
	private final ThoughtLinkDao dao = DaoService.getDao2(ThoughtLinkDao.class);

	@Test
	void linksThoughtsOneWayAndFindsBacklinks() {
		long col = TestDatabase.newCollection("links", false).getCollectionId();
		long a = thoughtDao.saveThought(new Thought("a", col));
		long b = thoughtDao.saveThought(new Thought("b", col));
		long c = thoughtDao.saveThought(new Thought("c", col));
		long d = thoughtDao.saveThought(new Thought("d", col));
		dao.linkThoughts(a, b);
		// Linking the same pair again adds no second row, as the count of 2 below shows.
		dao.linkThoughts(a, b);
		dao.linkThoughts(a, c);
		dao.linkThoughts(d, a);

		assertNotNull(dao.getThoughtLinkId(a, b));
		// Links are one-way: a→b gives no b→a row.
		assertNull(dao.getThoughtLinkId(b, a));
		assertEquals(2, dao.listThoughtLinks(a).size());
		// Links come back in the order they were made, so c is second.
		assertEquals(c, dao.listThoughtLinks(a).get(1).getToId());
		assertEquals(List.of(b, c), ids(ModelHelper.getLinkedThoughts(LinkType.OUTGOING, a)));
		// The only incoming link to a comes from d.
		assertEquals(List.of(d), ids(ModelHelper.getLinkedThoughts(LinkType.INCOMING, a)));
		assertEquals(List.of(a), ids(ModelHelper.getLinkedThoughts(LinkType.INCOMING, b)));

		dao.unlinkThoughts(a, c);
		assertEquals(List.of(b), ids(dao.listLinkedThoughts(a)));
		// Removes a's links in both directions, so the d→a backlink goes as well.
		dao.deleteThoughtLinks(a);
		assertTrue(dao.listLinkedThoughts(a).isEmpty());
		assertTrue(dao.listBacklinkedThoughts(a).isEmpty());
	}

	private static List<Long> ids(List<Thought> thoughts) {
		return thoughts.stream().map(Thought::getId).collect(Collectors.toList());
	}
}
