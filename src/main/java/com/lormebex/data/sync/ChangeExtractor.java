/*
 * Applies a batch of incoming sync change entries, each a string-keyed map, to the local thought
 * store through the DAO layer. processChanges makes three passes over the batch. The first creates
 * or overwrites thoughts from NEW_THOUGHT entries and collects their tag and child lists. The
 * middle steps apply those tags and parent-child links once every new thought exists. The last
 * pass walks the list again, skips entries already recorded, and sends the rest by change type to
 * a process method. Each field change compares its change date with the thought's reference
 * modified date: an older change becomes a back-dated version record built by createVersion, and a
 * newer one is written to the thought directly. Every entry that gets through is stored as a
 * change success, so later calls skip it.
 */
package com.lormebex.data.sync;

import com.lormebex.core.preferences.PreferenceAccessor;
import com.lormebex.core.util.LogHelper;
import com.lormebex.data.ThoughtDataException;
import com.lormebex.data.dao.AttachmentDao;
import com.lormebex.data.dao.AttachmentPartDao;
import com.lormebex.data.dao.ChangeSuccessDao;
import com.lormebex.data.dao.DaoService;
import com.lormebex.data.dao.TagDao;
import com.lormebex.data.dao.ThoughtChildDao;
import com.lormebex.data.dao.ThoughtCollectionDao;
import com.lormebex.data.dao.ThoughtDao;
import com.lormebex.data.dao.ThoughtVersionDao;
import com.lormebex.data.database.util.DatabaseHelper;
import com.lormebex.data.database.util.DateHelper;
import com.lormebex.data.model.Attachment;
import com.lormebex.data.model.AttachmentPart;
import com.lormebex.data.model.AttachmentWithoutPayload;
import com.lormebex.data.model.Thought;
import com.lormebex.data.model.ThoughtChild;
import com.lormebex.data.model.ThoughtCollection;
import com.lormebex.data.model.ThoughtState;
import com.lormebex.data.model.ThoughtType;
import com.lormebex.data.model.ThoughtVersion;
import com.lormebex.data.model.subthought.ProjectCategory;
import com.lormebex.data.model.subthought.ProjectEstimationType;
import com.lormebex.data.model.subthought.ProjectPriority;
import com.lormebex.data.model.subthought.ProjectState;
import com.lormebex.data.model.subthought.ThoughtEvent;
import com.lormebex.data.model.subthought.ThoughtProject;
import com.lormebex.data.model.subthought.ThoughtTask;
import com.lormebex.data.model.subversions.ThoughtEventVersion;
import com.lormebex.data.model.subversions.ThoughtProjectVersion;
import com.lormebex.data.model.subversions.ThoughtTaskVersion;
import com.lormebex.data.model.sync.ChangeSuccess;
import com.lormebex.data.model.sync.SyncChangeType;
import com.lormebex.data.model.util.ModelHelper;
import com.lormebex.data.model.util.SortIndexHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Holds caches that last for the lifetime of one instance and carry over between calls to
 * processChanges, so an instance remembers which thoughts it has already snapshotted and which
 * reference dates it uses; a new instance starts with empty caches.
 */
public class ChangeExtractor {
    private static final boolean DEBUG_MODE = false;

    /**
     * The raw entries, read in list order by both loops of processChanges; each map is read
     * through ChangeEntryType keys, and its values are expected as strings, nested maps or string
     * lists depending on the key.
     */
    private final List<Map<String, Object>> changeEntries;

    private final ThoughtDao thoughtDao;
    private final ThoughtChildDao thoughtChildDao;
    private final TagDao tagDao;
    private final AttachmentDao attachmentDao;
    private final AttachmentPartDao attachmentPartDao;
    private final ThoughtVersionDao thoughtVersionDao;
    private final ChangeSuccessDao changeSuccessDao;

    /**
     * Maps a parent's mobile id to the mobile ids of its children. processNewThought fills it, and
     * the middle step of processChanges turns it into link rows; a later entry for the same parent
     * replaces the earlier list, because put overwrites.
     */
    private final Map<String, List<String>> childIdsByThought;
    /**
     * Maps a mobile id to the tag names from its NEW_THOUGHT entry, applied after the first pass;
     * as with the child map, a second entry for the same id replaces the earlier list.
     */
    private final Map<String, List<String>> tagNamesByThought;

    /**
     * Mobile ids this instance has already touched. loadThought adds an id on its first load and
     * snapshots the thought at that moment. processNewThought adds the ids it wrote, so that later
     * loads of those ids take no snapshot. Because it is a list, contains is a linear scan.
     */
    private final List<String> processedThoughtIds;
    /**
     * Reference modified date per mobile id, read by isModifiedAfter; when an id has no entry, the
     * thought's own stored date is used instead.
     */
    private final Map<String, Date> modifiedDateByMobileId;

    /**
     * Collection used for new thoughts, attachments and success records.
     */
    private long collectionId;

    /**
     * Uses the given collection for everything this instance creates; its id is read at once, so
     * the collection must be non-null.
     */
    public ChangeExtractor(ThoughtCollection collection, List<Map<String, Object>> changeEntries) {
        this.changeEntries = changeEntries;

        this.thoughtDao = DaoService.getDao2(ThoughtDao.class);
        this.thoughtChildDao = DaoService.getDao2(ThoughtChildDao.class);
        this.tagDao = DaoService.getDao2(TagDao.class);
        this.attachmentDao = DaoService.getDao2(AttachmentDao.class);
        this.attachmentPartDao = DaoService.getDao2(AttachmentPartDao.class);
        this.changeSuccessDao = DaoService.getDao2(ChangeSuccessDao.class);
        this.thoughtVersionDao = DaoService.getDao2(ThoughtVersionDao.class);

        this.childIdsByThought = new HashMap<>();
        this.tagNamesByThought = new HashMap<>();
        this.processedThoughtIds = new ArrayList<>();
        this.modifiedDateByMobileId = new HashMap<>();

        this.collectionId = collection.getCollectionId();
    }

    /**
     * Resolves the default collection once, at construction; the id is stored as a long, so a
     * later change of default does not move where this instance writes new thoughts, attachments
     * and success records.
     */
    public ChangeExtractor(List<Map<String, Object>> changeEntries) {
        this.changeEntries = changeEntries;

        this.thoughtDao = DaoService.getDao2(ThoughtDao.class);
        this.thoughtChildDao = DaoService.getDao2(ThoughtChildDao.class);
        this.tagDao = DaoService.getDao2(TagDao.class);
        this.attachmentDao = DaoService.getDao2(AttachmentDao.class);
        this.attachmentPartDao = DaoService.getDao2(AttachmentPartDao.class);
        this.changeSuccessDao = DaoService.getDao2(ChangeSuccessDao.class);
        this.thoughtVersionDao = DaoService.getDao2(ThoughtVersionDao.class);

        this.childIdsByThought = new HashMap<>();
        this.tagNamesByThought = new HashMap<>();
        this.processedThoughtIds = new ArrayList<>();
        this.modifiedDateByMobileId = new HashMap<>();

        ThoughtCollectionDao collectionDao = DaoService.getDao2(ThoughtCollectionDao.class);
        ThoughtCollection collection = collectionDao.getDefaultThoughtCollection();
        this.collectionId = collection.getCollectionId();
    }

