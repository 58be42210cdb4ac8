/*
 * Exercises the sync path end to end on the shared test database. The first test stores a project,
 * a task, an event and a trashed thought with tags, a child link and a large attachment, queues
 * them as pending changes, packs them into a payload, deletes the source collection and applies
 * the decoded changes to a target through ChangeExtractor. The second records single-field changes
 * with the ChangeBuilder record methods plus a collection-deleted change, then applies them back
 * to the same collection. The third applies a tag change while the active-collection preference
 * points at the collection, and clears that preference afterwards. SyncRulesTest.entries turns
 * stored Change rows into the maps that ChangeExtractor and the payload builder consume.
 */
package com.lormebex.data.sync;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lormebex.core.preferences.PreferenceAccessor;
import com.lormebex.data.TestDatabase;
import com.lormebex.data.dao.AttachmentDao;
import com.lormebex.data.dao.ChangeDao;
import com.lormebex.data.dao.DaoService;
import com.lormebex.data.dao.TagDao;
import com.lormebex.data.dao.ThoughtChildDao;
import com.lormebex.data.dao.ThoughtCollectionDao;
import com.lormebex.data.dao.ThoughtDao;
import com.lormebex.data.model.Attachment;
import com.lormebex.data.model.Tag;
import com.lormebex.data.model.Thought;
import com.lormebex.data.model.ThoughtChild;
import com.lormebex.data.model.ThoughtCollection;
import com.lormebex.data.model.ThoughtState;
import com.lormebex.data.model.subthought.ProjectCategory;
import com.lormebex.data.model.subthought.ProjectEstimationType;
import com.lormebex.data.model.subthought.ProjectPriority;
import com.lormebex.data.model.subthought.ProjectState;
import com.lormebex.data.model.subthought.ThoughtEvent;
import com.lormebex.data.model.subthought.ThoughtProject;
import com.lormebex.data.model.subthought.ThoughtTask;
import com.lormebex.data.model.sync.Change;
import com.lormebex.data.model.sync.SyncChangeType;

import org.junit.jupiter.api.Test;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.prefs.Preferences;

/**
 * Changes recorded on one collection travel as payload bytes and are applied to another one.
 */
class SyncRoundTripTest {

