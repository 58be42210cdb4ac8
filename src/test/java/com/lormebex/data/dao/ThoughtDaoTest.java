/*
 * Checks ThoughtDao on each kind of thought: plain thoughts, projects, tasks and events, each
 * stored and read back as its own subclass. The first test follows one set of thoughts through
 * save, read, update, archive, type change and delete. The second fills a collection with thoughts
 * in chosen states, categories and created dates, then checks each count, list and lookup against
 * that mix. The third shows that deleting a thought also removes its tag uses, its parent and
 * child links and its attachments. Each test builds its own collection so its counts hold in the
 * shared database.
 */
package com.lormebex.data.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lormebex.data.TestDatabase;
import com.lormebex.data.model.Attachment;
import com.lormebex.data.model.Thought;
import com.lormebex.data.model.ThoughtChild;
import com.lormebex.data.model.ThoughtIdentifier;
import com.lormebex.data.model.ThoughtState;
import com.lormebex.data.model.ThoughtType;
import com.lormebex.data.model.subthought.ProjectCategory;
import com.lormebex.data.model.subthought.ProjectState;
import com.lormebex.data.model.subthought.ThoughtEvent;
import com.lormebex.data.model.subthought.ThoughtProject;
import com.lormebex.data.model.subthought.ThoughtTask;