    /**
     * Synchronized on the instance, so concurrent calls on one extractor run one after another and
     * share its caches; separate instances are not coordinated by this lock.
     */
    public synchronized void processChanges() {
        // First pass: only NEW_THOUGHT entries are acted on here, so every thought named in the
        // batch exists before tags, links and field changes refer to it. This loop has no
        // try/catch, so an exception from processNewThought or a DAO call leaves the method before
        // the later passes run.
        for (Map<String, Object> change : changeEntries) {
            SyncChangeType type = getChangeType(change);
            // The thought id is read from the top level of the entry; processNewThought reads a
            // second id from the nested payload and uses that one for its caches and collected
            // lists.
            String mobileId = (String) change.get(ChangeEntryType.CH_THOUGHT_ID.getKey());
            String changeId = (String) change.get(ChangeEntryType.CH_CHANGE_ID.getKey());
            String changeDateStr = (String) change.get(ChangeEntryType.CH_DATE.getKey());

            // A missing date string leaves -1, which counts as older than any thought whose
            // modified time is zero or more, so an existing thought goes down the version lookup
            // below.
            long changeDateVal = -1;
            if(changeDateStr != null)
                changeDateVal = Long.valueOf(changeDateStr);

            if (type == SyncChangeType.NEW_THOUGHT) {
                // Entries whose change id already has a success record were applied by an earlier
                // call and are skipped entirely, including their tag and child lists.
                if (!hasChangeSuccess(changeId)) {

                    Thought thought = thoughtDao.getThoughtByUid(mobileId);
                    ThoughtVersion thoughtVersion = null;
                    // When the thought exists and its reference date is later than this entry's
                    // date, the entry is treated as history. The version stored for that date is
                    // copied into a new version, and processNewThought then writes the incoming
                    // values into that copy instead of the thought. Example: the stored thought
                    // was modified at 5000, the entry is dated 4000, and a version is found for
                    // 4000, so a version is saved and the thought keeps its fields. If no version
                    // is found, thoughtVersion stays null and the thought itself is overwritten.
                    if(thought != null && isModifiedAfter(thought, changeDateVal)) {
                        ThoughtVersion oldVersion = thoughtVersionDao.getThoughtVersionAt(thought.getId(), changeDateVal);
                        if(oldVersion != null) {
                            thoughtVersion = createVersion(thought, oldVersion, changeDateVal);
                            thoughtVersion.setCreatedBySync(true);
                        }
                    }


                    processNewThought(change, mobileId, thought, thoughtVersion);
                    // The success record is written even when processNewThought returned early on
                    // a malformed entry, so such an entry is not retried.
                    recordChangeSuccess(changeId);
                }
            }
        }

        // Tags collected from NEW_THOUGHT entries are applied only now, after all those thoughts
        // have been saved; each thought is looked up again by mobile id to get its stored id and
        // collection. The thought's own collection id is passed here, whereas processTagChanged
        // uses the active collection from preferences.
        if (tagNamesByThought.size() > 0) {
            for (String mobileId : tagNamesByThought.keySet()) {
                Thought thought = thoughtDao.getThoughtByUid(mobileId);
                List<String> tagNames = tagNamesByThought.get(mobileId);
                tagDao.replaceTagsForThought(thought.getId(), new HashSet<String>(tagNames), thought.getCollectionId());
            }
        }

        // Parent-child links are built only after every NEW_THOUGHT entry has run, because a child
        // may appear later in the batch than its parent. A parent or child that cannot be found is
        // skipped without a log line.
        if (childIdsByThought.size() > 0) {
            for (String mobileId : childIdsByThought.keySet()) {
                Thought parent = thoughtDao.getThoughtByUid(mobileId);
                List<String> childrenIds = childIdsByThought.get(mobileId);
                if (parent != null) {
                    List<ThoughtChild> existingParentChildren = thoughtChildDao.listThoughtChildLinks(parent.getId());

                    // Example: the parent already links to children with ids 7 and 9, and the list
                    // names thoughts whose ids are 9 and 12. Only 12 gets a new link row and a
                    // sortSiblingsFirst call. Existing links that the list does not name are kept.
                    for (String childId : childrenIds) {
                        Thought child = thoughtDao.getThoughtByUid(childId);
                        if (child != null) {
                            boolean isIdenticalParent = false;
                            if (existingParentChildren != null && existingParentChildren.size() > 0) {
                                for (ThoughtChild existingLink : existingParentChildren) {
                                    if (existingLink.getChildId() == child.getId()) {
                                        isIdenticalParent = true;
                                        break;
                                    }
                                }
                            }

                            if (!isIdenticalParent) {
                                ThoughtChild newParentChildData = new ThoughtChild();
                                newParentChildData.setChildId(child.getId());
                                newParentChildData.setParentId(parent.getId());

                                thoughtChildDao.saveThoughtChild(newParentChildData);
                                SortIndexHelper.sortSiblingsFirst(child.getId(), thoughtDao);

                            }

                        }
                    }
                }
            }
        }

        // Last pass over all entries in their original order. Each entry runs inside its own try
        // block, so a failing entry is logged and the loop moves on to the next one.
        for (Map<String, Object> change : changeEntries) {
            try {
                SyncChangeType type = getChangeType(change);
                String mobileId = (String) change.get(ChangeEntryType.CH_THOUGHT_ID.getKey());
                String changeId = (String) change.get(ChangeEntryType.CH_CHANGE_ID.getKey());

                // NEW_THOUGHT entries handled in the first pass already have success records, so
                // this check also keeps them away from the dispatch below, together with anything
                // recorded by earlier calls.
                if (isChangeProcessed(changeId)) {
                    continue;
                }

                // DELETED and MODIFIED_STATE share one handler below; everything else maps one
                // type to one method.
                if (type == SyncChangeType.MODIFIED_TITLE) {
                    processThoughtTitle(change, mobileId);
                } else if (type == SyncChangeType.DELETED || type == SyncChangeType.MODIFIED_STATE) {
                    processThoughtState(change, mobileId);
                } else if (type == SyncChangeType.MODIFIED_COLOR) {
                    processThoughtMarkerColors(change, mobileId);
                } else if (type == SyncChangeType.MODIFIED_CONTENT) {
                    processThoughtContent(change, mobileId);
                } else if (type == SyncChangeType.MODIFIED_SPECIAL_VALUE_PC) {
                    processProjectCategory(change, mobileId);
                } else if (type == SyncChangeType.MODIFIED_SPECIAL_VALUE_PS) {
                    processProjectState(change, mobileId);
                } else if (type == SyncChangeType.MODIFIED_SPECIAL_VALUE_PSD) {
                    processProjectStartDate(change, mobileId);
                } else if (type == SyncChangeType.MODIFIED_SPECIAL_VALUE_PED) {
                    processProjectEndDate(change, mobileId);
                } else if (type == SyncChangeType.MODIFIED_SPECIAL_VALUE_PP) {
                    processProjectPriority(change, mobileId);
                } else if (type == SyncChangeType.MODIFIED_SPECIAL_VALUE_TC) {
                    processTaskCategory(change, mobileId);
                } else if (type == SyncChangeType.MODIFIED_SPECIAL_VALUE_TS) {
                    processTaskState(change, mobileId);
                } else if (type == SyncChangeType.MODIFIED_SPECIAL_VALUE_TSD) {
                    processTaskStartDate(change, mobileId);
                } else if (type == SyncChangeType.MODIFIED_SPECIAL_VALUE_TED) {
                    processTaskEndDate(change, mobileId);
                } else if (type == SyncChangeType.MODIFIED_SPECIAL_VALUE_TP) {
                    processTaskPriority(change, mobileId);
                } else if (type == SyncChangeType.MODIFIED_SPECIAL_VALUE_TET) {
                    processTaskEstimationType(change, mobileId);
                } else if (type == SyncChangeType.MODIFIED_SPECIAL_VALUE_TEV) {
                    processTaskEstimationValue(change, mobileId);
                } else if (type == SyncChangeType.MODIFIED_SPECIAL_VALUE_ESD) {
                    processEventStartDate(change, mobileId);
                } else if (type == SyncChangeType.MODIFIED_SPECIAL_VALUE_EED) {
                    processEventEndDate(change, mobileId);
                } else if (type == SyncChangeType.MODIFIED_SPECIAL_VALUE_EL) {
                    processEventLocation(change, mobileId);
                } else if (type == SyncChangeType.MODIFIED_SPECIAL_VALUE_EAD) {
                    processEventAllDay(change, mobileId);
                } else if (type == SyncChangeType.TAG_CHANGED) {
                    processTagChanged(change, mobileId);
                } else if (type == SyncChangeType.ADD_CHILD) {
                    processAddChild(change, mobileId);
                } else if (type == SyncChangeType.REMOVE_CHILD) {
                    processRemoveChild(change, mobileId);
                } else if (type == SyncChangeType.NEW_ATTACHMENT) {
                    processNewAttachment(change, mobileId);
                } else if (type == SyncChangeType.DELETED_ATTACHMENT) {
                    processDeletedAttachment(change, mobileId);
                } else if (type == SyncChangeType.MODIFIED_ATTACHMENT_DESCRIPTION) {
                    processChangedAttachmentDescription(change, mobileId);
                } else if (type == SyncChangeType.DELETE_COLLECTION) {
                    processDeleteCollection(change);
                } else if (type != SyncChangeType.NEW_THOUGHT) {
                    // NEW_THOUGHT changes are handled in the first pass
                    LogHelper.logError("Error in processAllChanges: Missing implementation for: " + type, new Exception());
                }

                // Reached whenever the handler returned without throwing, including its early
                // returns for unknown thoughts or missing input, so those entries are also marked
                // done. An entry whose handler threw gets no record and is attempted again if the
                // same entry is passed to a later call.
                recordChangeSuccess(changeId);
            } catch (Exception e) {
                LogHelper.logError("ChangeExtractError:", e);
            }
        }

    }

    /**
     * The value under the collection-id key is used as a collection name for the lookup. A
     * matching collection is not removed but marked as not in sync, and an unknown name is
     * ignored.
     */
    private void processDeleteCollection(Map<String, Object> change) {
        String collectionId = (String) change.get(ChangeEntryType.CH_COLLECTION_ID.getKey());
        if(collectionId == null) {
            LogHelper.log("ERROR processDeleteCollection: no col ID input.");
            return;
        }

        ThoughtCollectionDao collectionDao = DaoService.getDao2(ThoughtCollectionDao.class);
        ThoughtCollection collection = collectionDao.getThoughtCollectionByName(collectionId);
        if(collection != null) {
            collection.setInSync(false);
            collectionDao.updateThoughtCollection(collection);
        }
    }

    /**
     * Looks the attachment up by the external id carried in the nested attachment map, not by the
     * change's thought id; an attachment not stored locally is ignored.
     */
    private void processChangedAttachmentDescription(Map<String, Object> change, String mobileId) {
        Map<String, Object> attachmentEntry = (Map<String, Object>) change.get(ChangeEntryType.CH_ATTACHMENT_COMPLETE.getKey());
        if(attachmentEntry == null || attachmentEntry.size() == 0) {
            LogHelper.log("ERROR processChangedAttachmentDescription: no correct attachment input.");
            return;
        }

        String attachmentId = (String) attachmentEntry.get(ChangeEntryType.CH_ATTACHMENT_ID.getKey());
        String description = (String) attachmentEntry.get(ChangeEntryType.CH_ATTACHMENT_DESCRIPTION.getKey());

        AttachmentWithoutPayload att = attachmentDao.getAttachmentWithoutPayloadByName(attachmentId);
        if(att != null) {
            att.setDescription(description);
            attachmentDao.updateAttachmentMetadata(att);
        }
    }

    /**
     * Here the attachment id is read from the change map itself, not from a nested attachment map
     * as in the description change. A missing id, or an attachment not stored locally, ends the
     * method without a log line.
     */
    private void processDeletedAttachment(Map<String, Object> change, String mobileId) {
        String attachmentId = (String) change.get(ChangeEntryType.CH_ATTACHMENT_ID.getKey());
        if(attachmentId == null)
            return;

        AttachmentWithoutPayload att = attachmentDao.getAttachmentWithoutPayloadByName(attachmentId);
        if(att != null) {
            attachmentDao.deleteAttachment(att.getAttachmentId());
        }
    }

