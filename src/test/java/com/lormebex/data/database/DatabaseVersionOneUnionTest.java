package com.lormebex.data.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lormebex.data.TestCollections;
import com.lormebex.data.dao.DaoService;
import com.lormebex.data.dao.ThoughtDao;
import com.lormebex.data.model.Thought;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class DatabaseVersionOneUnionTest {

	@Test
	void insertsTheWelcomeThoughtInTheDefaultLanguage() {
		long col = TestCollections.newCollectionId("welcome");
		ThoughtDao dao = DaoService.getDao2(ThoughtDao.class);
		Locale before = Locale.getDefault();
		try {
			Locale.setDefault(Locale.GERMAN);
			Thought german = dao.getThought(DatabaseVersionOneUnion.getInstance().insertWelcomeThought(col));
			assertEquals("Willkommen", german.getTitle());
			assertTrue(german.getRawContent().startsWith("Willkommen in der neuen"));
			Locale.setDefault(Locale.FRENCH);
			Thought other = dao.getThought(DatabaseVersionOneUnion.getInstance().insertWelcomeThought(col));
			assertEquals("Welcome", other.getTitle());
			assertEquals(col, other.getCollectionId());
		} finally {
			Locale.setDefault(before);
		}
		assertEquals(2, dao.countThoughtsInCollection(col));
	}
}