	@Test
	void changesRecordedOnOneCollectionArriveInAnother() throws Exception {
		ThoughtCollection source = TestDatabase.newCollection("source", true);
		ThoughtCollection target = TestDatabase.newCollection("target", true);
		ThoughtDao thoughtDao = DaoService.getDao2(ThoughtDao.class);

		ThoughtProject project = new ThoughtProject("Project", source.getCollectionId());
		project.setContent("<b>plan</b>");
		project.setProjectState(ProjectState.IN_PROGRESS.getValue());
		project.setProjectCategory(ProjectCategory.BUSINESS.getValue());
		// A fixed millisecond value, so the end date can be compared exactly after the round trip.
		project.setEndDate(new Timestamp(2_000_000_000_000L));
		ThoughtTask task = new ThoughtTask("Task", source.getCollectionId());
		task.setTaskState(ProjectState.CLOSED.getValue());
		task.setEstimationValue(2.5f);
		ThoughtEvent event = new ThoughtEvent("Event", source.getCollectionId());
		event.setAllDay(true);
		event.setLocation("Berlin");
		Thought trashed = new Thought("Trashed", source.getCollectionId());
		// Trash state keeps this thought out of the queued changes.
		trashed.setState(ThoughtState.TRASH.getValue());
		for (Thought thought : Arrays.asList(project, task, event, trashed)) {
			thoughtDao.saveThought(thought);
		}
		// Mixed case checks that tag names arrive unchanged.
		DaoService.getDao2(TagDao.class).replaceTagsForThought(project.getId(),
				new HashSet<>(Arrays.asList("Alpha", "beta")), source.getCollectionId());
		ThoughtChild child = new ThoughtChild();
		child.setParentId(project.getId());
		child.setChildId(task.getId());
		DaoService.getDao2(ThoughtChildDao.class).saveThoughtChild(child);
		// Seeded bytes just over 1 MiB; this size yields the two attachment parts counted below,
		// and the fixed seed keeps the content repeatable.
		byte[] payload = new byte[1024 * 1024 + 4321];
		new java.util.Random(7).nextBytes(payload);
		Attachment attachment = new Attachment();
		attachment.setThoughtId(event.getId());
		attachment.setCollectionId(source.getCollectionId());
		attachment.setFilename("map.png");
		attachment.setSize(payload.length);
		attachment.setPayload(payload);
		attachment.setAttachedDate(new Timestamp(System.currentTimeMillis()));
		attachment.setExternalAttachmentId(UUID.randomUUID().toString());
		DaoService.getDao2(AttachmentDao.class).saveAttachment(attachment);

		// Queues pending changes for all thoughts of the source; the five entries are checked
		// next.
		new ChangeBuilder().queueAllThoughts(source.getCollectionId());
		List<Change> pending = DaoService.getDao2(ChangeDao.class).listPendingChanges(source.getCollectionId());
		// three thoughts (the trashed one left out) and two attachment parts
		assertEquals(5, pending.size());
		List<Map<String, Object>> entries = SyncRulesTest.entries(pending);
		byte[] packet = SyncHelper.buildCollectionPayload(source, entries, "device-1");
		// the source goes away, as on another machine, so only the payload carries the thoughts
		DaoService.getDao2(ThoughtCollectionDao.class).deleteThoughtCollection(source.getCollectionId());

		@SuppressWarnings("unchecked")
		List<Map<String, Object>> received = (List<Map<String, Object>>) SyncHelper.fromJsonBytes(packet).get("changes");
		new ChangeExtractor(target, received).processChanges();

		// Three thoughts arrive because the trashed one was never queued.
		assertEquals(3, thoughtDao.listThoughtsInCollection(target.getCollectionId()).size());
		// The target assigns new ids, so thoughts are found by the mobile thought id carried in
		// the changes.
		ThoughtProject gotProject = (ThoughtProject) thoughtDao.getThoughtByUid(project.getMobileThoughtId());
		assertEquals(target.getCollectionId(), gotProject.getCollectionId());
		// Raw content is the content with the markup removed.
		assertEquals("plan", gotProject.getRawContent());
		assertEquals(ProjectState.IN_PROGRESS.getValue(), gotProject.getProjectState());
		assertEquals(ProjectCategory.BUSINESS.getValue(), gotProject.getProjectCategory());
		assertEquals(project.getEndDate(), gotProject.getEndDate());
		ThoughtTask gotTask = (ThoughtTask) thoughtDao.getThoughtByUid(task.getMobileThoughtId());
		assertEquals(ProjectState.CLOSED.getValue(), gotTask.getTaskState());
		ThoughtEvent gotEvent = (ThoughtEvent) thoughtDao.getThoughtByUid(event.getMobileThoughtId());
		assertTrue(gotEvent.isAllDay());
		assertEquals("Berlin", gotEvent.getLocation());

		Set<String> tagNames = new HashSet<>();
		for (Tag tag : DaoService.getDao2(TagDao.class).listChildTags(gotProject.getId())) {
			tagNames.add(tag.getTagName());
		}
		assertEquals(new HashSet<>(Arrays.asList("Alpha", "beta")), tagNames);
		List<Thought> children = DaoService.getDao2(ThoughtChildDao.class).listChildThoughts(gotProject.getId());
		// The parent–child link is rebuilt between the new ids on the target.
		assertEquals(Arrays.asList(gotTask), children);
		List<Attachment> attachments = DaoService.getDao2(AttachmentDao.class).listAttachments(gotEvent.getId());
		assertEquals(1, attachments.size());
		// The two parts must be reassembled into the original bytes.
		assertArrayEquals(payload, attachments.get(0).getPayload());
		// The attachment is moved to the target collection, not left under the deleted source.
		assertEquals(target.getCollectionId(), attachments.get(0).getCollectionId());
	}