    /**
     * Stores an incoming attachment, which may arrive in several parts across separate entries.
     * Parts are kept in the part table under the external attachment id until the stored count
     * plus the arriving part equals the announced total; then the bytes are joined and the
     * attachment row is written. The owning thought must already exist, and loadThought snapshots
     * it on first touch.
     */
    private void processNewAttachment(Map<String, Object> change, String mobileId) {
        Thought thought = loadThought(mobileId);
        if(thought == null) {
            LogHelper.log("WARN processNewAttachment: no related thought found - attachement will be skipped.");
            return;
        }

        Map<String, Object> attachmentEntry = (Map<String, Object>) change.get(ChangeEntryType.CH_ATTACHMENT_COMPLETE.getKey());
        if(attachmentEntry == null || attachmentEntry.size() == 0) {
            LogHelper.log("ERROR processNewAttachment: no correct attachment input.");
            return;
        }

        String filename = (String) attachmentEntry.get(ChangeEntryType.CH_ATTACHMENT_FILENAME.getKey());
        String attachmentId = (String) attachmentEntry.get(ChangeEntryType.CH_ATTACHMENT_ID.getKey());
        String attachedDateStr = (String) attachmentEntry.get(ChangeEntryType.CH_ATTACHMENT_CDATE.getKey());
        String modifiedDateStr = (String) attachmentEntry.get(ChangeEntryType.CH_ATTACHMENT_MDATE.getKey());
        String sizeStr = (String) attachmentEntry.get(ChangeEntryType.CH_ATTACHMENT_SIZE.getKey());
        String description = (String) attachmentEntry.get(ChangeEntryType.CH_ATTACHMENT_DESCRIPTION.getKey());
        String payloadBase64 = (String) attachmentEntry.get(ChangeEntryType.CH_ATTACHMENT_PAYLOAD.getKey());
        String numberAllPartsStr = (String) attachmentEntry.get(ChangeEntryType.CH_ATTACHMENT_NUMBER_OF_ALL_PARTS.getKey());
        String partNumberStr = (String) attachmentEntry.get(ChangeEntryType.CH_ATTACHMENT_PART_NUMBER.getKey());

        // Every numeric field must parse; a missing or non-numeric value throws here, and the
        // second-pass catch logs it and leaves the entry unrecorded.
        Timestamp attachedDate = new Timestamp(Long.valueOf(attachedDateStr));
        long size = Long.valueOf(sizeStr);
        long numberAllParts = Long.valueOf(numberAllPartsStr);
        long partNumber = Long.valueOf(partNumberStr);
        // The payload is decoded before the part logic runs, so each part arrives as its own
        // Base64 string and is stored already decoded.
        byte[] payload = Base64.getDecoder().decode(payloadBase64);

        // A single-part attachment is saved straight away; unlike the multi-part path below, no
        // stored attachment with the same external id is looked up or compared by date.
        if(numberAllParts == 1) {
            Attachment att = new Attachment();
            att.setAttachedDate(attachedDate);
            att.setDescription(description);
            att.setExternalAttachmentId(attachmentId);
            att.setFilename(filename);
            // An empty modified-date string means the attachment has no modified date.
            if(!modifiedDateStr.isEmpty())
                att.setModifiedDate(new Timestamp(Long.valueOf(modifiedDateStr)));
            att.setPayload(payload);
            att.setSize(size);
            att.setThoughtId(thought.getId());
            att.setCollectionId(collectionId);

            attachmentDao.saveAttachment(att);
        } else {
            // Example with a total of 3: the first two entries find 0 and then 1 stored parts, so
            // 0+1 and 1+1 both differ from 3 and each payload is saved as a part. The third entry
            // finds 2, 2+1 equals 3, and the attachment is assembled. The check counts stored rows
            // rather than reading part numbers, so a repeated part also moves the count forward.
            long storedParts = attachmentPartDao.countAttachmentPartsByName(attachmentId);
            if(storedParts + 1 == numberAllParts) {
                // last part arrived
                List<AttachmentPart> storedAttachmentParts = attachmentPartDao.listAttachmentPartsByName(attachmentId);

                ByteArrayOutputStream stream = new ByteArrayOutputStream( );
                try {
                    for(AttachmentPart part : storedAttachmentParts)
                        stream.write(part.getPartData());
                    stream.write(payload);
                } catch (IOException e) {
                    LogHelper.logError("Can't read payload of attachment parts", e);
                }

                byte[] dbPayload = stream.toByteArray();

                // With no stored attachment, the assembled one is inserted. With a stored one, it
                // is replaced only when the incoming modified date is later, or when the stored
                // row has no date and the incoming one has one. Example: stored 1000 and incoming
                // 2000 leads to delete and insert; stored 2000 with incoming 1000, or with an
                // empty incoming date, writes nothing.
                boolean performDelete = false;
                boolean performInsert = false;
                AttachmentWithoutPayload dbAtt = attachmentDao.getAttachmentWithoutPayloadByName(attachmentId);
                if(dbAtt != null) {
                    Timestamp dbModDate = dbAtt.getModifiedDate();
                    Timestamp changeModDate = null;
                    if(!modifiedDateStr.isEmpty())
                        changeModDate = new Timestamp(Long.valueOf(modifiedDateStr));

                    if(dbModDate == null && changeModDate != null) {
                        performDelete = true;
                        performInsert = true;
                    }

                    if(dbModDate != null && changeModDate != null && dbModDate.before(changeModDate)) {
                        performDelete = true;
                        performInsert = true;
                    }
                } else {
                    performInsert = true;
                }

                if(performDelete && dbAtt != null)
                    attachmentDao.deleteAttachment(dbAtt.getAttachmentId());

                if(performInsert) {
                    Attachment att = new Attachment();
                    att.setAttachedDate(attachedDate);
                    att.setDescription(description);
                    att.setExternalAttachmentId(attachmentId);
                    att.setFilename(filename);
                    if (!modifiedDateStr.isEmpty())
                        att.setModifiedDate(new Timestamp(Long.valueOf(modifiedDateStr)));
                    att.setPayload(dbPayload);
                    att.setSize(size);
                    att.setThoughtId(thought.getId());
                    att.setCollectionId(collectionId);

                    attachmentDao.saveAttachment(att);
                }
                // Stored parts are removed after assembly whether or not the attachment was
                // written, so the next transfer under this id starts counting from zero.
                attachmentPartDao.deleteAttachmentPartsByName(attachmentId);
            } else {
                // store part in DB
                AttachmentPart part = new AttachmentPart();
                // The part is keyed by the external attachment id, which is what
                // countAttachmentPartsByName and listAttachmentPartsByName look up later.
                part.setParentAttachmentId(attachmentId);
                part.setPartData(payload);
                part.setPartNumber(partNumber);
                part.setPartOf(numberAllParts);
                attachmentPartDao.saveAttachmentPart(part);
            }
        }
    }

    /**
     * Removes the link between this parent and the child, if one exists. Returns quietly when
     * either thought is unknown.
     */
    private void processRemoveChild(Map<String, Object> change, String mobileId) {
        // The child is loaded before the parent, so it is snapshotted first; if the child is
        // unknown, the parent is not loaded at all.
        String childId = (String) change.get(ChangeEntryType.CH_REMOVE_CHILD_ID.getKey());
        Thought childThought = loadThought(childId);
        if(childThought == null)
            return;

        Thought parentThought = loadThought(mobileId);
        if(parentThought == null)
            return;
        List<ThoughtChild> parentChildren = thoughtChildDao.listThoughtChildLinks(parentThought.getId());
        ThoughtChild link = null;
        // Only the parent's own links are searched, so a child linked under some other parent
        // leaves nothing to delete. The child id of the matched link is what gets passed to
        // deleteThoughtChildren.
        for(ThoughtChild candidate : parentChildren) {
            if(candidate.getChildId() == childThought.getId()) {
                link = candidate;
                break;
            }
        }

        if(link != null) {
            thoughtChildDao.deleteThoughtChildren(link.getChildId());
        }
    }

    /**
     * Links the child to the parent only when the child currently has no parent at all. If it
     * already sits under any parent, including a different one, the change has no effect but is
     * still recorded as done.
     */
    private void processAddChild(Map<String, Object> change, String mobileId) {
        String childId = (String) change.get(ChangeEntryType.CH_ADD_CHILD_ID.getKey());
        Thought childThought = loadThought(childId);
        if(childThought == null)
            return;

        Thought parentThought = loadThought(mobileId);
        if(parentThought == null)
            return;

        // getParentThought gives the child's current parent; the new link is written only when
        // that is null.
        Thought dbParent = thoughtChildDao.getParentThought(childThought.getId());
        if(dbParent == null) {
            ThoughtChild childData = new ThoughtChild();
            childData.setChildId(childThought.getId());
            childData.setParentId(parentThought.getId());
            thoughtChildDao.saveThoughtChild(childData);

            SortIndexHelper.sortSiblingsFirst(childThought.getId(), thoughtDao);
        }
    }

    /**
     * Tags are replaced without any date comparison, so an older tag change still overwrites the
     * current tags. The collection id comes from the active collection in preferences rather than
     * from this instance, and unused tags of that collection are pruned right after.
     */
    private void processTagChanged(Map<String, Object> change, String mobileId) {
        List<String> tags = (List<String>) change.get(ChangeEntryType.CH_TAG_NAMES.getKey());
        Thought thought = loadThought(mobileId);
        if(thought == null || tags == null)
            return;

        long activeCollectionId = PreferenceAccessor.getInstance().getActiveCollectionId();
        tagDao.replaceTagsForThought(thought.getId(), new HashSet<String>(tags), activeCollectionId);
        tagDao.pruneTags(activeCollectionId);
        thoughtDao.updateThought(thought, true);
    }

