/*
 * Exercises tag storage per collection: search by name, attaching and detaching tags on thoughts,
 * replacing a thought's tags by name, and pruning unreferenced tags. The second test shows that
 * replacement matches existing names regardless of case within one collection but not across
 * collections.
 */
package com.lormebex.data.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lormebex.data.TestDatabase;
import com.lormebex.data.model.Tag;
import com.lormebex.data.model.Thought;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class TagDaoTest {

	static {
		TestDatabase.init();
	}

	private final ThoughtDao thoughtDao = DaoService.getDao2(ThoughtDao.class);
	private final TagDao dao = DaoService.getDao2(TagDao.class);

	@Test
	void searchesAttachesDetachesReplacesAndPrunesTags() {
		long col = TestDatabase.newCollection("tags", false).getCollectionId();
		long first = thoughtDao.saveThought(new Thought("first", col));
		long second = thoughtDao.saveThought(new Thought("second", col));
		long home = dao.saveTag(tag("Home", col));
		long work = dao.saveTag(tag("Homework", col));
		long spare = dao.saveTag(tag("spare", col));
		Tag renamed = dao.getTag(spare);
		renamed.setTagName("leisure");
		// insertTag with the fetched spare tag under a new name leaves no tag called spare in the
		// lists below.
		dao.insertTag(renamed);

		// The search ignores case and matches inside names: HOME finds Home and Homework, sure
		// finds leisure, and another collection yields nothing.
		assertEquals(List.of("Home", "Homework"), names(dao.searchTags("HOME", col)));
		assertEquals(List.of("leisure"), names(dao.searchTags("sure", col)));
		assertTrue(dao.searchTags("home", TestDatabase.newCollection("other", false).getCollectionId()).isEmpty());
		assertEquals(List.of("Home", "Homework", "leisure"), names(dao.listTagsForThought(col)));

		dao.attachTag(first, home);
		dao.attachTag(first, work);
		dao.attachTag(second, home);
		assertEquals(2, dao.countTagUsage(home));
		assertEquals(2, dao.countTagsForThought(first));
		assertEquals(2, dao.getTagCount(first));
		assertEquals(List.of("Home", "Homework"), names(dao.listChildTags(first)));
		assertEquals(List.of(first, second),
				dao.listThoughtsWithTag(home).stream().map(Thought::getId).collect(Collectors.toList()));
		// Here the tag id comes first and the thought id second, the reverse of attachTag.
		dao.detachTag(work, first);
		assertEquals(List.of("Home"), names(dao.listChildTags(first)));

		// Second loses its Home link and gets a new Garden tag, so before pruning Garden is the
		// only tag still referenced.
		dao.replaceTagsForThought(second, Set.of("Garden"), col);
		assertEquals(List.of("Garden"), names(dao.listChildTags(second)));
		dao.replaceTagsForThought(first, Collections.emptySet(), col);
		assertTrue(dao.listChildTags(first).isEmpty());
		assertEquals(List.of("Home", "Homework", "leisure"), names(dao.listRecentTags(col)));
		// Pruning leaves only Garden, the one tag still attached; Home is gone, so getTag returns
		// null.
		dao.pruneTags(col);
		assertEquals(List.of("Garden"), names(dao.listTagsForThought(col)));
		assertNull(dao.getTag(home));

		// a tag whose id is not also the id of a tagged thought
		long lone = dao.saveTag(tag("lone", col));
		// Saves new lone tags until countTagsForThought, given the tag id, returns 0. Attaching
		// and detaching that tag must then leave second with Garden only.
		while (dao.countTagsForThought(lone) > 0) {
			lone = dao.saveTag(tag("lone", col));
		}
		dao.attachTag(second, lone);
		dao.detachTag(lone, second);
		assertEquals(List.of("Garden"), names(dao.listChildTags(second)));
	}

	@Test
	void replacingTagsReusesATagOfTheCollectionWhateverItsCase() {
		long col = TestDatabase.newCollection("reuse", false).getCollectionId();
		long first = thoughtDao.saveThought(new Thought("first", col));
		long second = thoughtDao.saveThought(new Thought("second", col));
		long other = TestDatabase.newCollection("reuse elsewhere", false).getCollectionId();
		long elsewhere = thoughtDao.saveThought(new Thought("elsewhere", other));

		dao.replaceTagsForThought(first, Set.of("Work"), col);
		// WORK and work must resolve to the existing Work tag, so second ends with Ideas and Work
		// and the collection holds only 2 tags.
		dao.replaceTagsForThought(second, Set.of("WORK", "work", "Ideas"), col);
		dao.replaceTagsForThought(elsewhere, Set.of("work"), other);

		long workId = dao.listChildTags(first).get(0).getTagId();
		// The names are sorted before comparing because Set.of gives no defined iteration order.
		assertEquals(List.of("Ideas", "Work"), names(dao.listChildTags(second)).stream().sorted()
				.collect(Collectors.toList()));
		assertTrue(dao.listChildTags(second).stream().anyMatch(t -> t.getTagId() == workId));
		assertEquals(2, dao.listTagsForThought(col).size());
		assertEquals(2, dao.countTagUsage(workId));
		// The other collection gets a tag of its own, spelled as given.
		assertEquals(List.of("work"), names(dao.listChildTags(elsewhere)));
	}

	private static Tag tag(String name, long collectionId) {
		Tag tag = new Tag();
		tag.setTagName(name);
		tag.setCollectionId(collectionId);
		return tag;
	}

	private static List<String> names(List<Tag> tags) {
		return tags.stream().map(Tag::getTagName).collect(Collectors.toList());
	}
}