	@Test
	void everyFieldChangeIsApplied() {
		ThoughtCollection collection = TestDatabase.newCollection("fields", true);
		ThoughtDao thoughtDao = DaoService.getDao2(ThoughtDao.class);
		ThoughtProject project = new ThoughtProject("Project", collection.getCollectionId());
		ThoughtTask task = new ThoughtTask("Task", collection.getCollectionId());
		ThoughtEvent event = new ThoughtEvent("Event", collection.getCollectionId());
		Thought plain = new Thought("Plain", collection.getCollectionId());
		for (Thought thought : Arrays.asList(project, task, event, plain)) {
			thoughtDao.saveThought(thought);
		}
		// Each builder records changes for its own thought; the effect of each record call is
		// checked by the matching assertion after processChanges.
		ChangeBuilder projectChanges = new ChangeBuilder(project);
		projectChanges.recordSpecialValuePc(ProjectCategory.BUSINESS.getValue());
		projectChanges.recordSpecialValuePs(ProjectState.CLOSED.getValue());
		projectChanges.recordSpecialValuePp(ProjectPriority.C.getValue());
		// Dates are recorded as epoch milliseconds and compared back through getTime.
		projectChanges.recordSpecialValuePsd(1_000_000L);
		projectChanges.recordSpecialValuePed(2_000_000L);
		ChangeBuilder taskChanges = new ChangeBuilder(task);
		taskChanges.recordSpecialValueTc(ProjectCategory.PRIVATE.getValue());
		taskChanges.recordSpecialValueTs(ProjectState.IN_PROGRESS.getValue());
		taskChanges.recordSpecialValueTp(ProjectPriority.A.getValue());
		taskChanges.recordSpecialValueTsd(3_000_000L);
		taskChanges.recordSpecialValueTed(4_000_000L);
		taskChanges.recordSpecialValueTet(ProjectEstimationType.STORY_POINTS.getValue());
		taskChanges.recordSpecialValueTev(2.5f);
		ChangeBuilder eventChanges = new ChangeBuilder(event);
		eventChanges.recordSpecialValueEsd(5_000_000L);
		eventChanges.recordSpecialValueEed(6_000_000L);
		eventChanges.recordSpecialValueEl("Hamburg");
		// A value of 1 must come out as isAllDay true.
		eventChanges.recordSpecialValueEad(1);
		ChangeBuilder plainChanges = new ChangeBuilder(plain);
		plainChanges.recordTitleChange("Renamed");
		// Non-ASCII text checks that the content survives unchanged and that the raw content is
		// the same text without tags.
		plainChanges.recordContentChange("<p>Grüße</p>");
		// The assertion below reads red, green and blue as 1, 2 and 3; the fourth argument is not
		// checked.
		plainChanges.recordColorChange(1, 2, 3, 4);
		plainChanges.recordStateChange(ThoughtState.TRASH);
		// The delete change is stored under the default collection, which is why it is fetched
		// with the default collection id below.
		new ChangeBuilder().recordCollectionDeleted(collection.getExternalColId());
		long defaultId = DaoService.getDao2(ThoughtCollectionDao.class).getDefaultThoughtCollection().getCollectionId();
		List<Change> pending = new ArrayList<>(DaoService.getDao2(ChangeDao.class).listPendingChanges(collection.getCollectionId()));
		List<Change> deletes = DaoService.getDao2(ChangeDao.class).listChangesOfType(SyncChangeType.DELETE_COLLECTION, defaultId);
		// The last one is taken because earlier tests may have recorded delete changes under the
		// default collection too.
		pending.add(deletes.get(deletes.size() - 1));
		List<Map<String, Object>> entries = SyncRulesTest.entries(pending);

		// Changes go back into the collection they were recorded on, so ids match and thoughts are
		// read by id.
		new ChangeExtractor(collection, entries).processChanges();

		ThoughtProject gotProject = (ThoughtProject) thoughtDao.getThought(project.getId());
		assertEquals(ProjectCategory.BUSINESS.getValue(), gotProject.getProjectCategory());
		assertEquals(ProjectState.CLOSED.getValue(), gotProject.getProjectState());
		assertEquals(ProjectPriority.C.getValue(), gotProject.getProjectPriority());
		assertEquals(1_000_000L, gotProject.getStartDate().getTime());
		assertEquals(2_000_000L, gotProject.getEndDate().getTime());
		ThoughtTask gotTask = (ThoughtTask) thoughtDao.getThought(task.getId());
		assertEquals(ProjectCategory.PRIVATE.getValue(), gotTask.getTaskCategory());
		assertEquals(ProjectState.IN_PROGRESS.getValue(), gotTask.getTaskState());
		assertEquals(ProjectPriority.A.getValue(), gotTask.getTaskPriority());
		assertEquals(3_000_000L, gotTask.getStartDate().getTime());
		assertEquals(4_000_000L, gotTask.getEndDate().getTime());
		assertEquals(ProjectEstimationType.STORY_POINTS.getValue(), gotTask.getEstimationType());
		assertEquals(2.5f, gotTask.getEstimationValue());
		ThoughtEvent gotEvent = (ThoughtEvent) thoughtDao.getThought(event.getId());
		assertEquals(5_000_000L, gotEvent.getStartDate().getTime());
		assertEquals(6_000_000L, gotEvent.getEndDate().getTime());
		assertEquals("Hamburg", gotEvent.getLocation());
		assertTrue(gotEvent.isAllDay());
		Thought gotPlain = thoughtDao.getThought(plain.getId());
		assertEquals("Renamed", gotPlain.getTitle());
		assertEquals("<p>Grüße</p>", gotPlain.getContent());
		assertEquals("Grüße", gotPlain.getRawContent());
		assertEquals(Arrays.asList(1, 2, 3), Arrays.asList(gotPlain.getMarkerRedColor(),
				gotPlain.getMarkerGreenColor(), gotPlain.getMarkerBlueColor()));
		assertEquals(ThoughtState.TRASH.getValue(), gotPlain.getState());
		// The applied collection-deleted change leaves the collection out of sync.
		assertFalse(SyncHelper.isCollectionInSync(collection.getCollectionId()));
	}