    /**
     * Each field handler from here down to processThoughtTitle, except processThoughtState,
     * follows one pattern. An entry dated before the thought's reference date is stored as a new
     * sync-created version, built from the version for that date with only this field replaced; a
     * later entry is written to the thought itself. Example: with reference date 5000, an entry
     * dated 4000 adds a version, and an entry dated 5000 or 6000 updates the thought. When no
     * version exists for an older entry, the entry is dropped.
     */
    private void processEventAllDay(Map<String, Object> change, String mobileId) {
        long changeDate = Long.valueOf((String) change.get(ChangeEntryType.CH_DATE.getKey()));
        String allDayStr = (String) change.get(ChangeEntryType.CH_EVENT_ALL_DAY.getKey());
        boolean allDay = false;
        // Only the exact string "1" means all-day; a missing value or any other string clears the
        // flag.
        if(allDayStr != null && allDayStr.equals("1"))
            allDay = true;

        Thought thought = loadThought(mobileId);
        if(thought == null)
            return;

        if(isModifiedAfter(thought, changeDate)) {
            // The version returned for the change date is the base for the copy, so the new
            // version shows the thought as it stood at that date plus this one field.
            ThoughtVersion version = thoughtVersionDao.getThoughtVersionAt(thought.getId(), changeDate);
            if(version != null) {
                // createVersion builds the subtype named by the stored version's type, so this
                // cast needs that version to be an event version; a mismatch throws
                // ClassCastException, which the second pass logs.
                ThoughtEventVersion eventVersion = (ThoughtEventVersion) createVersion(thought, version, changeDate);
                if(eventVersion != null) {
                    eventVersion.setAllDay(allDay);
                    eventVersion.setCreatedBySync(true);
                    // Saved as a separate version record; on this path the thought row itself is
                    // not touched.
                    thoughtVersionDao.saveThoughtVersion(eventVersion);
                }
            }
        } else {
            // The direct path casts the loaded thought, so a change of this kind for a thought
            // that is not an event throws; the second pass logs it and leaves the entry
            // unrecorded.
            ThoughtEvent event = (ThoughtEvent) thought;
            event.setAllDay(allDay);
            thoughtDao.updateThought(event, true);
        }
    }

    private void processEventLocation(Map<String, Object> change, String mobileId) {
        long changeDate = Long.valueOf((String) change.get(ChangeEntryType.CH_DATE.getKey()));
        // A missing location is stored as null.
        String location = (String) change.get(ChangeEntryType.CH_EVENT_LOCATION.getKey());

        Thought thought = loadThought(mobileId);
        if(thought == null)
            return;

        if(isModifiedAfter(thought, changeDate)) {
            ThoughtVersion version = thoughtVersionDao.getThoughtVersionAt(thought.getId(), changeDate);
            if(version != null) {
                ThoughtEventVersion eventVersion = (ThoughtEventVersion) createVersion(thought, version, changeDate);
                if(eventVersion != null) {
                    eventVersion.setLocation(location);
                    eventVersion.setCreatedBySync(true);
                    thoughtVersionDao.saveThoughtVersion(eventVersion);
                }
            }
        } else {
            ThoughtEvent event = (ThoughtEvent) thought;
            event.setLocation(location);
            thoughtDao.updateThought(event, true);
        }
    }

    private void processEventEndDate(Map<String, Object> change, String mobileId) {
        long changeDate = Long.valueOf((String) change.get(ChangeEntryType.CH_DATE.getKey()));
        String endDateStr = (String) change.get(ChangeEntryType.CH_EVENT_END_DATE.getKey());
        Timestamp endDate = null;
        // An empty string stands for no end date and stores null.
        if(!endDateStr.isEmpty())
            endDate = new Timestamp(Long.valueOf(endDateStr));

        Thought thought = loadThought(mobileId);
        if(thought == null)
            return;

        if(isModifiedAfter(thought, changeDate)) {
            ThoughtVersion version = thoughtVersionDao.getThoughtVersionAt(thought.getId(), changeDate);
            if(version != null) {
                ThoughtEventVersion eventVersion = (ThoughtEventVersion) createVersion(thought, version, changeDate);
                if(eventVersion != null) {
                    eventVersion.setEndDate(endDate);
                    eventVersion.setCreatedBySync(true);
                    thoughtVersionDao.saveThoughtVersion(eventVersion);
                }
            }
        } else {
            ThoughtEvent event = (ThoughtEvent) thought;
            event.setEndDate(endDate);
            thoughtDao.updateThought(event, true);
        }
    }

    private void processEventStartDate(Map<String, Object> change, String mobileId) {
        long changeDate = Long.valueOf((String) change.get(ChangeEntryType.CH_DATE.getKey()));
        String startDateStr = (String) change.get(ChangeEntryType.CH_EVENT_START_DATE.getKey());
        Timestamp startDate = null;
        // The date is parsed before the thought is loaded, so a malformed date throws even when
        // the thought is unknown.
        if(!startDateStr.isEmpty())
            startDate = new Timestamp(Long.valueOf(startDateStr));

        Thought thought = loadThought(mobileId);
        if(thought == null)
            return;

        if(isModifiedAfter(thought, changeDate)) {
            ThoughtVersion version = thoughtVersionDao.getThoughtVersionAt(thought.getId(), changeDate);
            if(version != null) {
                ThoughtEventVersion eventVersion = (ThoughtEventVersion) createVersion(thought, version, changeDate);
                if(eventVersion != null) {
                    eventVersion.setStartDate(startDate);
                    eventVersion.setCreatedBySync(true);
                    thoughtVersionDao.saveThoughtVersion(eventVersion);
                }
            }
        } else {
            ThoughtEvent event = (ThoughtEvent) thought;
            event.setStartDate(startDate);
            thoughtDao.updateThought(event, true);
        }
    }

    private void processTaskEstimationValue(Map<String, Object> change, String mobileId) {
        long changeDate = Long.valueOf((String) change.get(ChangeEntryType.CH_DATE.getKey()));
        // The estimation value arrives as text and is parsed as a float, for example "2.5" gives
        // 2.5.
        float estValue = Float.valueOf((String) change.get(ChangeEntryType.CH_TASK_ESTIMATION_VALUE.getKey()));

        Thought thought = loadThought(mobileId);
        if(thought == null)
            return;

        if(isModifiedAfter(thought, changeDate)) {
            ThoughtVersion version = thoughtVersionDao.getThoughtVersionAt(thought.getId(), changeDate);
            if(version != null) {
                ThoughtTaskVersion taskVersion = (ThoughtTaskVersion) createVersion(thought, version, changeDate);
                if(taskVersion != null) {
                    taskVersion.setEstimationValue(estValue);
                    taskVersion.setCreatedBySync(true);
                    thoughtVersionDao.saveThoughtVersion(taskVersion);
                }
            }
        } else {
            ThoughtTask task = (ThoughtTask) thought;
            task.setEstimationValue(estValue);
            thoughtDao.updateThought(task, true);
        }
    }

    /**
     * The declared ThoughtDataException is not caught here; it reaches the try block in
     * processChanges.
     */
    private void processTaskEstimationType(Map<String, Object> change, String mobileId) throws ThoughtDataException {
        long changeDate = Long.valueOf((String) change.get(ChangeEntryType.CH_DATE.getKey()));
        String estTypeStr = (String) change.get(ChangeEntryType.CH_TASK_ESTIMATION_TYPE.getKey());
        // The incoming integer is mapped through ProjectEstimationType and back with getValue, so
        // only what that enum lookup yields is stored.
        ProjectEstimationType estType = ProjectEstimationType.getProjectEstimationType(Integer.valueOf(estTypeStr));

        Thought thought = loadThought(mobileId);
        if(thought == null)
            return;

        if(isModifiedAfter(thought, changeDate)) {
            ThoughtVersion version = thoughtVersionDao.getThoughtVersionAt(thought.getId(), changeDate);
            if(version != null) {
                ThoughtTaskVersion taskVersion = (ThoughtTaskVersion) createVersion(thought, version, changeDate);
                if(taskVersion != null) {
                    taskVersion.setEstimationType(estType.getValue());
                    taskVersion.setCreatedBySync(true);
                    thoughtVersionDao.saveThoughtVersion(taskVersion);
                }
            }
        } else {
            ThoughtTask task = (ThoughtTask) thought;
            task.setEstimationType(estType.getValue());
            thoughtDao.updateThought(task, true);
        }
    }

    private void processTaskPriority(Map<String, Object> change, String mobileId) {
        long changeDate = Long.valueOf((String) change.get(ChangeEntryType.CH_DATE.getKey()));
        String priorityStr = (String) change.get(ChangeEntryType.CH_TASK_PRIORITY.getKey());
        // Tasks reuse the project priority enum, and the task state and category handlers below
        // use the project state and category enums, so task and project codes go through the same
        // mappings.
        ProjectPriority priority = ProjectPriority.getProjectPriority(Integer.valueOf(priorityStr));

        Thought thought = loadThought(mobileId);
        if(thought == null)
            return;

        if(isModifiedAfter(thought, changeDate)) {
            ThoughtVersion version = thoughtVersionDao.getThoughtVersionAt(thought.getId(), changeDate);
            if(version != null) {
                ThoughtTaskVersion taskVersion = (ThoughtTaskVersion) createVersion(thought, version, changeDate);
                if(taskVersion != null) {
                    taskVersion.setTaskPriority(priority.getValue());
                    taskVersion.setCreatedBySync(true);
                    thoughtVersionDao.saveThoughtVersion(taskVersion);
                }
            }
        } else {
            ThoughtTask task = (ThoughtTask) thought;
            task.setTaskPriority(priority.getValue());
            thoughtDao.updateThought(task, true);
        }
    }