import java.sql.Timestamp;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class ThoughtDaoTest {

	static {
		// Sets up the shared database before the DAO field is fetched from DaoService.
		TestDatabase.init();
	}

	private final ThoughtDao dao = DaoService.getDao2(ThoughtDao.class);

	/**
	 * A fixed instant in the past, used as an end or start date and as an early created date.
	 */
	private static final Timestamp PAST = Timestamp.valueOf("2020-01-02 03:04:05");

	@Test
	void savesReadsUpdatesArchivesAndDeletesEachKindOfThought() {
		long col = TestDatabase.newCollection("thoughts", false).getCollectionId();
		Thought plain = new Thought("plain", col);
		plain.setFavorite(true);
		ThoughtProject project = new ThoughtProject("project", col);
		project.setEndDate(PAST);
		project.setProjectCategory(ProjectCategory.BUSINESS.getValue());
		project.setDurationInOpen(7);
		ThoughtTask task = new ThoughtTask("task", col);
		task.setEstimationValue(2.5f);
		task.setTaskState(ProjectState.IN_PROGRESS.getValue());
		ThoughtEvent event = new ThoughtEvent("event", col);
		event.setLocation("Berlin");
		event.setAllDay(true);
		event.setStartDate(PAST);
		for (Thought t : List.of(plain, project, task, event)) {
			// saveThought returns the new id and also sets it on the object passed in.
			assertEquals(dao.saveThought(t), t.getId());
		}

		assertTrue(dao.getThought(plain.getId()).isFavorite());
		ThoughtProject readProject = (ThoughtProject) dao.getThought(project.getId());
		assertEquals(PAST, readProject.getEndDate());
		assertEquals(ProjectCategory.BUSINESS.getValue(), readProject.getProjectCategory());
		assertEquals(7, readProject.getDurationInOpen());
		// Looks the task up by its mobile thought id rather than by its numeric id.
		ThoughtTask readTask = (ThoughtTask) dao.getThoughtByUid(task.getMobileThoughtId());
		assertEquals(2.5f, readTask.getEstimationValue());
		assertEquals(ProjectState.IN_PROGRESS.getValue(), readTask.getTaskState());
		ThoughtEvent readEvent = (ThoughtEvent) dao.getThought(event.getId());
		assertEquals("Berlin", readEvent.getLocation());
		assertTrue(readEvent.isAllDay());
		assertEquals(PAST, readEvent.getStartDate());

		readEvent.setTitle("moved event");
		readEvent.setLocation("Paris");
		// One update brings the modify counter from 0 to 1, as checked below.
		dao.updateThought(readEvent, false);
		ThoughtEvent updated = (ThoughtEvent) dao.getThought(event.getId());
		assertEquals("moved event", updated.getTitle());
		assertEquals("Paris", updated.getLocation());
		assertEquals(1, updated.getModifyCounter());

		// Archiving keeps the row and moves the thought to the TRASH state.
		dao.archiveThought(task.getId());
		assertEquals(ThoughtState.TRASH.getValue(), dao.getThought(task.getId()).getState());
		// Turns the event into a plain thought, so it no longer reads back as a ThoughtEvent.
		dao.changeThoughtType(ThoughtType.THOUGHT, event.getId());
		assertFalse(dao.getThought(event.getId()) instanceof ThoughtEvent);

		dao.deleteThought(project.getId());
		assertNull(dao.getThought(project.getId()));
		assertNull(dao.getThoughtByUid("no such uid"));
		// Only the project was deleted; the archived task still counts, leaving plain, task and
		// event.
		assertEquals(3, dao.countThoughtsInCollection(col));
	}

	@Test
	void countsListsAndFindsThoughtsOfACollection() {
		long col = TestDatabase.newCollection("lists", false).getCollectionId();
		Thought first = new Thought("first", col);
		// The past created date makes this the first thought in created order.
		first.setCreatedDate(PAST);
		dao.saveThought(first);
		ThoughtProject open = new ThoughtProject("open project", col);
		open.setEndDate(PAST);
		dao.saveThought(open);
		ThoughtProject closed = new ThoughtProject("closed project", col);
		closed.setProjectState(ProjectState.CLOSED.getValue());
		closed.setEndDate(PAST);
		dao.saveThought(closed);
		ThoughtTask task = new ThoughtTask("task", col);
		// A created date far ahead makes the task both the latest thought and the last one by
		// position.
		task.setCreatedDate(Timestamp.valueOf("2999-01-01 00:00:00"));
		dao.saveThought(task);
		// Archiving puts the closed project in TRASH, which splits the archived and active counts
		// below.
		dao.archiveThought(closed.getId());

		// The archived project is still listed, giving four thoughts in all.
		assertEquals(4, dao.listThoughtsInCollection(col).size());
		assertEquals("first", dao.listSimpleThoughts(col).get(0).getTitle());
		assertEquals(2, dao.countThoughtsOfType(ThoughtType.PROJECT, col));
		assertEquals(0, dao.countThoughtsOfType(ThoughtType.EVENT, col));
		assertEquals(1, dao.listThoughtsOfType(ThoughtType.TASK, col).size());
		assertEquals(1, dao.countArchivedThoughts(col));
		assertEquals(3, dao.countActiveThoughts(col));
		assertEquals(closed.getId(), dao.listThoughtsInState(ThoughtState.TRASH, col).get(0).getId());
		// The open and the closed project share the past end date, but only one thought counts as
		// due; the closed one is also archived.
		assertEquals(1, dao.countDueThoughts(col));

		// Neither the open project nor the task sets a category or project state, yet both match
		// UNKNOWN and OPEN. The plain thought and the archived closed project are left out.
		assertEquals(Set.of(open.getId(), task.getId()),
				ids(dao.listThoughtIdentifiersByCategory(ProjectCategory.UNKNOWN, col)));
		assertEquals(Set.of(open.getId(), task.getId()),
				ids(dao.listThoughtIdentifiersByState(ProjectState.OPEN, col)));
		assertEquals(Set.of(open.getId()), ids(dao.listOpenProjectIdentifiers(ProjectCategory.UNKNOWN, col)));
		assertEquals(Set.of(closed.getId()), ids(dao.listArchivedProjectIdentifiers(ProjectState.CLOSED, col)));
		// Only the open project is listed here, while the summary below also returns the archived
		// closed one.
		assertEquals(Set.of(open.getId()), ids(dao.listProjectIdentifiers(col)));
		assertEquals(Set.of(open.getId(), closed.getId()), ids(dao.listProjectIdentifiersSummary(col)));
		assertEquals(Set.of(open.getId(), task.getId()), ids(dao.listThoughtIdentifiersByCategoryAndState(
				ProjectCategory.UNKNOWN, ProjectState.OPEN, col)));
		assertEquals(Set.of(open.getId()), ids(dao.listProjectIdentifiersForCategory(ProjectCategory.UNKNOWN, col)));
		// No project is PRIVATE, so the list comes back empty rather than null.
		assertTrue(dao.listProjectIdentifiersForCategoryAndState(ProjectCategory.PRIVATE, ProjectState.OPEN, col)
				.isEmpty());

		assertEquals(first.getId(), dao.getFirstThought(col).getId());
		assertEquals(task.getId(), dao.getLatestThought(col).getId());
		// Positions count from 0 in created order: first is at 0 and task at 3, and 4 lies past
		// the end, giving null.
		assertEquals(first.getId(), dao.getThoughtInCollection(0, col).getId());
		assertEquals(task.getId(), dao.getThoughtInCollection(3, col).getId());
		assertNull(dao.getThoughtInCollection(4, col));
		assertNotNull(dao.getRandomThought(col));
		// A collection with no thoughts yields null.
		assertNull(dao.getLatestThought(TestDatabase.newCollection("empty", false).getCollectionId()));

		DaoService.getDao2(TagDao.class).replaceTagsForThought(first.getId(), Set.of("red"), col);
		DaoService.getDao2(ThoughtChildDao.class).saveThoughtChild(link(task.getId(), first.getId()));
		// The attributes map is keyed by name: "tags" holds tag names and "children" holds the
		// children's mobile thought ids.
		assertEquals(List.of("red"), dao.getThoughtAttributes(first.getMobileThoughtId()).get("tags"));
		assertEquals(List.of(task.getMobileThoughtId()),
				dao.getThoughtAttributes(first.getMobileThoughtId()).get("children"));
		// An unknown mobile id gives an empty map, not null.
		assertTrue(dao.getThoughtAttributes("unknown").isEmpty());
	}

	@Test
	void deletingAThoughtCascadesToItsTagsChildrenAndAttachments() {
		long col = TestDatabase.newCollection("cascade", false).getCollectionId();
		long doomed = dao.saveThought(new Thought("doomed", col));
		long parent = dao.saveThought(new Thought("parent", col));
		long child = dao.saveThought(new Thought("child", col));
		TagDao tagDao = DaoService.getDao2(TagDao.class);
		// Both thoughts get a tag of the same name, so they share one tag id.
		tagDao.replaceTagsForThought(doomed, Set.of("kept"), col);
		tagDao.replaceTagsForThought(child, Set.of("kept"), col);
		long tagId = tagDao.listChildTags(doomed).get(0).getTagId();
		ThoughtChildDao childDao = DaoService.getDao2(ThoughtChildDao.class);
		childDao.saveThoughtChild(link(doomed, parent));
		childDao.saveThoughtChild(link(child, doomed));
		AttachmentDao attachmentDao = DaoService.getDao2(AttachmentDao.class);
		Attachment attachment = new Attachment();
		attachment.setThoughtId(doomed);
		attachment.setCollectionId(col);
		attachment.setFilename("file.txt");
		attachment.setPayload(new byte[] {1});
		attachment.setAttachedDate(PAST);
		// The attachment belongs to the doomed thought, so deleting the thought must remove it
		// too.
		long attachmentId = attachmentDao.saveAttachment(attachment);

		dao.deleteThought(doomed);
		// The tag itself survives; only the doomed thought's use of it is gone.
		assertEquals(1, tagDao.countTagUsage(tagId));
		assertEquals(List.of(child), tagDao.listThoughtsWithTag(tagId).stream().map(Thought::getId)
				.collect(Collectors.toList()));
		// The link above the deleted thought and the link below it are both removed.
		assertFalse(childDao.hasChildren(parent));
		assertFalse(childDao.hasParent(child));
		assertNull(attachmentDao.getAttachment(attachmentId));
		assertEquals(0, attachmentDao.countAttachments(doomed));
		// The former child thought stays; only its link is dropped.
		assertNotNull(dao.getThought(child));
	}

	/**
	 * Builds a link row from a child id and a parent id; nothing is saved here.
	 */
	private static ThoughtChild link(long childId, long parentId) {
		ThoughtChild link = new ThoughtChild();
		link.setChildId(childId);
		link.setParentId(parentId);
		return link;
	}

	/**
	 * Collects into a set, so these checks ignore the order in which the DAO returns ids.
	 */
	private static Set<Long> ids(List<ThoughtIdentifier> identifiers) {
		return identifiers.stream().map(ThoughtIdentifier::getIdentifier).collect(Collectors.toSet());
	}
}