	@Test
	void tagChangeGoesToTheActiveCollection() throws Exception {
		ThoughtCollection collection = TestDatabase.newCollection("tags", true);
		Thought thought = new Thought("Tagged", collection.getCollectionId());
		DaoService.getDao2(ThoughtDao.class).saveThought(thought);
		// Two tags are recorded, one with an upper-case letter.
		new ChangeBuilder(thought).recordTagChange(Arrays.asList("one", "Two"));
		Change change = DaoService.getDao2(ChangeDao.class).listPendingChanges(collection.getCollectionId()).get(0);

		Preferences preferences = Preferences.userNodeForPackage(PreferenceAccessor.class);
		// The test name says tag changes go to the active collection, so the preference is set to
		// this collection for the call and removed in finally, so later tests do not inherit it.
		preferences.putLong(PreferenceAccessor.ACTIVE_COLLECTION_ID, collection.getCollectionId());
		try {
			new ChangeExtractor(collection, SyncRulesTest.entries(Arrays.asList(change))).processChanges();
		} finally {
			preferences.remove(PreferenceAccessor.ACTIVE_COLLECTION_ID);
		}
		// Both recorded tags end up on the thought.
		assertEquals(2, DaoService.getDao2(TagDao.class).listChildTags(thought.getId()).size());
	}
}