    private void processTaskEndDate(Map<String, Object> change, String mobileId) {
        long changeDate = Long.valueOf((String) change.get(ChangeEntryType.CH_DATE.getKey()));
        String endDateStr = (String) change.get(ChangeEntryType.CH_TASK_END_DATE.getKey());
        Timestamp endDate = null;
        if(!endDateStr.isEmpty())
            endDate = new Timestamp(Long.valueOf(endDateStr));

        Thought thought = loadThought(mobileId);
        if(thought == null)
            return;

        if(isModifiedAfter(thought, changeDate)) {
            ThoughtVersion version = thoughtVersionDao.getThoughtVersionAt(thought.getId(), changeDate);
            if(version != null) {
                ThoughtTaskVersion taskVersion = (ThoughtTaskVersion) createVersion(thought, version, changeDate);
                if(taskVersion != null) {
                    taskVersion.setEndDate(endDate);
                    taskVersion.setCreatedBySync(true);
                    thoughtVersionDao.saveThoughtVersion(taskVersion);
                }
            }
        } else {
            ThoughtTask task = (ThoughtTask) thought;
            task.setEndDate(endDate);
            thoughtDao.updateThought(task, true);
        }
    }

    private void processTaskStartDate(Map<String, Object> change, String mobileId) {
        long changeDate = Long.valueOf((String) change.get(ChangeEntryType.CH_DATE.getKey()));
        String startDateStr = (String) change.get(ChangeEntryType.CH_TASK_START_DATE.getKey());
        Timestamp startDate = null;
        if(!startDateStr.isEmpty())
            startDate = new Timestamp(Long.valueOf(startDateStr));

        Thought thought = loadThought(mobileId);
        if(thought == null)
            return;

        if(isModifiedAfter(thought, changeDate)) {
            ThoughtVersion version = thoughtVersionDao.getThoughtVersionAt(thought.getId(), changeDate);
            if(version != null) {
                ThoughtTaskVersion taskVersion = (ThoughtTaskVersion) createVersion(thought, version, changeDate);
                if(taskVersion != null) {
                    taskVersion.setStartDate(startDate);
                    taskVersion.setCreatedBySync(true);
                    thoughtVersionDao.saveThoughtVersion(taskVersion);
                }
            }
        } else {
            ThoughtTask task = (ThoughtTask) thought;
            task.setStartDate(startDate);
            thoughtDao.updateThought(task, true);
        }
    }

    private void processTaskState(Map<String, Object> change, String mobileId) {
        long changeDate = Long.valueOf((String) change.get(ChangeEntryType.CH_DATE.getKey()));
        String stateStr = (String) change.get(ChangeEntryType.CH_TASK_STATE.getKey());
        ProjectState state = ProjectState.getProjectState(Integer.valueOf(stateStr));
        Thought thought = loadThought(mobileId);
        if(thought == null)
            return;

        if(isModifiedAfter(thought, changeDate)) {
            ThoughtVersion version = thoughtVersionDao.getThoughtVersionAt(thought.getId(), changeDate);
            if(version != null) {
                ThoughtTaskVersion taskVersion = (ThoughtTaskVersion) createVersion(thought, version, changeDate);
                if(taskVersion != null) {
                    taskVersion.setTaskState(state.getValue());
                    taskVersion.setCreatedBySync(true);
                    thoughtVersionDao.saveThoughtVersion(taskVersion);
                }
            }
        } else {
            ThoughtTask task = (ThoughtTask) thought;
            task.setTaskState(state.getValue());
            thoughtDao.updateThought(task, true);
        }
    }

    private void processTaskCategory(Map<String, Object> change, String mobileId) {
        long changeDate = Long.valueOf((String) change.get(ChangeEntryType.CH_DATE.getKey()));
        String categoryStr = (String) change.get(ChangeEntryType.CH_TASK_CATEGORY.getKey());
        ProjectCategory category = ProjectCategory.getProjectCategory(Integer.valueOf(categoryStr));
        Thought thought = loadThought(mobileId);
        if(thought == null)
            return;

        if(isModifiedAfter(thought, changeDate)) {
            ThoughtVersion version = thoughtVersionDao.getThoughtVersionAt(thought.getId(), changeDate);
            if(version != null) {
                ThoughtTaskVersion taskVersion = (ThoughtTaskVersion) createVersion(thought, version, changeDate);
                if(taskVersion != null) {
                    taskVersion.setTaskCategory(category.getValue());
                    taskVersion.setCreatedBySync(true);
                    thoughtVersionDao.saveThoughtVersion(taskVersion);
                }
            }
        } else {
            ThoughtTask task = (ThoughtTask) thought;
            task.setTaskCategory(category.getValue());
            thoughtDao.updateThought(task, true);
        }
    }

    private void processProjectPriority(Map<String, Object> change, String mobileId) {
        long changeDate = Long.valueOf((String) change.get(ChangeEntryType.CH_DATE.getKey()));
        String priorityStr = (String) change.get(ChangeEntryType.CH_PROJECT_PRIORITY.getKey());
        ProjectPriority priority = ProjectPriority.getProjectPriority(Integer.valueOf(priorityStr));
        Thought thought = loadThought(mobileId);
        if(thought == null)
            return;

        if(isModifiedAfter(thought, changeDate)) {
            ThoughtVersion version = thoughtVersionDao.getThoughtVersionAt(thought.getId(), changeDate);
            if(version != null) {
                ThoughtProjectVersion projectVersion = (ThoughtProjectVersion) createVersion(thought, version, changeDate);
                if(projectVersion != null) {
                    projectVersion.setProjectPriority(priority.getValue());
                    projectVersion.setCreatedBySync(true);
                    thoughtVersionDao.saveThoughtVersion(projectVersion);
                }
            }
        } else {
            ThoughtProject project = (ThoughtProject) thought;
            project.setProjectPriority(priority.getValue());
            thoughtDao.updateThought(project, true);
        }
    }

    private void processProjectEndDate(Map<String, Object> change, String mobileId) {
        long changeDate = Long.valueOf((String) change.get(ChangeEntryType.CH_DATE.getKey()));
        String endDateStr = (String) change.get(ChangeEntryType.CH_PROJECT_END_DATE.getKey());
        Timestamp endDate = null;
        if(!endDateStr.isEmpty())
            endDate = new Timestamp(Long.valueOf(endDateStr));

        Thought thought = loadThought(mobileId);
        if(thought == null)
            return;

        if(isModifiedAfter(thought, changeDate)) {
            ThoughtVersion version = thoughtVersionDao.getThoughtVersionAt(thought.getId(), changeDate);
            if(version != null) {
                ThoughtProjectVersion projectVersion = (ThoughtProjectVersion) createVersion(thought, version, changeDate);
                if(projectVersion != null) {
                    projectVersion.setEndDate(endDate);
                    projectVersion.setCreatedBySync(true);
                    thoughtVersionDao.saveThoughtVersion(projectVersion);
                }
            }
        } else {
            ThoughtProject project = (ThoughtProject) thought;
            project.setEndDate(endDate);
            thoughtDao.updateThought(project, true);
        }
    }

    private void processProjectStartDate(Map<String, Object> change, String mobileId) {
        long changeDate = Long.valueOf((String) change.get(ChangeEntryType.CH_DATE.getKey()));
        String startDateStr = (String) change.get(ChangeEntryType.CH_PROJECT_START_DATE.getKey());
        Timestamp startDate = null;
        if(!startDateStr.isEmpty())
            startDate = new Timestamp(Long.valueOf(startDateStr));

        Thought thought = loadThought(mobileId);
        if(thought == null)
            return;

        if(isModifiedAfter(thought, changeDate)) {
            ThoughtVersion version = thoughtVersionDao.getThoughtVersionAt(thought.getId(), changeDate);
            if(version != null) {
                ThoughtProjectVersion projectVersion = (ThoughtProjectVersion) createVersion(thought, version, changeDate);
                if(projectVersion != null) {
                    projectVersion.setStartDate(startDate);
                    projectVersion.setCreatedBySync(true);
                    thoughtVersionDao.saveThoughtVersion(projectVersion);
                }
            }
        } else {
            ThoughtProject project = (ThoughtProject) thought;
            project.setStartDate(startDate);
            thoughtDao.updateThought(project, true);
        }
    }

    private void processProjectState(Map<String, Object> change, String mobileId) {
        long changeDate = Long.valueOf((String) change.get(ChangeEntryType.CH_DATE.getKey()));
        String stateStr = (String) change.get(ChangeEntryType.CH_PROJECT_STATE.getKey());
        ProjectState state = ProjectState.getProjectState(Integer.valueOf(stateStr));
        Thought thought = loadThought(mobileId);
        if(thought == null)
            return;

        if(isModifiedAfter(thought, changeDate)) {
            ThoughtVersion version = thoughtVersionDao.getThoughtVersionAt(thought.getId(), changeDate);
            if(version != null) {
                ThoughtProjectVersion projectVersion = (ThoughtProjectVersion) createVersion(thought, version, changeDate);
                if(projectVersion != null) {
                    projectVersion.setProjectState(state.getValue());
                    projectVersion.setCreatedBySync(true);
                    thoughtVersionDao.saveThoughtVersion(projectVersion);
                }
            }
        } else {
            ThoughtProject project = (ThoughtProject) thought;
            project.setProjectState(state.getValue());
            thoughtDao.updateThought(project, true);
        }
    }

    private void processProjectCategory(Map<String, Object> change, String mobileId) {
        long changeDate = Long.valueOf((String) change.get(ChangeEntryType.CH_DATE.getKey()));
        String categoryStr = (String) change.get(ChangeEntryType.CH_PROJECT_CATEGORY.getKey());
        ProjectCategory category = ProjectCategory.getProjectCategory(Integer.valueOf(categoryStr));
        Thought thought = loadThought(mobileId);
        if(thought == null)
            return;

        if(isModifiedAfter(thought, changeDate)) {
            ThoughtVersion version = thoughtVersionDao.getThoughtVersionAt(thought.getId(), changeDate);
            if(version != null) {
                ThoughtProjectVersion projectVersion = (ThoughtProjectVersion) createVersion(thought, version, changeDate);
                if(projectVersion != null) {
                    projectVersion.setProjectCategory(category.getValue());
                    projectVersion.setCreatedBySync(true);
                    thoughtVersionDao.saveThoughtVersion(projectVersion);
                }
            }
        } else {
            ThoughtProject project = (ThoughtProject) thought;
            project.setProjectCategory(category.getValue());
            thoughtDao.updateThought(project, true);
        }
    }

