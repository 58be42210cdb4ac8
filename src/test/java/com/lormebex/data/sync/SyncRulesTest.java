/*
 * Exercises the sync rules end to end against the test database: ChangeBuilder writes a thought's
 * edits as pending changes, ChangeExtractor applies change maps of the same JSON shape, and
 * SyncHelper keeps sync state in common settings. The entries helper decodes stored changes into
 * those maps, so a collection's own pending changes can be fed back as if another device had sent
 * them. Changes written by one step are read by the next through the shared ChangeDao, so the
 * steps within each test depend on their order.
 */
package com.lormebex.data.sync;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.lormebex.data.ThoughtDataException;
import com.lormebex.data.TestDatabase;
import com.lormebex.data.dao.ChangeDao;
import com.lormebex.data.dao.ChangeSuccessDao;
import com.lormebex.data.dao.CommonSettingDao;
import com.lormebex.data.dao.DaoService;
import com.lormebex.data.dao.ThoughtCollectionDao;
import com.lormebex.data.dao.ThoughtDao;
import com.lormebex.data.dao.ThoughtVersionDao;
import com.lormebex.data.database.util.DatabaseHelper;
import com.lormebex.data.model.Attachment;
import com.lormebex.data.model.SimpleThoughtVersion;
import com.lormebex.data.model.Thought;
import com.lormebex.data.model.ThoughtCollection;
import com.lormebex.data.model.ThoughtState;
import com.lormebex.data.model.ThoughtVersion;
import com.lormebex.data.model.subthought.ThoughtEvent;
import com.lormebex.data.model.sync.Change;
import com.lormebex.data.model.sync.SyncChangeType;