    /**
     * Content arrives as Base64 of UTF-8 text, and null or empty input stores empty content. The
     * raw copy is the content with every tag-like run removed: the non-greedy pattern turns
     * "<p>Buy <b>milk</b></p>" into "Buy milk".
     */
    private void processThoughtContent(Map<String, Object> change, String mobileId) {
        long changeDate = Long.valueOf((String) change.get(ChangeEntryType.CH_DATE.getKey()));
        String content = (String) change.get(ChangeEntryType.CH_THOUGHT_CONTENT.getKey());
        Thought thought = loadThought(mobileId);
        if(thought == null)
            return;

        if(content == null || content.isEmpty())
            content = "";
        else
            content = new String(Base64.getDecoder().decode(content), StandardCharsets.UTF_8);

        if(isModifiedAfter(thought, changeDate)) {
            ThoughtVersion version = thoughtVersionDao.getThoughtVersionAt(thought.getId(), changeDate);
            if(version != null) {
                // The result of createVersion is used here without a subtype cast, so this path
                // works for any of the four thought types createVersion knows.
                ThoughtVersion contentVersion = createVersion(thought, version, changeDate);
                contentVersion.setContent(content);
                contentVersion.setRawContent(content.replaceAll("\\<.*?>", ""));
                contentVersion.setCreatedBySync(true);
                thoughtVersionDao.saveThoughtVersion(contentVersion);
            }
        } else {
            thought.setContent(content);
            thought.setRawContent(content.replaceAll("\\<.*?>", ""));
            thoughtDao.updateThought(thought, true);
        }
    }

    /**
     * Colour channels arrive as decimal text and are cut to int through Float: "127.9" becomes 127
     * and "255" stays 255. All three are parsed before the thought is loaded.
     */
    private void processThoughtMarkerColors(Map<String, Object> change, String mobileId) {
        long changeDate = Long.valueOf((String) change.get(ChangeEntryType.CH_DATE.getKey()));
        String markerR = (String) change.get(ChangeEntryType.CH_THOUGHT_MARKER_RED.getKey());
        String markerB = (String) change.get(ChangeEntryType.CH_THOUGHT_MARKER_BLUE.getKey());
        String markerG = (String) change.get(ChangeEntryType.CH_THOUGHT_MARKER_GREEN.getKey());
        int intMarkerB = Float.valueOf(markerB).intValue();
        int intMarkerG = Float.valueOf(markerG).intValue();
        int intMarkerR = Float.valueOf(markerR).intValue();
        Thought thought = loadThought(mobileId);
        if(thought == null)
            return;

        if(isModifiedAfter(thought, changeDate)) {
            ThoughtVersion version = thoughtVersionDao.getThoughtVersionAt(thought.getId(), changeDate);
            if(version != null) {
                ThoughtVersion colorVersion = createVersion(thought, version, changeDate);
                colorVersion.setMarkerBlueColor(intMarkerB);
                colorVersion.setMarkerGreenColor(intMarkerG);
                colorVersion.setMarkerRedColor(intMarkerR);
                colorVersion.setCreatedBySync(true);
                thoughtVersionDao.saveThoughtVersion(colorVersion);
            }
        } else {
            thought.setMarkerBlueColor(intMarkerB);
            thought.setMarkerGreenColor(intMarkerG);
            thought.setMarkerRedColor(intMarkerR);
            thoughtDao.updateThought(thought, true);
        }
    }

    /**
     * State changes differ from the other field handlers: when the thought was modified after the
     * change date, the change is dropped instead of being kept as a version. With no state value
     * the thought moves to the trash state. Example: with reference 5000, an entry dated 4000 is
     * ignored, and an entry dated 6000 with no state sets trash.
     */
    private void processThoughtState(Map<String, Object> change, String mobileId) throws ThoughtDataException {
        long changeDate = Long.valueOf((String) change.get(ChangeEntryType.CH_DATE.getKey()));
        String state = (String) change.get(ChangeEntryType.CH_THOUGHT_STATE.getKey());
        Thought thought = loadThought(mobileId);
        // The date comparison runs before the state string is parsed, so an ignored entry with a
        // bad state value does not throw.
        if(thought == null || isModifiedAfter(thought, changeDate))
            return;

        ThoughtState newState = ThoughtState.TRASH;
        if(state != null)
            newState = ThoughtState.getThoughtState(Integer.valueOf(state));
        thought.setState(newState.getValue());
        thoughtDao.updateThought(thought, true);
    }

    private void processThoughtTitle(Map<String, Object> change, String mobileId) {
        long changeDate = Long.valueOf((String) change.get(ChangeEntryType.CH_DATE.getKey()));
        String title = (String) change.get(ChangeEntryType.CH_THOUGHT_TITLE.getKey());
        Thought thought = loadThought(mobileId);
        if(thought == null)
            return;

        if(isModifiedAfter(thought, changeDate)) {
            ThoughtVersion version = thoughtVersionDao.getThoughtVersionAt(thought.getId(), changeDate);
            if(version != null) {
                ThoughtVersion titleVersion = createVersion(thought, version, changeDate);
                titleVersion.setTitle(title);
                titleVersion.setCreatedBySync(true);
                thoughtVersionDao.saveThoughtVersion(titleVersion);
            }
        } else {
            thought.setTitle(title);
            thoughtDao.updateThought(thought, true);
        }
    }

    /**
     * Runs the same query as hasChangeSuccess; any stored success record for the key counts as
     * done.
     */
    private boolean isChangeProcessed(String changeId) {
        ChangeSuccess historyEntry = changeSuccessDao.getChangeSuccessByKey(changeId);
        return historyEntry != null;
    }

    /**
     * Builds a new, unsaved version of the same kind as oldVersion, copying its type-specific and
     * shared fields and stamping it with the change time; callers then overwrite the one field the
     * change carries and save it. Example: a task version with priority 2 and change time 4000
     * gives a task version dated 4000 with priority 2, which processTaskPriority then sets to the
     * incoming priority. The thought id comes from oldThought, not from oldVersion.
     */
    private ThoughtVersion createVersion(Thought oldThought, ThoughtVersion oldVersion, long changeTs) {
        ThoughtVersion version;
        if(oldVersion.getType() == ThoughtType.THOUGHT.getValue()) {
            version = new ThoughtVersion(oldThought.getId());
        } else if(oldVersion.getType() == ThoughtType.PROJECT.getValue()) {
            ThoughtProjectVersion projectVersion = (ThoughtProjectVersion) oldVersion;
            version = new ThoughtProjectVersion(oldThought.getId());
            ((ThoughtProjectVersion) version).setProjectCategory(projectVersion.getProjectCategory());
            ((ThoughtProjectVersion) version).setProjectPriority(projectVersion.getProjectPriority());
            ((ThoughtProjectVersion) version).setProjectState(projectVersion.getProjectState());
            ((ThoughtProjectVersion) version).setStartDate(projectVersion.getStartDate());
            ((ThoughtProjectVersion) version).setEndDate(projectVersion.getEndDate());
        } else if(oldVersion.getType() == ThoughtType.TASK.getValue()) {
            ThoughtTaskVersion taskVersion = (ThoughtTaskVersion) oldVersion;
            version = new ThoughtTaskVersion(oldThought.getId());
            ((ThoughtTaskVersion) version).setTaskCategory(taskVersion.getTaskCategory());
            ((ThoughtTaskVersion) version).setTaskPriority(taskVersion.getTaskPriority());
            ((ThoughtTaskVersion) version).setTaskState(taskVersion.getTaskState());
            ((ThoughtTaskVersion) version).setStartDate(taskVersion.getStartDate());
            ((ThoughtTaskVersion) version).setEndDate(taskVersion.getEndDate());
            ((ThoughtTaskVersion) version).setEstimationType(taskVersion.getEstimationType());
            ((ThoughtTaskVersion) version).setEstimationValue(taskVersion.getEstimationValue());
        } else if(oldVersion.getType() == ThoughtType.EVENT.getValue()) {
            ThoughtEventVersion eventVersion = (ThoughtEventVersion) oldVersion;
            version = new ThoughtEventVersion(oldThought.getId());
            ((ThoughtEventVersion) version).setAllDay(eventVersion.isAllDay());
            ((ThoughtEventVersion) version).setLocation(eventVersion.getLocation());
            ((ThoughtEventVersion) version).setStartDate(eventVersion.getStartDate());
            ((ThoughtEventVersion) version).setEndDate(eventVersion.getEndDate());
        } else {
            // A type that matches none of the four ThoughtType values throws here. The second pass
            // logs it; in the first pass it leaves processChanges.
            throw new IllegalArgumentException("Unknown version type");
        }

        version.setContent(oldVersion.getContent());
        version.setRawContent(oldVersion.getRawContent());
        version.setMarkerBlueColor(oldVersion.getMarkerBlueColor());
        version.setMarkerGreenColor(oldVersion.getMarkerGreenColor());
        version.setMarkerRedColor(oldVersion.getMarkerRedColor());
        version.setTitle(oldVersion.getTitle());
        // The type is copied from the old version, so the new version keeps the kind it was built
        // as.
        version.setType(oldVersion.getType());

        // The version date is the time carried by the entry, not the current time, so the version
        // sits at the moment the change was made.
        Timestamp changeTimestamp = new Timestamp(changeTs);
        version.setVersionDate(changeTimestamp);

        return version;
    }

    /**
     * Returns true only when the reference date is strictly later than the change time. With
     * reference 5000, a change at 4000 gives true, while a change at 5000 or 6000 gives false, so
     * equal times are applied directly.
     */
    private boolean isModifiedAfter(Thought thought, long changeTs) {
        // The cache holds the modified date from the first time this instance saw the thought (see
        // loadThought) or the incoming date from a NEW_THOUGHT entry applied to the thought. Nothing
        // else in this class writes it, so later direct updates in the same run do not move the
        // reference.
        Date modDate = modifiedDateByMobileId.get(thought.getMobileThoughtId());
        // Falls back to the thought's own stored date when this instance has no cached date. That
        // happens for ids not yet loaded through loadThought or written by processNewThought, such
        // as in the first-pass check in processChanges.
        if(modDate == null)
            modDate = thought.getModifiedDate();

        if(modDate.getTime() > changeTs)
            return true;
        else
            return false;
    }

    /**
     * Writes a NEW_THOUGHT payload either into loadedVersion, when processChanges built one
     * because the thought changed later, or into the thought itself, creating it when thought is
     * null. Required fields are checked first; markers are optional and are applied only when all
     * three channels are present. Afterwards the children and tags are set aside for the later
     * steps of processChanges.
     */
    private void processNewThought(Map<String, Object> change, String mobileId, Thought thought, ThoughtVersion loadedVersion) {
        Map<String, Object> thoughtObj = (Map<String, Object>) change.get(ChangeEntryType.CH_THOUGHT_COMPLETE.getKey());
        if(thoughtObj == null || thoughtObj.size() == 0) {
            LogHelper.log("ERROR processNewThought: no correct thought input.");
            return;
        }

        String title = (String) thoughtObj.get(ChangeEntryType.CH_THOUGHT_TITLE.getKey());
        String thoughtContentBase64 = (String) thoughtObj.get(ChangeEntryType.CH_THOUGHT_CONTENT.getKey());
        String type = (String) thoughtObj.get(ChangeEntryType.CH_THOUGHT_TYPE.getKey());

        String thoughtMobileId = (String) thoughtObj.get(ChangeEntryType.CH_THOUGHT_ID.getKey());
        String sortIndexStr = (String) thoughtObj.get(ChangeEntryType.CH_THOUGHT_SORT_INDEX.getKey());
        String created = (String) thoughtObj.get(ChangeEntryType.CH_THOUGHT_CREATE_DATE.getKey());
        String modified = (String) thoughtObj.get(ChangeEntryType.CH_THOUGHT_MODIFIED_DATE.getKey());
        String modifyCounter = (String) thoughtObj.get(ChangeEntryType.CH_THOUGHT_MODIFIED_COUNTER.getKey());
        String viewDate = (String) thoughtObj.get(ChangeEntryType.CH_THOUGHT_VIEW_DATE.getKey());
        String viewCounter = (String) thoughtObj.get(ChangeEntryType.CH_THOUGHT_VIEW_COUNTER.getKey());

        String markerB = (String) thoughtObj.get(ChangeEntryType.CH_THOUGHT_MARKER_BLUE.getKey());
        String markerG = (String) thoughtObj.get(ChangeEntryType.CH_THOUGHT_MARKER_GREEN.getKey());
        String markerR = (String) thoughtObj.get(ChangeEntryType.CH_THOUGHT_MARKER_RED.getKey());

        // Any missing required field ends the method with a log line, and processChanges still
        // records the entry as done.
        if(title == null || thoughtContentBase64 == null || thoughtMobileId == null || created == null || viewDate == null
                || viewCounter == null || modified == null || modifyCounter == null || type == null  || sortIndexStr == null) {
            LogHelper.log("ERROR processNewThought: required field not avialable");
            return;
        }
        ThoughtType thoughtType = ThoughtType.getThoughtType(Integer.valueOf(type));

        String content = "";
        if(thoughtContentBase64 != null && thoughtContentBase64.length() > 0)
            content = new String(Base64.getDecoder().decode(thoughtContentBase64), StandardCharsets.UTF_8);
        else
            LogHelper.log("INFO: thoughtContentBase64 is nil or empty");

        Timestamp createdDate;
        Timestamp viewTimestamp;
        Thought newThought = null;
        boolean isNewThought = true;
        // This payload time becomes the version date on the version path, or the thought's
        // modified date on the direct path, and on the direct path it is also cached below as the
        // reference for later entries in this batch.
        long modifiedTs = Long.valueOf(modified);

        // On the version path only title, content, type, markers and the type-specific values are
        // written; sort index, counters, created and view dates, durations and last-state-change
        // are applied only on the thought path below. The version date set here replaces the
        // change date that createVersion stamped.
        if(loadedVersion != null) {
            loadedVersion.setContent(content);
            loadedVersion.setType(thoughtType.getValue());
            loadedVersion.setRawContent(content.replaceAll("\\<.*?>", ""));
            loadedVersion.setTitle(title);

            Timestamp changeTimestamp = new Timestamp(modifiedTs);
            loadedVersion.setVersionDate(changeTimestamp);

            // Markers in the payload are parsed as integers, unlike processThoughtMarkerColors,
            // which accepts decimals, so "127.0" throws here.
            if(markerB != null && markerG != null && markerR != null) {
                loadedVersion.setMarkerBlueColor(Integer.valueOf(markerB));
                loadedVersion.setMarkerGreenColor(Integer.valueOf(markerG));
                loadedVersion.setMarkerRedColor(Integer.valueOf(markerR));
            }

            // The cast expects the copied version to be the same kind as the incoming type.
            // createVersion built it from the stored version's type, so a type mismatch throws
            // ClassCastException, and the first pass does not catch it.
            if (thoughtType == ThoughtType.PROJECT) {
                ThoughtProjectVersion projectVersion = (ThoughtProjectVersion) loadedVersion;

                String category = (String) thoughtObj.get(ChangeEntryType.CH_PROJECT_CATEGORY.getKey());
                String endDate = (String) thoughtObj.get(ChangeEntryType.CH_PROJECT_END_DATE.getKey());
                String priority = (String) thoughtObj.get(ChangeEntryType.CH_PROJECT_PRIORITY.getKey());
                String startDate = (String) thoughtObj.get(ChangeEntryType.CH_PROJECT_START_DATE.getKey());
                String state = (String) thoughtObj.get(ChangeEntryType.CH_PROJECT_STATE.getKey());

                projectVersion.setProjectCategory(ProjectCategory.getProjectCategory(Integer.valueOf(category)).getValue());
                projectVersion.setProjectPriority(ProjectPriority.getProjectPriority(Integer.valueOf(priority)).getValue());
                projectVersion.setProjectState(ProjectState.getProjectState(Integer.valueOf(state)).getValue());

                // An empty start or end date leaves the copied value unchanged instead of clearing
                // it; the same holds for an existing thought on the path below.
                if(!endDate.isEmpty())
                    projectVersion.setEndDate(new Timestamp(Long.valueOf(endDate)));
                if(!startDate.isEmpty())
                    projectVersion.setStartDate(new Timestamp(Long.valueOf(startDate)));

            } else if (thoughtType == ThoughtType.TASK) {
                ThoughtTaskVersion taskVersion = (ThoughtTaskVersion) loadedVersion;
                String category = (String) thoughtObj.get(ChangeEntryType.CH_TASK_CATEGORY.getKey());
                String endDate = (String) thoughtObj.get(ChangeEntryType.CH_TASK_END_DATE.getKey());
                String priority = (String) thoughtObj.get(ChangeEntryType.CH_TASK_PRIORITY.getKey());
                String startDate = (String) thoughtObj.get(ChangeEntryType.CH_TASK_START_DATE.getKey());
                String state = (String) thoughtObj.get(ChangeEntryType.CH_TASK_STATE.getKey());

                taskVersion.setTaskCategory(ProjectCategory.getProjectCategory(Integer.valueOf(category)).getValue());
                taskVersion.setTaskPriority(ProjectPriority.getProjectPriority(Integer.valueOf(priority)).getValue());
                taskVersion.setTaskState(ProjectState.getProjectState(Integer.valueOf(state)).getValue());

                if(!endDate.isEmpty())
                    taskVersion.setEndDate(new Timestamp(Long.valueOf(endDate)));
                if(!startDate.isEmpty())
                    taskVersion.setStartDate(new Timestamp(Long.valueOf(startDate)));

            } else if(thoughtType == ThoughtType.EVENT) {
                ThoughtEventVersion eventVersion = (ThoughtEventVersion) loadedVersion;
                String allDay = (String) thoughtObj.get(ChangeEntryType.CH_EVENT_ALL_DAY.getKey());
                String endDate = (String) thoughtObj.get(ChangeEntryType.CH_EVENT_END_DATE.getKey());
                String location = (String) thoughtObj.get(ChangeEntryType.CH_EVENT_LOCATION.getKey());
                String startDate = (String) thoughtObj.get(ChangeEntryType.CH_EVENT_START_DATE.getKey());

                boolean isAllDay = false;
                if("1".equals(allDay))
                    isAllDay = true;

                eventVersion.setAllDay(isAllDay);

                if(!startDate.isEmpty())
                    eventVersion.setStartDate(new Timestamp(Long.valueOf(startDate)));
                if(!endDate.isEmpty())
                    eventVersion.setEndDate(new Timestamp(Long.valueOf(endDate)));

                eventVersion.setLocation(location);
            }
            thoughtVersionDao.saveThoughtVersion(loadedVersion);
        } else {
            // Thought path: an unknown thought is created through ModelHelper in this instance's
            // collection, and an existing one is overwritten field by field while keeping its id
            // and collection.
            if (thought == null) {
                newThought = ModelHelper.createThought(title, thoughtType, collectionId);
            } else if (thought != null) {
                newThought = thought;
                isNewThought = false;
                newThought.setTitle(title);
            }

            newThought.setContent(content);
            newThought.setRawContent(content.replaceAll("\\<.*?>", ""));
            newThought.setMobileThoughtId(thoughtMobileId);
            newThought.setType(thoughtType.getValue());
            newThought.setSortIndex(Long.valueOf(sortIndexStr));

            createdDate = new Timestamp(Long.valueOf(created));
            viewTimestamp = new Timestamp(Long.valueOf(viewDate));

            newThought.setCreatedDate(createdDate);
            // The stored modified date becomes the payload's date, so isModifiedAfter compares
            // later entries for this thought against it.
            newThought.setModifiedDate(new Timestamp(modifiedTs));
            newThought.setModifyCounter(Long.valueOf(modifyCounter));
            newThought.setViewCounter(Long.valueOf(viewCounter));
            newThought.setViewDate(viewTimestamp);

            if(markerB != null && markerG != null && markerR != null) {
                newThought.setMarkerBlueColor(Integer.valueOf(markerB));
                newThought.setMarkerGreenColor(Integer.valueOf(markerG));
                newThought.setMarkerRedColor(Integer.valueOf(markerR));
            }

            if (thoughtType == ThoughtType.PROJECT) {
                ThoughtProject project = (ThoughtProject) newThought;

                String category = (String) thoughtObj.get(ChangeEntryType.CH_PROJECT_CATEGORY.getKey());
                String closedDur = (String) thoughtObj.get(ChangeEntryType.CH_PROJECT_DURATION_CLOSED.getKey());
                String progressDur = (String) thoughtObj.get(ChangeEntryType.CH_PROJECT_DURATION_PROGRESS.getKey());
                String openDur = (String) thoughtObj.get(ChangeEntryType.CH_PROJECT_DURATION_OPEN.getKey());
                String endDate = (String) thoughtObj.get(ChangeEntryType.CH_PROJECT_END_DATE.getKey());
                String lastStateChangeDate = (String) thoughtObj.get(ChangeEntryType.CH_PROJECT_LAST_STATE_CHANGE_DATE.getKey());

                String priority = (String) thoughtObj.get(ChangeEntryType.CH_PROJECT_PRIORITY.getKey());
                String startDate = (String) thoughtObj.get(ChangeEntryType.CH_PROJECT_START_DATE.getKey());
                String state = (String) thoughtObj.get(ChangeEntryType.CH_PROJECT_STATE.getKey());

                // For projects, and for tasks below, every duration and the last-state-change date
                // must be present and numeric; only the start and end dates accept an empty
                // string.
                project.setProjectCategory(ProjectCategory.getProjectCategory(Integer.valueOf(category)).getValue());
                project.setDurationInClosed(Long.valueOf(closedDur));
                project.setDurationInOpen(Long.valueOf(openDur));
                project.setDurationInProgress(Long.valueOf(progressDur));

                if(!endDate.isEmpty())
                    project.setEndDate(new Timestamp(Long.valueOf(endDate)));

                project.setLastStateChange(new Timestamp(Long.valueOf(lastStateChangeDate)));

                project.setProjectPriority(ProjectPriority.getProjectPriority(Integer.valueOf(priority)).getValue());

                if(!startDate.isEmpty())
                    project.setStartDate(new Timestamp(Long.valueOf(startDate)));

                project.setProjectState(ProjectState.getProjectState(Integer.valueOf(state)).getValue());

            } else if (thoughtType == ThoughtType.TASK) {
                ThoughtTask task = (ThoughtTask) newThought;

                String category = (String) thoughtObj.get(ChangeEntryType.CH_TASK_CATEGORY.getKey());
                String closedDur = (String) thoughtObj.get(ChangeEntryType.CH_TASK_DURATION_CLOSED.getKey());
                String progressDur = (String) thoughtObj.get(ChangeEntryType.CH_TASK_DURATION_PROGRESS.getKey());
                String openDur = (String) thoughtObj.get(ChangeEntryType.CH_TASK_DURATION_OPEN.getKey());
                String endDate = (String) thoughtObj.get(ChangeEntryType.CH_TASK_END_DATE.getKey());
                String lastStateChangeDate = (String) thoughtObj.get(ChangeEntryType.CH_TASK_LAST_STATE_CHANGE_DATE.getKey());

                String priority = (String) thoughtObj.get(ChangeEntryType.CH_TASK_PRIORITY.getKey());
                String startDate = (String) thoughtObj.get(ChangeEntryType.CH_TASK_START_DATE.getKey());
                String state = (String) thoughtObj.get(ChangeEntryType.CH_TASK_STATE.getKey());

                task.setTaskCategory(ProjectCategory.getProjectCategory(Integer.valueOf(category)).getValue());
                task.setDurationInClosed(Long.valueOf(closedDur));
                task.setDurationInOpen(Long.valueOf(openDur));
                task.setDurationInProgress(Long.valueOf(progressDur));

                if(!endDate.isEmpty())
                    task.setEndDate(new Timestamp(Long.valueOf(endDate)));

                task.setLastStateChange(new Timestamp(Long.valueOf(lastStateChangeDate)));

                task.setTaskPriority(ProjectPriority.getProjectPriority(Integer.valueOf(priority)).getValue());

                if(!startDate.isEmpty())
                    task.setStartDate(new Timestamp(Long.valueOf(startDate)));

                task.setTaskState(ProjectState.getProjectState(Integer.valueOf(state)).getValue());

            } else if(thoughtType == ThoughtType.EVENT) {
                ThoughtEvent event = (ThoughtEvent) newThought;
                String allDay = (String) thoughtObj.get(ChangeEntryType.CH_EVENT_ALL_DAY.getKey());
                String endDate = (String) thoughtObj.get(ChangeEntryType.CH_EVENT_END_DATE.getKey());
                String location = (String) thoughtObj.get(ChangeEntryType.CH_EVENT_LOCATION.getKey());
                String startDate = (String) thoughtObj.get(ChangeEntryType.CH_EVENT_START_DATE.getKey());

                boolean isAllDay = false;
                // As in the version path, only "1" sets the all-day flag; a missing value clears
                // it.
                if("1".equals(allDay))
                    isAllDay = true;

                event.setAllDay(isAllDay);

                if(!startDate.isEmpty())
                    event.setStartDate(new Timestamp(Long.valueOf(startDate)));
                if(!endDate.isEmpty())
                    event.setEndDate(new Timestamp(Long.valueOf(endDate)));

                event.setLocation(location);
            }

            // An insert for a thought created above, an update for one found in storage.
            if(isNewThought == true)
                thoughtDao.saveThought(newThought);
            else
                thoughtDao.updateThought(newThought, true);
        }
        // When the entry was applied to the thought, isModifiedAfter compares this thought against
        // the incoming modified date from here on; on the version path the stored thought keeps its
        // own date. The id is added without a duplicate check.
        processedThoughtIds.add(thoughtMobileId);
        if(loadedVersion == null)
            modifiedDateByMobileId.put(thoughtMobileId, new Date(modifiedTs));


        // The lists are taken from the nested payload and keyed by its thought id. Empty lists are
        // not stored, so a NEW_THOUGHT without children leaves existing links untouched, and one
        // without tags leaves existing tags as they are.
        List<String> children = (List<String>) thoughtObj.get(ChangeEntryType.CH_THOUGHT_CHILDREN_IDS.getKey());
        List<String> tagNames = (List<String>) thoughtObj.get(ChangeEntryType.CH_TAG_NAMES.getKey());
        if (children != null && children.size() > 0) {
            childIdsByThought.put(thoughtMobileId, children);
        }
        if (tagNames != null && tagNames.size() > 0) {
            tagNamesByThought.put(thoughtMobileId, tagNames);
        }
    }