import org.junit.jupiter.api.Test;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class SyncRulesTest {

	/**
	 * Each test reads back, through this one DAO, the changes that its builders have just written.
	 */
	private final ChangeDao changeDao = DaoService.getDao2(ChangeDao.class);

	/**
	 * Saves the thought first so it has a database id and collection before any ChangeBuilder
	 * records changes against it.
	 */
	private Thought newThought(ThoughtCollection collection, String title) {
		Thought thought = new Thought(title, collection.getCollectionId());
		DaoService.getDao2(ThoughtDao.class).saveThought(thought);
		return thought;
	}

	/**
	 * Turns each stored change value into the key/value map that ChangeExtractor takes; the raw
	 * Map target means Gson gives its default types, so numbers come back as Double.
	 */
	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> entries(List<Change> changes) {
		List<Map<String, Object>> entries = new ArrayList<>();
		for (Change change : changes) {
			entries.add(new Gson().fromJson(new String(change.getChangeValue()), Map.class));
		}
		return entries;
	}

	/**
	 * Checks that recording a change merges with or cancels a pending change of the same thought
	 * instead of adding a second row.
	 */
	@Test
	void builderReusesAndCancelsPendingChanges() {
		ThoughtCollection collection = TestDatabase.newCollection("builder", true);
		Thought thought = newThought(collection, "Title");
		ChangeBuilder builder = new ChangeBuilder(thought);

		// The second title change replaces the first pending one, so the only MODIFIED_TITLE row
		// holds "second".
		builder.recordTitleChange("first");
		builder.recordTitleChange("second");
		List<Change> titles = changeDao.listChangesOfTypeFrom(SyncChangeType.MODIFIED_TITLE, thought.getId());
		assertEquals(1, titles.size());
		assertEquals("second", entries(titles).get(0).get(ChangeEntryType.CH_THOUGHT_TITLE.getKey()));

		// Add then remove of child-a cancels out, and remove then add of child-b leaves just the
		// add, so no REMOVE_CHILD row is left and exactly one ADD_CHILD row names child-b.
		builder.recordChildAdded("child-a");
		builder.recordChildRemoved("child-a");
		builder.recordChildRemoved("child-b");
		builder.recordChildAdded("child-b");
		assertTrue(changeDao.listChangesOfTypeFrom(SyncChangeType.REMOVE_CHILD, thought.getId()).isEmpty());
		List<Change> adds = changeDao.listChangesOfTypeFrom(SyncChangeType.ADD_CHILD, thought.getId());
		assertEquals("child-b", entries(adds).get(0).get(ChangeEntryType.CH_ADD_CHILD_ID.getKey()));
		assertEquals(1, adds.size());

		Attachment attachment = new Attachment();
		attachment.setExternalAttachmentId(UUID.randomUUID().toString());
		attachment.setPayload(new byte[] {1, 2, 3});
		// An attachment deleted while its creation is still pending leaves neither change.
		builder.recordNewAttachment(attachment);
		builder.recordAttachmentDeleted(attachment.getExternalAttachmentId());
		assertTrue(changeDao.listChangesOfTypeFrom(SyncChangeType.NEW_ATTACHMENT, thought.getId()).isEmpty());
		assertTrue(changeDao.listChangesOfTypeFrom(SyncChangeType.DELETED_ATTACHMENT, thought.getId()).isEmpty());

		// The state change must outlive clearPendingChanges and end up as the thought's only
		// change.
		builder.recordStateChange(ThoughtState.TRASH);
		builder.clearPendingChanges();
		List<Change> left = changeDao.listChangesAfter(thought.getId());
		assertEquals(1, left.size());
		assertEquals(SyncChangeType.MODIFIED_STATE.getValue(), left.get(0).getChangeType());

		// This collection is created with the flag false, and a change to its thought must leave
		// no pending change behind.
		ThoughtCollection offline = TestDatabase.newCollection("offline", false);
		Thought offlineThought = newThought(offline, "Offline");
		new ChangeBuilder(offlineThought).recordContentChange("text");
		assertTrue(changeDao.listPendingChanges(offline.getCollectionId()).isEmpty());
		// A builder made without a thought throws on a thought-level record.
		assertThrows(ThoughtDataException.class, () -> new ChangeBuilder().recordTitleChange("no thought"));

		// A collection deletion is filed under the default collection, and the test expects this
		// call's entry at the end of that list.
		new ChangeBuilder().recordCollectionDeleted(collection.getExternalColId());
		long defaultId = DaoService.getDao2(ThoughtCollectionDao.class).getDefaultThoughtCollection().getCollectionId();
		List<Change> deletes = changeDao.listChangesOfType(SyncChangeType.DELETE_COLLECTION, defaultId);
		assertEquals(collection.getExternalColId(),
				entries(deletes).get(deletes.size() - 1).get(ChangeEntryType.CH_COLLECTION_ID.getKey()));
	}

	/**
	 * Changes dated before the thought's local state are stored as sync-created versions instead
	 * of being applied; a change that fails is not marked as done, and a done change is not
	 * applied a second time.
	 */
	@Test
	void extractorKeepsOlderChangesAsVersionsAndAppliesEachChangeOnce() {
		ThoughtCollection collection = TestDatabase.newCollection("extractor", true);
		Thought thought = newThought(collection, "Local");
		ThoughtDao thoughtDao = DaoService.getDao2(ThoughtDao.class);
		ThoughtVersionDao versionDao = DaoService.getDao2(ThoughtVersionDao.class);
		// Taken once so that every change date below is an offset from the same instant: the local
		// version is 60 s old, the remote changes 30 s old, the broken change 1 s ahead and the
		// newer content change 60 s ahead.
		long now = System.currentTimeMillis();
		ThoughtVersion old = new ThoughtVersion(thought.getId());
		old.setTitle("Local");
		old.setContent("");
		old.setVersionDate(new Timestamp(now - 60_000));
		versionDao.saveThoughtVersion(old);

		Map<String, Object> older = change(thought, SyncChangeType.MODIFIED_TITLE, now - 30_000);
		older.put(ChangeEntryType.CH_THOUGHT_TITLE.getKey(), "Remote");
		Map<String, Object> olderContent = change(thought, SyncChangeType.MODIFIED_CONTENT, now - 30_000);
		olderContent.put(ChangeEntryType.CH_THOUGHT_CONTENT.getKey(), "b2xk");
		Map<String, Object> olderColor = change(thought, SyncChangeType.MODIFIED_COLOR, now - 30_000);
		olderColor.put(ChangeEntryType.CH_THOUGHT_MARKER_RED.getKey(), "10");
		olderColor.put(ChangeEntryType.CH_THOUGHT_MARKER_GREEN.getKey(), "20");
		olderColor.put(ChangeEntryType.CH_THOUGHT_MARKER_BLUE.getKey(), "30");
		Map<String, Object> untyped = change(thought, SyncChangeType.NEW_THOUGHT, now - 30_000);
		untyped.put(ChangeEntryType.CH_THOUGHT_COMPLETE.getKey(), Map.of(ChangeEntryType.CH_THOUGHT_TITLE.getKey(), "No type"));
		// The value is not a number, so this change must fail and get no ChangeSuccess entry.
		Map<String, Object> broken = change(thought, SyncChangeType.MODIFIED_SPECIAL_VALUE_TEV, now + 1_000);
		broken.put(ChangeEntryType.CH_TASK_ESTIMATION_VALUE.getKey(), "not a number");
		Map<String, Object> newer = change(thought, SyncChangeType.MODIFIED_CONTENT, now + 60_000);
		newer.put(ChangeEntryType.CH_THOUGHT_CONTENT.getKey(), "bmV3");
		// The untyped NEW_THOUGHT comes first; its complete-thought map has a title but no type,
		// yet it still has to be marked as done.
		new ChangeExtractor(collection, Arrays.asList(untyped, older, olderContent, olderColor, broken, newer)).processChanges();

		// The title stays "Local" because the remote title change is older, while the content is
		// taken from the change dated 60 s ahead.
		Thought stored = thoughtDao.getThought(thought.getId());
		assertEquals("Local", stored.getTitle());
		assertEquals("new", stored.getContent());
		Set<String> keptAsVersions = new HashSet<>();
		for (SimpleThoughtVersion summary : versionDao.listThoughtVersions(thought.getId())) {
			ThoughtVersion version = versionDao.getThoughtVersion(summary.getThoughtVersionId());
			if (version.isCreatedBySync()) {
				// Collects the titles, contents and red marker values of the sync-created
				// versions, so one set can show that the older title, content and color were all
				// kept.
				keptAsVersions.addAll(List.of(version.getTitle(), version.getContent(), "red " + version.getMarkerRedColor()));
			}
		}
		assertTrue(keptAsVersions.containsAll(List.of("Remote", "old", "red 10")), keptAsVersions.toString());
		ChangeSuccessDao successDao = DaoService.getDao2(ChangeSuccessDao.class);
		assertNotNull(successDao.getChangeSuccessByKey((String) untyped.get(ChangeEntryType.CH_CHANGE_ID.getKey())));
		assertNotNull(successDao.getChangeSuccessByKey((String) newer.get(ChangeEntryType.CH_CHANGE_ID.getKey())));
		assertEquals(null, successDao.getChangeSuccessByKey((String) broken.get(ChangeEntryType.CH_CHANGE_ID.getKey())));

		// After a local edit, feeding the already applied change again must not overwrite the
		// content, because its change id is already marked as done.
		stored.setContent("edited here");
		thoughtDao.updateThought(stored, true);
		new ChangeExtractor(collection, Arrays.asList(newer)).processChanges();
		assertEquals("edited here", thoughtDao.getThought(thought.getId()).getContent());
	}

	/**
	 * A resent whole thought replaces the stored one when it is newer, and is kept only as
	 * versions when the local copy was edited later.
	 */
	@Test
	void resentThoughtIsAppliedWhenNewerAndKeptAsVersionWhenOlder() {
		ThoughtCollection collection = TestDatabase.newCollection("resent", true);
		ThoughtDao thoughtDao = DaoService.getDao2(ThoughtDao.class);
		ThoughtVersionDao versionDao = DaoService.getDao2(ThoughtVersionDao.class);
		Thought idea = newThought(collection, "Late idea");
		// Only the in-memory copy gets the refined title and a modified date 1 s ahead, so the
		// stored row keeps the old title until the extractor applies the resent thought.
		idea.setTitle("Late idea, refined");
		idea.setModifiedDate(new Timestamp(System.currentTimeMillis() + 1_000));
		new ChangeBuilder(idea).recordNewThought();

		ThoughtEvent event = new ThoughtEvent("Event", collection.getCollectionId());
		thoughtDao.saveThought(event);
		// A version dated a minute back gives the event a history that is older than the changes
		// recorded next.
		ThoughtVersion before = DatabaseHelper.createThoughtVersion(event);
		before.setVersionDate(new Timestamp(System.currentTimeMillis() - 60_000));
		versionDao.saveThoughtVersion(before);
		ChangeBuilder eventChanges = new ChangeBuilder(event);
		eventChanges.recordNewThought();
		eventChanges.recordSpecialValueEad(0);
		// edited here after the sender's changes
		event.setAllDay(true);
		event.setModifiedDate(new Timestamp(System.currentTimeMillis() + 60_000));
		thoughtDao.updateThought(event, true);

		// Sends the collection's own pending changes back through the extractor, as if they had
		// been received.
		new ChangeExtractor(collection, entries(changeDao.listPendingChanges(collection.getCollectionId()))).processChanges();

		assertEquals("Late idea, refined", thoughtDao.getThought(idea.getId()).getTitle());
		assertTrue(((ThoughtEvent) thoughtDao.getThought(event.getId())).isAllDay());
		int syncVersions = 0;
		for (SimpleThoughtVersion summary : versionDao.listThoughtVersions(event.getId())) {
			syncVersions += versionDao.getThoughtVersion(summary.getThoughtVersionId()).isCreatedBySync() ? 1 : 0;
		}
		assertEquals(2, syncVersions);
	}

	@Test
	void syncHelperKeepsStateAndPacksPayloads() {
		CommonSettingDao settings = DaoService.getDao2(CommonSettingDao.class);
		// A time 60 s ahead is stored under "sed", and with it isSyncSuspended must report true.
		settings.saveCommonSetting("sed", String.valueOf(System.currentTimeMillis() + 60_000));
		settings.saveCommonSetting("sai", "account");
		settings.saveCommonSetting("sodi", "device-2");
		assertTrue(SyncHelper.isSyncSuspended());
		assertTrue(SyncHelper.hasSyncAccount());
		assertEquals("device-2", SyncHelper.getTargetDeviceId());

		// clearSyncData must drop the account and every stored change; removing "sodi" afterwards
		// makes getTargetDeviceId throw instead of returning a value.
		SyncHelper.clearSyncData();
		settings.saveCommonSetting("sed", "");
		assertFalse(SyncHelper.isSyncSuspended());
		assertFalse(SyncHelper.hasSyncAccount());
		assertEquals(0, changeDao.countChanges());
		settings.deleteCommonSetting("sodi");
		assertThrows(ThoughtDataException.class, SyncHelper::getTargetDeviceId);

		ThoughtCollection collection = TestDatabase.newCollection("helper", false);
		assertFalse(SyncHelper.isCollectionInSync(collection.getCollectionId()));
		// The collection is created with the flag false and only counts as in sync after
		// markInSync; its new pending title change must then show up under its external id.
		SyncHelper.markInSync(collection);
		assertTrue(SyncHelper.isCollectionInSync(collection.getCollectionId()));
		new ChangeBuilder(newThought(collection, "Pending")).recordTitleChange("Pending 2");
		List<Map<String, List<Change>>> pending = SyncHelper.getPendingChangesByCollection();
		assertTrue(pending.stream().anyMatch(entry -> entry.containsKey(collection.getExternalColId())));
		assertEquals("helper", SyncHelper.getCollectionName(collection.getExternalColId()));
		SyncHelper.markAllOutOfSync();
		assertTrue(SyncHelper.getCollectionsInSync().isEmpty());

		// With an empty change list, the payload still carries the source device id and falls back
		// to UNKNOWN_VALUE for col_id.
		Map<String, Object> packet = SyncHelper.fromJsonBytes(SyncHelper.buildPayload(new ArrayList<>(), "own"));
		assertEquals("own", packet.get("source_device_id"));
		assertEquals(SyncHelper.UNKNOWN_VALUE, packet.get("col_id"));
	}

	/**
	 * Builds the smallest change map the extractor reads: the thought's mobile id, the enum name
	 * of the type and the date as a string of milliseconds. A random change id keeps each
	 * ChangeSuccess key distinct.
	 */
	private static Map<String, Object> change(Thought thought, SyncChangeType type, long date) {
		Map<String, Object> change = new HashMap<>();
		change.put(ChangeEntryType.CH_THOUGHT_ID.getKey(), thought.getMobileThoughtId());
		change.put(ChangeEntryType.CH_CHANGE_TYPE.getKey(), type.name());
		change.put(ChangeEntryType.CH_DATE.getKey(), String.valueOf(date));
		change.put(ChangeEntryType.CH_CHANGE_ID.getKey(), UUID.randomUUID().toString());
		return change;
	}
}