    /**
     * The success date is the time of processing, not the change date, and the record carries this
     * instance's collection id.
     */
    private void recordChangeSuccess(String changeId) {
        long currentTime = DateHelper.getCurrentTimeMillis();

        ChangeSuccess changeSuccess = new ChangeSuccess();
        changeSuccess.setSuccessChangeId(changeId);
        changeSuccess.setSuccessChangeDate(new Timestamp(currentTime));
        changeSuccess.setCollectionId(collectionId);

        changeSuccessDao.saveChangeSuccess(changeSuccess);
    }

    /**
     * A missing type name makes valueOf throw a NullPointerException and an unrecognised one an
     * IllegalArgumentException. Both are logged and mapped to UNKNOWN, which the last pass logs
     * again and then records as done.
     */
    private SyncChangeType getChangeType(Map<String, Object> change) {
        try {
            String changeTypeName = (String) change.get(ChangeEntryType.CH_CHANGE_TYPE.getKey());
            return SyncChangeType.valueOf(changeTypeName);
        } catch(Exception e) {
            LogHelper.logError("Wrong change type.", e);
            return SyncChangeType.UNKNOWN;
        }
    }

    private boolean hasChangeSuccess(String changeId) {
        ChangeSuccess changeSuccess = changeSuccessDao.getChangeSuccessByKey(changeId);
        if (changeSuccess != null) {
            return true;
        }
        return false;
    }

    /**
     * On this instance's first load of a mobile id, the thought's stored modified date becomes its
     * reference date, and its current state is saved as a version before any field changes. That
     * keeps the state from before this batch even when a change overwrites the thought. Ids
     * written by processNewThought are already marked, so they get no snapshot. Later loads only
     * read from the DAO, and an unknown id is still marked as seen.
     */
    private Thought loadThought(String mobileId) {
        Thought thought = thoughtDao.getThoughtByUid(mobileId);

        if(!processedThoughtIds.contains(mobileId)) {
            processedThoughtIds.add(mobileId);

            if(thought != null) {
                modifiedDateByMobileId.put(mobileId, thought.getModifiedDate());
                ThoughtVersion dbVersion = DatabaseHelper.createThoughtVersion(thought);
                thoughtVersionDao.saveThoughtVersion(dbVersion);
            }
        }

        return thought;
    }
}
