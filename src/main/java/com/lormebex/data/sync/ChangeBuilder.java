/*
 * Records edits to thoughts as queued sync changes, each stored through ChangeDao as a JSON
 * document encoded to bytes. Each record method builds an entry value and passes it to
 * serializeChange. That method wraps the value in an envelope holding the thought's mobile id, the
 * change type name, a timestamp and a random UUID, and fillChange adds the entry under its type's
 * key. Single-valued edits such as the title, content, state, colour, tags and the special values
 * go through getOrCreateChange, so each thought has at most one pending change of that type and
 * later edits overwrite it. Child, attachment and collection edits always create a new change, and
 * the child and attachment methods first delete pending changes that the new one makes redundant.
 * saveChange writes a change only when SyncHelper reports its collection as in sync;
 * recordCollectionDeleted calls ChangeDao directly instead.
 */
package com.lormebex.data.sync;

import static com.lormebex.data.sync.ChangeEntryType.*;

import com.google.gson.Gson;
import com.lormebex.core.util.LogHelper;
import com.lormebex.data.ThoughtDataException;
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
import com.lormebex.data.model.ThoughtState;
import com.lormebex.data.model.ThoughtType;
import com.lormebex.data.model.subthought.ThoughtEvent;
import com.lormebex.data.model.subthought.ThoughtProject;
import com.lormebex.data.model.subthought.ThoughtTask;
import com.lormebex.data.model.sync.Change;
import com.lormebex.data.model.sync.FtDevice;
import com.lormebex.data.model.sync.SyncChangeType;

import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ChangeBuilder {
  // Maximum size of one attachment part in bytes (1 MiB)
  private static final int BUF_SIZE = 1048576;

  /**
   * Thought whose edits are recorded; null only for the no-argument constructor, and
   * getOrCreateChange rejects a null thought with ThoughtDataException.
   */
  private final Thought thought;
  /**
   * Device stamped onto NEW_THOUGHT changes from queueAllThoughts and onto NEW_ATTACHMENT part
   * changes; null means no device id is set on them.
   */
  private final FtDevice ftDevice;
  /**
   * The DAOs are fetched once from DaoService at construction and shared by all methods of this
   * instance.
   */
  private final ThoughtDao thoughtDao;
  private final ChangeDao changeDao;
  private final ThoughtChildDao thoughtChildDao;
  private final TagDao tagDao;
  private final AttachmentDao attachmentDao;

  /**
   * Builder tied to a thought whose thought and attachment copies also carry the given device's
   * id.
   */
  public ChangeBuilder(final Thought thought, final FtDevice ftDevice) {
    this.thought = thought;
    this.ftDevice = ftDevice;
    this.thoughtDao = DaoService.getDao2(ThoughtDao.class);
    this.changeDao = DaoService.getDao2(ChangeDao.class);
    this.thoughtChildDao = DaoService.getDao2(ThoughtChildDao.class);
    this.tagDao = DaoService.getDao2(TagDao.class);
    this.attachmentDao = DaoService.getDao2(AttachmentDao.class);
  }

  /**
   * Builder for recording edits of one thought without a device; queued copies carry no device id.
   */
  public ChangeBuilder(final Thought thought) {
    this.thought = thought;
    this.ftDevice = null;
    this.thoughtDao = DaoService.getDao2(ThoughtDao.class);
    this.changeDao = DaoService.getDao2(ChangeDao.class);
    this.thoughtChildDao = DaoService.getDao2(ThoughtChildDao.class);
    this.tagDao = DaoService.getDao2(TagDao.class);
    this.attachmentDao = DaoService.getDao2(AttachmentDao.class);
  }

  /**
   * Builder without a thought, for queueAllThoughts and recordCollectionDeleted, the methods that
   * do not read the thought field.
   */
  public ChangeBuilder() {
    this.thought = null;
    this.ftDevice = null;
    this.thoughtDao = DaoService.getDao2(ThoughtDao.class);
    this.changeDao = DaoService.getDao2(ChangeDao.class);
    this.thoughtChildDao = DaoService.getDao2(ThoughtChildDao.class);
    this.tagDao = DaoService.getDao2(TagDao.class);
    this.attachmentDao = DaoService.getDao2(AttachmentDao.class);
  }

  /**
   * Queues a full copy of every thought in the collection. Each thought gets a NEW_THOUGHT change
   * that is always new, never reused, followed by its attachment parts, so a thought precedes its
   * attachments in the queue. Thoughts in the trash are left out. The device id is set on these
   * changes only when a device was given.
   */
  public void queueAllThoughts(long collectionId) {
    final List<Thought> allThoughts;

    allThoughts = thoughtDao.listThoughtsInCollection(collectionId);
    for (Thought thought : allThoughts) {
      Change newThoughtChange;
      List<Attachment> allAttachments;

      // States are compared by their numeric value, so only the TRASH value is excluded and every
      // other state is queued.
      if (thought.getState() != ThoughtState.TRASH.getValue()) {
        newThoughtChange = this.newChange(thought, SyncChangeType.NEW_THOUGHT);
        final Map<String, Object> thoughtComplete = this.buildThoughtValues(thought);
        newThoughtChange.setChangeValue(this.serializeChange(SyncChangeType.NEW_THOUGHT,
          thoughtComplete, thought.getMobileThoughtId()));
        if (this.ftDevice != null) {
          newThoughtChange.setFtDeviceId(this.ftDevice.getDevId());
        }
        this.saveChange(newThoughtChange);
        allAttachments = this.attachmentDao.listAttachments(thought.getId());
        if (!allAttachments.isEmpty()) {
          for (Attachment attachment: allAttachments) {
            // The loop thought's own mobile id is passed because the thought field may be null
            // when this builder was created without a thought.
            this.queueAttachmentParts(thought, attachment, thought.getMobileThoughtId());
          }
        }
      }
    }
  }

  /**
   * Records a full snapshot of the current thought. Because getOrCreateChange reuses a pending
   * NEW_THOUGHT change, calling this again replaces the earlier snapshot instead of queueing a
   * second one.
   */
  public void recordNewThought() throws ThoughtDataException {
    final Change newThoughtChange = this.getOrCreateChange(SyncChangeType.NEW_THOUGHT);
    final Map<String, Object> thoughtComplete = this.buildThoughtValues(this.thought);
    newThoughtChange.setChangeValue(this.serializeChange(SyncChangeType.NEW_THOUGHT,
      thoughtComplete, this.thought.getMobileThoughtId()));
    this.saveChange(newThoughtChange);
  }

  /**
   * The raw content is passed on; fillChange turns it into Base64 of its UTF-8 bytes before it is
   * stored.
   */
  public void recordContentChange(String newContent) throws ThoughtDataException {
    final Change modifiedContentChange = this.getOrCreateChange(SyncChangeType.MODIFIED_CONTENT);
    modifiedContentChange.setChangeValue(this.serializeChange(SyncChangeType.MODIFIED_CONTENT,
      newContent, this.thought.getMobileThoughtId()));
    saveChange(modifiedContentChange);
  }

  public void recordTitleChange(String newTitle) throws ThoughtDataException {
    final Change modifiedTitleChange = this.getOrCreateChange(SyncChangeType.MODIFIED_TITLE);
    modifiedTitleChange.setChangeValue(this.serializeChange(SyncChangeType.MODIFIED_TITLE,
      newTitle, this.thought.getMobileThoughtId()));
    this.saveChange(modifiedTitleChange);
  }

  /**
   * The state travels as the decimal string of its numeric value, not as the enum name.
   */
  public void recordStateChange(ThoughtState newThoughtState) throws ThoughtDataException {
    Change modifiedThoughtStateChange;

    modifiedThoughtStateChange = this.getOrCreateChange(SyncChangeType.MODIFIED_STATE);
    modifiedThoughtStateChange.setChangeValue(this.serializeChange(SyncChangeType.MODIFIED_STATE,
      String.valueOf(newThoughtState.getValue()), this.thought.getMobileThoughtId()));
    this.saveChange(modifiedThoughtStateChange);
  }

  /**
   * Each component is passed as text in the fixed order red, green, blue, weight; fillChange reads
   * it back by position and needs exactly four entries.
   */
  public void recordColorChange(int redMarker, int greenMarker,
                                int blueMarker, int markerWeight) throws ThoughtDataException {
    Change modifiedColorChange;
    List<String> colorValues = new ArrayList<>();

    modifiedColorChange = this.getOrCreateChange(SyncChangeType.MODIFIED_COLOR);
    colorValues.add(String.valueOf(redMarker));
    colorValues.add(String.valueOf(greenMarker));
    colorValues.add(String.valueOf(blueMarker));
    colorValues.add(String.valueOf(markerWeight));
    modifiedColorChange.setChangeValue(this.serializeChange(SyncChangeType.MODIFIED_COLOR,
      colorValues, this.thought.getMobileThoughtId()));
    this.saveChange(modifiedColorChange);
  }

  /**
   * The whole tag list is stored as a JSON array, so a newer call replaces the pending list rather
   * than adding to it.
   */
  public void recordTagChange(List<String> tagNames) throws ThoughtDataException {
    Change modifiedTagNamesChange;

    modifiedTagNamesChange = this.getOrCreateChange(SyncChangeType.TAG_CHANGED);
    modifiedTagNamesChange.setChangeValue(this.serializeChange(SyncChangeType.TAG_CHANGED,
      tagNames, this.thought.getMobileThoughtId()));
    this.saveChange(modifiedTagNamesChange);
  }

  /**
   * Adding a child first deletes pending REMOVE_CHILD changes for the same child and then always
   * queues a new ADD_CHILD change. For example, remove X followed by add X leaves only the add
   * pending. A fresh change is used instead of getOrCreateChange because several children can have
   * pending adds at once, and getOrCreateChange throws when more than one exists.
   */
  public void recordChildAdded(String mobileChildThoughtId) {
    Change modifiedChildrenChange;

    //Drop pending removals of this child - only the last change should be kept:
    this.cancelPendingRemoveChild(mobileChildThoughtId);
    //Then write the add change:
    modifiedChildrenChange = this.newChange(this.thought, SyncChangeType.ADD_CHILD);
    modifiedChildrenChange.setChangeValue(this.serializeChange(SyncChangeType.ADD_CHILD,
      mobileChildThoughtId, this.thought.getMobileThoughtId()));
    this.saveChange(modifiedChildrenChange);
  }

  private void cancelPendingRemoveChild(String mobileChildThoughtId) {
    List<Change> pendingChanges;

    // Lists every pending REMOVE_CHILD change of the thought; each holds one child id, so all
    // matches are deleted, not just the first.
    pendingChanges = this.changeDao.listChangesOfTypeFrom(SyncChangeType.REMOVE_CHILD, this.thought.getId());
    for (Change change : pendingChanges) {
      String changeValue;
      Map<String, Object> changeValueMap;

      // The stored bytes are decoded with the platform default charset, the same one
      // serializeChange used to encode them.
      changeValue = new String(change.getChangeValue());
      changeValueMap = new Gson().fromJson(changeValue, Map.class);
      // Changes without a removed-child id are skipped rather than compared.
      String removedChildId = (String) changeValueMap.get(CH_REMOVE_CHILD_ID.getKey());
      if (removedChildId != null) {
        if (mobileChildThoughtId.equals(removedChildId)) {
          this.changeDao.deleteChange(change.getChangeId());
        }
      }
    }
  }

  /**
   * A remove cancels against a pending add of the same child: for example, add X followed by
   * remove X deletes the ADD_CHILD change and queues nothing, so the receiver never sees X. Only
   * when no pending add matched is a REMOVE_CHILD change queued.
   */
  public void recordChildRemoved(String mobileChildThoughtId) {
    Change modifiedChildrenChange;

    //If the removed child has just been added in an earlier change -> cancel both:
    if (!this.cancelPendingAddChild(mobileChildThoughtId)) {
      //If not, then register a ChildRemoved-change:
      modifiedChildrenChange = this.newChange(this.thought, SyncChangeType.REMOVE_CHILD);
      modifiedChildrenChange.setChangeValue(this.serializeChange(SyncChangeType.REMOVE_CHILD,
        mobileChildThoughtId, this.thought.getMobileThoughtId()));
      this.saveChange(modifiedChildrenChange);
    }
  }

  /**
   * Goes through all pending AddChild-changes of thought: If the mobileChildThoughtId is also
   * available there, those changes will be deleted (from DB).
   *
   * @param mobileChildThoughtId id to remove pending add (if it is pending)
   * @return true, if thoughts pending add has been deleted
   */
  private boolean cancelPendingAddChild(String mobileChildThoughtId) {
    List<Change> pendingChanges;
    boolean pendingDeleted;

    pendingDeleted = false;
    // Every matching add is deleted, so duplicate adds of the same child are all cancelled by one
    // removal.
    pendingChanges = this.changeDao.listChangesOfTypeFrom(SyncChangeType.ADD_CHILD, this.thought.getId());
    for (Change change : pendingChanges) {
      String changeValue;
      Map<String, Object> changeValueMap;

      changeValue = new String(change.getChangeValue());
      changeValueMap = new Gson().fromJson(changeValue, Map.class);
      String addedChildId = (String) changeValueMap.get(CH_ADD_CHILD_ID.getKey());
      if (addedChildId != null) {
        if (mobileChildThoughtId.equals(addedChildId)) {
          this.changeDao.deleteChange(change.getChangeId());
          pendingDeleted = true;
        }
      }
    }

    return pendingDeleted;
  }

  /**
   * The special-value methods all follow one pattern: reuse or create the single pending change of
   * their type, convert the number to decimal text with String.valueOf, and let fillChange store
   * it under the matching project, task or event key.
   */
  public void recordSpecialValuePc(int newPc) throws ThoughtDataException {
    Change modifiedSpecialValuePc;

    modifiedSpecialValuePc = this.getOrCreateChange(SyncChangeType.MODIFIED_SPECIAL_VALUE_PC);
    modifiedSpecialValuePc.setChangeValue(this.serializeChange(
      SyncChangeType.MODIFIED_SPECIAL_VALUE_PC, String.valueOf(newPc),
        this.thought.getMobileThoughtId()));
    this.saveChange(modifiedSpecialValuePc);
  }

  /**
   * Date-like values arrive as long numbers and are stored unchanged as their decimal text, not
   * passed through formatDate.
   */
  public void recordSpecialValuePed(long newPed) throws ThoughtDataException {
    Change modifiedSpecialValuePed;

    modifiedSpecialValuePed = this.getOrCreateChange(SyncChangeType.MODIFIED_SPECIAL_VALUE_PED);
    modifiedSpecialValuePed.setChangeValue(this.serializeChange(
      SyncChangeType.MODIFIED_SPECIAL_VALUE_PED, String.valueOf(newPed),
        this.thought.getMobileThoughtId()));
    this.saveChange(modifiedSpecialValuePed);
  }

  public void recordSpecialValuePsd(long newPsd) throws ThoughtDataException {
    Change modifiedSpecialValuePsd;

    modifiedSpecialValuePsd = this.getOrCreateChange(SyncChangeType.MODIFIED_SPECIAL_VALUE_PSD);
    modifiedSpecialValuePsd.setChangeValue(this.serializeChange(
      SyncChangeType.MODIFIED_SPECIAL_VALUE_PSD, String.valueOf(newPsd),
        this.thought.getMobileThoughtId()));
    this.saveChange(modifiedSpecialValuePsd);
  }

  public void recordSpecialValuePs(int newPs) throws ThoughtDataException {
    Change modifiedSpecialValuePs;

    modifiedSpecialValuePs = this.getOrCreateChange(SyncChangeType.MODIFIED_SPECIAL_VALUE_PS);
    modifiedSpecialValuePs.setChangeValue(this.serializeChange(
      SyncChangeType.MODIFIED_SPECIAL_VALUE_PS, String.valueOf(newPs),
        this.thought.getMobileThoughtId()));
    this.saveChange(modifiedSpecialValuePs);
  }

  public void recordSpecialValuePp(int newPp) throws ThoughtDataException {
    Change modifiedSpecialValuePp;

    modifiedSpecialValuePp = this.getOrCreateChange(SyncChangeType.MODIFIED_SPECIAL_VALUE_PP);
    modifiedSpecialValuePp.setChangeValue(this.serializeChange(
      SyncChangeType.MODIFIED_SPECIAL_VALUE_PP, String.valueOf(newPp),
        this.thought.getMobileThoughtId()));
    this.saveChange(modifiedSpecialValuePp);
  }

  public void recordSpecialValueTc(int newTc) throws ThoughtDataException {
    Change modifiedSpecialValueTc;

    modifiedSpecialValueTc = this.getOrCreateChange(SyncChangeType.MODIFIED_SPECIAL_VALUE_TC);
    modifiedSpecialValueTc.setChangeValue(this.serializeChange(
      SyncChangeType.MODIFIED_SPECIAL_VALUE_TC, String.valueOf(newTc),
        this.thought.getMobileThoughtId()));
    this.saveChange(modifiedSpecialValueTc);
  }

  public void recordSpecialValueTed(long newTed) throws ThoughtDataException {
    Change modifiedSpecialValueTed;

    modifiedSpecialValueTed = this.getOrCreateChange(SyncChangeType.MODIFIED_SPECIAL_VALUE_TED);
    modifiedSpecialValueTed.setChangeValue(this.serializeChange(
      SyncChangeType.MODIFIED_SPECIAL_VALUE_TED, String.valueOf(newTed),
        this.thought.getMobileThoughtId()));
    this.saveChange(modifiedSpecialValueTed);
  }

  public void recordSpecialValueTsd(long newTsd) throws ThoughtDataException {
    Change modifiedSpecialValueTsd;

    modifiedSpecialValueTsd = this.getOrCreateChange(SyncChangeType.MODIFIED_SPECIAL_VALUE_TSD);
    modifiedSpecialValueTsd.setChangeValue(this.serializeChange(
      SyncChangeType.MODIFIED_SPECIAL_VALUE_TSD, String.valueOf(newTsd),
        this.thought.getMobileThoughtId()));
    this.saveChange(modifiedSpecialValueTsd);
  }

  public void recordSpecialValueTs(int newTs) throws ThoughtDataException {
    Change modifiedSpecialValueTs;

    modifiedSpecialValueTs = this.getOrCreateChange(SyncChangeType.MODIFIED_SPECIAL_VALUE_TS);
    modifiedSpecialValueTs.setChangeValue(this.serializeChange(
      SyncChangeType.MODIFIED_SPECIAL_VALUE_TS, String.valueOf(newTs),
        this.thought.getMobileThoughtId()));
    this.saveChange(modifiedSpecialValueTs);
  }

  public void recordSpecialValueTp(int newTp) throws ThoughtDataException {
    Change modifiedSpecialValueTp;

    modifiedSpecialValueTp = this.getOrCreateChange(SyncChangeType.MODIFIED_SPECIAL_VALUE_TP);
    modifiedSpecialValueTp.setChangeValue(this.serializeChange(
      SyncChangeType.MODIFIED_SPECIAL_VALUE_TP, String.valueOf(newTp),
        this.thought.getMobileThoughtId()));
    this.saveChange(modifiedSpecialValueTp);
  }

  /**
   * A float is stored as Java's float text, for example 1.5f becomes "1.5".
   */
  public void recordSpecialValueTev(float newTev) throws ThoughtDataException {
    Change modifiedSpecialValueTev;

    modifiedSpecialValueTev = this.getOrCreateChange(SyncChangeType.MODIFIED_SPECIAL_VALUE_TEV);
    modifiedSpecialValueTev.setChangeValue(this.serializeChange(
      SyncChangeType.MODIFIED_SPECIAL_VALUE_TEV, String.valueOf(newTev),
        this.thought.getMobileThoughtId()));
    this.saveChange(modifiedSpecialValueTev);
  }

  public void recordSpecialValueTet(int newTet) throws ThoughtDataException {
    Change modifiedSpecialValueTet;

    modifiedSpecialValueTet = this.getOrCreateChange(SyncChangeType.MODIFIED_SPECIAL_VALUE_TET);
    modifiedSpecialValueTet.setChangeValue(this.serializeChange(
      SyncChangeType.MODIFIED_SPECIAL_VALUE_TET, String.valueOf(newTet),
        this.thought.getMobileThoughtId()));
    this.saveChange(modifiedSpecialValueTet);
  }

  /**
   * String.valueOf on a null String argument yields the text "null", so a null location is stored
   * as that word.
   */
  public void recordSpecialValueEl(String newEl) throws ThoughtDataException {
    Change modifiedSpecialValueEl;

    modifiedSpecialValueEl = this.getOrCreateChange(SyncChangeType.MODIFIED_SPECIAL_VALUE_EL);
    modifiedSpecialValueEl.setChangeValue(this.serializeChange(
      SyncChangeType.MODIFIED_SPECIAL_VALUE_EL, String.valueOf(newEl),
        this.thought.getMobileThoughtId()));
    this.saveChange(modifiedSpecialValueEl);
  }

  public void recordSpecialValueEed(long newEed) throws ThoughtDataException {
    Change modifiedSpecialValueEed;

    modifiedSpecialValueEed = this.getOrCreateChange(SyncChangeType.MODIFIED_SPECIAL_VALUE_EED);
    modifiedSpecialValueEed.setChangeValue(this.serializeChange(
      SyncChangeType.MODIFIED_SPECIAL_VALUE_EED, String.valueOf(newEed),
        this.thought.getMobileThoughtId()));
    this.saveChange(modifiedSpecialValueEed);
  }

  public void recordSpecialValueEsd(long newEsd) throws ThoughtDataException {
    Change modifiedSpecialValueEsd;

    modifiedSpecialValueEsd = this.getOrCreateChange(SyncChangeType.MODIFIED_SPECIAL_VALUE_ESD);
    modifiedSpecialValueEsd.setChangeValue(this.serializeChange(
      SyncChangeType.MODIFIED_SPECIAL_VALUE_ESD, String.valueOf(newEsd),
        this.thought.getMobileThoughtId()));
    this.saveChange(modifiedSpecialValueEsd);
  }

  public void recordSpecialValueEad(int newEad) throws ThoughtDataException {
    Change modifiedSpecialValueEad;

    modifiedSpecialValueEad = this.getOrCreateChange(SyncChangeType.MODIFIED_SPECIAL_VALUE_EAD);
    modifiedSpecialValueEad.setChangeValue(this.serializeChange(
      SyncChangeType.MODIFIED_SPECIAL_VALUE_EAD, String.valueOf(newEad),
        this.thought.getMobileThoughtId()));
    this.saveChange(modifiedSpecialValueEad);
  }

  /**
   * Attachments are queued as one or more NEW_ATTACHMENT part changes; no device id is set unless
   * the builder was given one.
   */
  public void recordNewAttachment(Attachment attachment) {
    this.queueAttachmentParts(this.thought, attachment, this.thought.getMobileThoughtId());
  }

  private void queueAttachmentParts(Thought thought, Attachment attachment, String mobileThoughtId) {
    List<byte[]> parts;
    long partsCnt;
    long nr;

    // An attachment with a null or zero-length payload yields no parts, so nothing is queued for
    // it.
    parts = this.splitIntoParts(attachment.getPayload());
    partsCnt = parts.size();
    nr = 0;
    for (byte[] part : parts) {
      // Pre-increment numbers the parts from 1, so three parts are sent as 1 of 3, 2 of 3 and 3 of
      // 3.
      this.recordAttachmentPart(thought, attachment, part, ++nr, partsCnt, mobileThoughtId);
    }
  }

  /**
   * Queues one part of an attachment as a NEW_ATTACHMENT change; the part's payload is
   * encoded in Base64.
   *
   * @param partNumber number of this part, starting at 1
   * @param allParts number of all parts of the attachment
   */
  private void recordAttachmentPart(Thought thought, Attachment attachment, byte[] part, long partNumber,
                                    long allParts, String mobileThoughtId) {
    Change newAttachmentChange;
    Map<String, Object> attachmentComplete;
    String partPayload;

    attachmentComplete = new HashMap<>();
    // Every part repeats the attachment's metadata, so the receiver can match parts by attachment
    // id and reassemble them by part number.
    partPayload = Base64.getEncoder().encodeToString(part);
    attachmentComplete.put(CH_ATTACHMENT_ID.getKey(), attachment.getExternalAttachmentId());
    attachmentComplete.put(CH_ATTACHMENT_DESCRIPTION.getKey(), attachment.getDescription());
    attachmentComplete.put(CH_ATTACHMENT_FILENAME.getKey(), attachment.getFilename());
    attachmentComplete.put(CH_ATTACHMENT_CDATE.getKey(), this.formatDate(attachment.getAttachedDate()));
    attachmentComplete.put(CH_ATTACHMENT_MDATE.getKey(), this.formatDate(attachment.getModifiedDate()));
    // The size is the attachment's recorded size, not the length of this part.
    attachmentComplete.put(CH_ATTACHMENT_SIZE.getKey(), String.valueOf(attachment.getSize()));
    attachmentComplete.put(CH_ATTACHMENT_PART_NUMBER.getKey(), String.valueOf(partNumber));
    attachmentComplete.put(CH_ATTACHMENT_NUMBER_OF_ALL_PARTS.getKey(), String.valueOf(allParts));
    attachmentComplete.put(CH_ATTACHMENT_PAYLOAD.getKey(), partPayload);
    newAttachmentChange = this.newChange(thought, SyncChangeType.NEW_ATTACHMENT);
    newAttachmentChange.setChangeValue(this.serializeChange(SyncChangeType.NEW_ATTACHMENT,
      attachmentComplete, mobileThoughtId));
    if (this.ftDevice != null) {
      newAttachmentChange.setFtDeviceId(this.ftDevice.getDevId());
    }
    this.saveChange(newAttachmentChange);
  }

  /**
   * Splits the payload into parts of at most BUF_SIZE bytes; no parts for a null payload.
   */
  private List<byte[]> splitIntoParts(byte[] payload) {
    List<byte[]> parts;

    parts = new ArrayList<>();
    if (payload == null) {
      return parts;
    }
    // For a payload of 2,500,000 bytes the loop yields parts of 1,048,576, 1,048,576 and 402,848
    // bytes; Math.min trims the last part to the bytes that remain.
    for (int i = 0; i < payload.length; i += BUF_SIZE) {
      byte[] curPart;
      curPart = Arrays.copyOfRange(payload, i, Math.min(payload.length, i + BUF_SIZE));
      parts.add(curPart);
    }

    return parts;
  }

  /**
   * If the attachment still has pending NEW_ATTACHMENT part changes, all of them are deleted and
   * no delete change is queued. The receiver has then never seen the attachment. Only when no part
   * was pending is a DELETED_ATTACHMENT change recorded.
   */
  public void recordAttachmentDeleted(String externalAttachmentId) {
    Change deletedAttachmentChange;
    List<Change> newAttachmentChanges;
    boolean noNewAttachmentChangeFound;

    noNewAttachmentChangeFound = true;
    newAttachmentChanges = this.changeDao.listChangesOfTypeFrom(SyncChangeType.NEW_ATTACHMENT, this.thought.getId());
    for (Change change : newAttachmentChanges) {
      String changeValue;
      Map<String, Object> changeValueMap;

      changeValue = new String(change.getChangeValue());
      changeValueMap = new Gson().fromJson(changeValue, Map.class);
      // Gson parses the nested JSON object under the attachment-complete key back into a map,
      // matching the map recordAttachmentPart stored there.
      Map<String, String> attachmentComplete = (Map<String, String>) changeValueMap.get(CH_ATTACHMENT_COMPLETE.getKey());
      String curExternalAttachmentId = attachmentComplete.get(CH_ATTACHMENT_ID.getKey());
      // Every part of one attachment carries the same id, so this loop removes all of its parts,
      // not only one.
      if (externalAttachmentId.equals(curExternalAttachmentId)) {
        noNewAttachmentChangeFound = false;
        this.changeDao.deleteChange(change.getChangeId());
      }
    }

    if (noNewAttachmentChangeFound) {
      deletedAttachmentChange = this.newChange(this.thought, SyncChangeType.DELETED_ATTACHMENT);
      deletedAttachmentChange.setChangeValue(this.serializeChange(SyncChangeType.DELETED_ATTACHMENT,
        externalAttachmentId, this.thought.getMobileThoughtId()));
      this.saveChange(deletedAttachmentChange);
    }
  }

  /**
   * Always queues a new change, so each description edit adds its own change. The value is a map
   * with only the id and the new description, stored under the same attachment-complete key that
   * full attachment copies use.
   */
  public void recordAttachmentDescriptionChange(String externalAttachmentId,
                                                String newDescription) {
    Change modifiedAttachmentDescriptionChange;
    Map<String, String> attachmentComplete;

    modifiedAttachmentDescriptionChange = this.newChange(this.thought,
      SyncChangeType.MODIFIED_ATTACHMENT_DESCRIPTION);
    attachmentComplete = new HashMap<>();
    attachmentComplete.put(CH_ATTACHMENT_ID.getKey(), externalAttachmentId);
    attachmentComplete.put(CH_ATTACHMENT_DESCRIPTION.getKey(), newDescription);
    modifiedAttachmentDescriptionChange.setChangeValue(this.serializeChange(
      SyncChangeType.MODIFIED_ATTACHMENT_DESCRIPTION, attachmentComplete,
        this.thought.getMobileThoughtId()));
    this.saveChange(modifiedAttachmentDescriptionChange);
  }

  public void recordCollectionDeleted(String mobileCollectionId) {
    Change deletedCollectionChange;

    // The change is filed under the default collection's id with an invalid thought id, since it
    // concerns a collection rather than a thought.
    deletedCollectionChange = this.newCollectionChange(DaoService.getDao2(ThoughtCollectionDao.class)
      .getDefaultThoughtCollection().getCollectionId(), SyncChangeType.DELETE_COLLECTION);
    deletedCollectionChange.setChangeValue(this.serializeChange(SyncChangeType.DELETE_COLLECTION,
      mobileCollectionId, "NOT_RELEVANT"));
    // Saved straight through ChangeDao, so, unlike the other changes, it is written whether or not
    // SyncHelper reports the collection as in sync.
    this.changeDao.saveChange(deletedCollectionChange);
  }

  /**
   * Clears the pending changes of the thought from queue, except state changes.
   */
  public void clearPendingChanges() {
    List<Change> pendingChanges;

    pendingChanges = this.changeDao.listChangesAfter(this.thought.getId());
    for (Change change : pendingChanges) {
      // Change types are compared by their numeric value; MODIFIED_STATE changes stay queued and
      // every other listed change is deleted.
      if (change.getChangeType() != SyncChangeType.MODIFIED_STATE.getValue()) {
        this.changeDao.deleteChange(change.getChangeId());
      }
    }
  }

  /**
   * Builds the map of a thought's full snapshot used by NEW_THOUGHT. Scalars are stored as strings
   * and dates as epoch-millisecond text, with "" for a null date. Type-specific fields are added
   * by casting the thought to its task, project or event subclass, so the object must be of the
   * subclass its type value names.
   */
  private Map<String, Object> buildThoughtValues(Thought thought) {
    List<Thought> childThoughts;
    List<Tag> tags;
    Map<String, Object> values;

    values = new HashMap<>();
    values.put(CH_THOUGHT_ID.getKey(), thought.getMobileThoughtId());
    values.put(CH_THOUGHT_TITLE.getKey(), thought.getTitle());
    // Content is Base64 of its UTF-8 bytes, the same encoding fillChange uses for
    // MODIFIED_CONTENT, so both carry content in one form.
    String encodedContent = Base64.getEncoder()
                                  .encodeToString(thought.getContent().getBytes(StandardCharsets.UTF_8));
    values.put(CH_THOUGHT_CONTENT.getKey(), encodedContent);
    values.put(CH_THOUGHT_TYPE.getKey(), String.valueOf(thought.getType()));
    values.put(CH_THOUGHT_SORT_INDEX.getKey(), String.valueOf(thought.getSortIndex()));
    values.put(CH_THOUGHT_CREATE_DATE.getKey(), this.formatDate(thought.getCreatedDate()));
    values.put(CH_THOUGHT_MODIFIED_DATE.getKey(), this.formatDate(thought.getModifiedDate()));
    values.put(CH_THOUGHT_MODIFIED_COUNTER.getKey(), String.valueOf(thought.getModifyCounter()));
    values.put(CH_THOUGHT_VIEW_DATE.getKey(), this.formatDate(thought.getViewDate()));
    values.put(CH_THOUGHT_VIEW_COUNTER.getKey(), String.valueOf(thought.getViewCounter()));
    values.put(CH_THOUGHT_MARKER_BLUE.getKey(), String.valueOf(thought.getMarkerBlueColor()));
    values.put(CH_THOUGHT_MARKER_GREEN.getKey(), String.valueOf(thought.getMarkerGreenColor()));
    values.put(CH_THOUGHT_MARKER_RED.getKey(), String.valueOf(thought.getMarkerRedColor()));
    if (thought.getType() == ThoughtType.TASK.getValue()) {
      ThoughtTask task = (ThoughtTask) thought;
      values.put(CH_TASK_CATEGORY.getKey(), String.valueOf(task.getTaskCategory()));
      values.put(CH_TASK_DURATION_CLOSED.getKey(),
        String.valueOf(task.getDurationInClosed()));
      values.put(CH_TASK_DURATION_PROGRESS.getKey(),
        String.valueOf(task.getDurationInProgress()));
      values.put(CH_TASK_DURATION_OPEN.getKey(),
        String.valueOf(task.getDurationInOpen()));
      values.put(CH_TASK_END_DATE.getKey(), this.formatDate(task.getEndDate()));
      values.put(CH_TASK_ESTIMATION_TYPE.getKey(),
        String.valueOf(task.getEstimationType()));
      values.put(CH_TASK_ESTIMATION_VALUE.getKey(),
        String.valueOf(task.getEstimationValue()));
      values.put(CH_TASK_LAST_STATE_CHANGE_DATE.getKey(),
        this.formatDate(task.getLastStateChange()));
      values.put(CH_TASK_PRIORITY.getKey(), String.valueOf(task.getTaskPriority()));
      values.put(CH_TASK_START_DATE.getKey(), this.formatDate(task.getStartDate()));
      values.put(CH_TASK_STATE.getKey(), String.valueOf(task.getTaskState()));
    }
    if (thought.getType() == ThoughtType.PROJECT.getValue()) {
      ThoughtProject project = (ThoughtProject) thought;
      values.put(CH_PROJECT_CATEGORY.getKey(),
        String.valueOf(project.getProjectCategory()));
      values.put(CH_PROJECT_DURATION_CLOSED.getKey(),
        String.valueOf(project.getDurationInClosed()));
      values.put(CH_PROJECT_DURATION_PROGRESS.getKey(),
        String.valueOf(project.getDurationInProgress()));
      values.put(CH_PROJECT_DURATION_OPEN.getKey(),
        String.valueOf(project.getDurationInOpen()));
      values.put(CH_PROJECT_END_DATE.getKey(), this.formatDate(project.getEndDate()));
      values.put(CH_PROJECT_LAST_STATE_CHANGE_DATE.getKey(), this.formatDate(project.getLastStateChange()));
      values.put(CH_PROJECT_PRIORITY.getKey(), String.valueOf(project.getProjectPriority()));
      values.put(CH_PROJECT_START_DATE.getKey(), this.formatDate(project.getStartDate()));
      values.put(CH_PROJECT_STATE.getKey(), String.valueOf(project.getProjectState()));
    }
    if (thought.getType() == ThoughtType.EVENT.getValue()) {
      ThoughtEvent event = (ThoughtEvent) thought;
      // All-day is sent as "1" or "0".
      values.put(CH_EVENT_ALL_DAY.getKey(), event.isAllDay() ? "1" : "0");
      values.put(CH_EVENT_END_DATE.getKey(), this.formatDate(event.getEndDate()));
      values.put(CH_EVENT_START_DATE.getKey(), this.formatDate(event.getStartDate()));
      values.put(CH_EVENT_LOCATION.getKey(), String.valueOf(event.getLocation()));
    }
    childThoughts = this.thoughtChildDao.listChildThoughts(thought.getId());
    // The child-id list and tag-name list are added only when non-empty, so a missing key means
    // the thought has no children or tags.
    if (childThoughts.size() > 0) {
      List<String> childIds;

      childIds = new ArrayList<>();
      for (Thought child : childThoughts) {
        childIds.add(String.valueOf(child.getMobileThoughtId()));
      }
      values.put(CH_THOUGHT_CHILDREN_IDS.getKey(), childIds);
    }
    tags = tagDao.listChildTags(thought.getId());
    if (tags.size() > 0) {
      List<String> tagNames;

      tagNames = new ArrayList<>();
      for (Tag tag : tags) {
        tagNames.add(tag.getTagName());
      }
      values.put(CH_TAG_NAMES.getKey(), tagNames);
    }

    return values;
  }

  /**
   * The timestamp and UUID are generated on each call, so a reused change gets a new id and date
   * inside its value even though its stored row is updated in place.
   */
  private byte[] serializeChange(SyncChangeType changeType, Object entryValue,
                                 String mobileThoughtId) {
    Map<String, Object> changeMap;
    long timeNow;

    timeNow = (new Date()).getTime();
    changeMap = new HashMap<>();
    changeMap.put(CH_THOUGHT_ID.getKey(), mobileThoughtId);
    changeMap.put(CH_CHANGE_TYPE.getKey(), changeType.name());
    changeMap.put(CH_DATE.getKey(), String.valueOf(timeNow));
    changeMap.put(CH_CHANGE_ID.getKey(), UUID.randomUUID().toString());
    // Each listed type is delegated to fillChange; a type not listed here would produce only the
    // envelope, with no entry value.
    switch (changeType) {
      case TAG_CHANGED:
      case MODIFIED_CONTENT:
      case MODIFIED_COLOR:
      case MODIFIED_STATE:
      case MODIFIED_TITLE:
      case ADD_CHILD:
      case REMOVE_CHILD:
      case NEW_ATTACHMENT:
      case MODIFIED_ATTACHMENT_DESCRIPTION:
      case DELETED_ATTACHMENT:
      case MODIFIED_SPECIAL_VALUE_EAD:
      case MODIFIED_SPECIAL_VALUE_EED:
      case MODIFIED_SPECIAL_VALUE_EL:
      case MODIFIED_SPECIAL_VALUE_ESD:
      case MODIFIED_SPECIAL_VALUE_PC:
      case MODIFIED_SPECIAL_VALUE_PED:
      case MODIFIED_SPECIAL_VALUE_PP:
      case MODIFIED_SPECIAL_VALUE_PS:
      case MODIFIED_SPECIAL_VALUE_PSD:
      case MODIFIED_SPECIAL_VALUE_TC:
      case MODIFIED_SPECIAL_VALUE_TED:
      case MODIFIED_SPECIAL_VALUE_TEV:
      case MODIFIED_SPECIAL_VALUE_TET:
      case MODIFIED_SPECIAL_VALUE_TP:
      case MODIFIED_SPECIAL_VALUE_TS:
      case MODIFIED_SPECIAL_VALUE_TSD:
      case DELETE_COLLECTION:
      case NEW_THOUGHT:
        this.fillChange(changeMap, changeType, entryValue);
        break;
    }

    // Gson writes the map as JSON, and the text is turned into bytes with the platform default
    // charset.
    return (new Gson()).toJson(changeMap).getBytes();
  }

  /**
   * Puts the entry value under the key of its change type. When the value has the wrong Java type,
   * an error is logged and the key is left out, but the caller still saves the change with only
   * its envelope.
   */
  private void fillChange(Map<String, Object> changeMap, SyncChangeType changeType,
                          Object changeValue) {
    switch (changeType) {
      case NEW_THOUGHT:
        // NEW_THOUGHT and NEW_ATTACHMENT values are nested maps and are written as nested JSON
        // objects.
        if (changeValue instanceof Map) {
          changeMap.put(CH_THOUGHT_COMPLETE.getKey(), changeValue);
        } else {
          LogHelper.logError("ERROR: wrong value type", new Exception());
        }
        break;
      case MODIFIED_STATE:
        if (changeValue instanceof String) {
          changeMap.put(CH_THOUGHT_STATE.getKey(), changeValue);
        } else {
          LogHelper.logError("ERROR: wrong value type", new Exception());
        }
        break;
      case MODIFIED_TITLE:
        if (changeValue instanceof String) {
          changeMap.put(CH_THOUGHT_TITLE.getKey(), changeValue);
        } else {
          LogHelper.logError("ERROR: wrong value type", new Exception());
        }
        break;
      case MODIFIED_COLOR:
        // The list must have exactly four entries, in the order recordColorChange adds them; any
        // other length is logged and leaves the colour keys out.
        if ((changeValue instanceof List) && (((List) changeValue).size() == 4)) {
          List<String> stringValues = (List<String>) changeValue;
          changeMap.put(CH_THOUGHT_MARKER_RED.getKey(), stringValues.get(0));
          changeMap.put(CH_THOUGHT_MARKER_GREEN.getKey(), stringValues.get(1));
          changeMap.put(CH_THOUGHT_MARKER_BLUE.getKey(), stringValues.get(2));
          changeMap.put(CH_THOUGHT_MARKER_WEIGHT.getKey(), stringValues.get(3));
        } else {
          LogHelper.logError("ERROR: wrong value type", new Exception());
        }
        break;
      case MODIFIED_CONTENT:
        if (changeValue instanceof String) {
          String content = (String) changeValue;
          // For example, the content "Hi" is stored as "SGk=".
          String encodedContent = Base64.getEncoder()
                                     .encodeToString(content.getBytes(StandardCharsets.UTF_8));
          changeMap.put(CH_THOUGHT_CONTENT.getKey(), encodedContent);
        } else {
          LogHelper.logError("ERROR: wrong value type", new Exception());
        }
        break;
      case MODIFIED_SPECIAL_VALUE_PC:
        if (changeValue instanceof String) {
          changeMap.put(CH_PROJECT_CATEGORY.getKey(), changeValue);
        } else {
          LogHelper.logError("ERROR: wrong value type", new Exception());
        }
        break;
      case MODIFIED_SPECIAL_VALUE_PS:
        if (changeValue instanceof String) {
          changeMap.put(CH_PROJECT_STATE.getKey(), changeValue);
        } else {
          LogHelper.logError("ERROR: wrong value type", new Exception());
        }
        break;
      case MODIFIED_SPECIAL_VALUE_PSD:
        if (changeValue instanceof String) {
          changeMap.put(CH_PROJECT_START_DATE.getKey(), changeValue);
        } else {
          LogHelper.logError("ERROR: wrong value type", new Exception());
        }
        break;
      case MODIFIED_SPECIAL_VALUE_PED:
        if (changeValue instanceof String) {
          changeMap.put(CH_PROJECT_END_DATE.getKey(), changeValue);
        } else {
          LogHelper.logError("ERROR: wrong value type", new Exception());
        }
        break;
      case MODIFIED_SPECIAL_VALUE_PP:
        if (changeValue instanceof String) {
          changeMap.put(CH_PROJECT_PRIORITY.getKey(), changeValue);
        } else {
          LogHelper.logError("ERROR: wrong value type", new Exception());
        }
        break;
      case MODIFIED_SPECIAL_VALUE_TC:
        if (changeValue instanceof String) {
          changeMap.put(CH_TASK_CATEGORY.getKey(), changeValue);
        } else {
          LogHelper.logError("ERROR: wrong value type", new Exception());
        }
        break;
      case MODIFIED_SPECIAL_VALUE_TS:
        if (changeValue instanceof String) {
          changeMap.put(CH_TASK_STATE.getKey(), changeValue);
        } else {
          LogHelper.logError("ERROR: wrong value type", new Exception());
        }
        break;
      case MODIFIED_SPECIAL_VALUE_TSD:
        if (changeValue instanceof String) {
          changeMap.put(CH_TASK_START_DATE.getKey(), changeValue);
        } else {
          LogHelper.logError("ERROR: wrong value type", new Exception());
        }
        break;
      case MODIFIED_SPECIAL_VALUE_TED:
        if (changeValue instanceof String) {
          changeMap.put(CH_TASK_END_DATE.getKey(), changeValue);
        } else {
          LogHelper.logError("ERROR: wrong value type", new Exception());
        }
        break;
      case MODIFIED_SPECIAL_VALUE_TP:
        if (changeValue instanceof String) {
          changeMap.put(CH_TASK_PRIORITY.getKey(), changeValue);
        } else {
          LogHelper.logError("ERROR: wrong value type", new Exception());
        }
        break;
      case MODIFIED_SPECIAL_VALUE_TET:
        if (changeValue instanceof String) {
          changeMap.put(CH_TASK_ESTIMATION_TYPE.getKey(), changeValue);
        } else {
          LogHelper.logError("ERROR: wrong value type", new Exception());
        }
        break;
      case MODIFIED_SPECIAL_VALUE_TEV:
        if (changeValue instanceof String) {
          changeMap.put(CH_TASK_ESTIMATION_VALUE.getKey(), changeValue);
        } else {
          LogHelper.logError("ERROR: wrong value type", new Exception());
        }
        break;
      case MODIFIED_SPECIAL_VALUE_ESD:
        if (changeValue instanceof String) {
          changeMap.put(CH_EVENT_START_DATE.getKey(), changeValue);
        } else {
          LogHelper.logError("ERROR: wrong value type", new Exception());
        }
        break;
      case MODIFIED_SPECIAL_VALUE_EED:
        if (changeValue instanceof String) {
          changeMap.put(CH_EVENT_END_DATE.getKey(), changeValue);
        } else {
          LogHelper.logError("ERROR: wrong value type", new Exception());
        }
        break;
      case MODIFIED_SPECIAL_VALUE_EL:
        if (changeValue instanceof String) {
          changeMap.put(CH_EVENT_LOCATION.getKey(), changeValue);
        } else {
          LogHelper.logError("ERROR: wrong value type", new Exception());
        }
        break;
      case MODIFIED_SPECIAL_VALUE_EAD:
        if (changeValue instanceof String) {
          changeMap.put(CH_EVENT_ALL_DAY.getKey(), changeValue);
        } else {
          LogHelper.logError("ERROR: wrong value type", new Exception());
        }
        break;
      case TAG_CHANGED:
        if (changeValue instanceof List) {
          changeMap.put(CH_TAG_NAMES.getKey(), changeValue);
        } else {
          LogHelper.logError("ERROR: wrong value type", new Exception());
        }
        break;
      case ADD_CHILD:
        if (changeValue instanceof String) {
          changeMap.put(CH_ADD_CHILD_ID.getKey(), changeValue);
        } else {
          LogHelper.logError("ERROR: wrong value type", new Exception());
        }
        break;
      case REMOVE_CHILD:
        if (changeValue instanceof String) {
          changeMap.put(CH_REMOVE_CHILD_ID.getKey(), changeValue);
        } else {
          LogHelper.logError("ERROR: wrong value type", new Exception());
        }
        break;
      case NEW_ATTACHMENT:
        if (changeValue instanceof Map) {
          changeMap.put(CH_ATTACHMENT_COMPLETE.getKey(), changeValue);
        } else {
          LogHelper.logError("ERROR: wrong value type", new Exception());
        }
        break;
      case DELETED_ATTACHMENT:
        if (changeValue instanceof String) {
          changeMap.put(CH_ATTACHMENT_ID.getKey(), changeValue);
        } else {
          LogHelper.logError("ERROR: wrong value type", new Exception());
        }
        break;
      case MODIFIED_ATTACHMENT_DESCRIPTION:
        if (changeValue instanceof Map) {
          changeMap.put(CH_ATTACHMENT_COMPLETE.getKey(), changeValue);
        } else {
          LogHelper.logError("ERROR: wrong value type", new Exception());
        }
        break;
      case DELETE_COLLECTION:
        if (changeValue instanceof String) {
          changeMap.put(CH_COLLECTION_ID.getKey(), changeValue);
        } else {
          LogHelper.logError("ERROR: wrong value type", new Exception());
        }
        break;
    }
  }

  /**
   * Returns the one pending change of this type for the thought, or a new unsaved one when none
   * exists. Reusing it is what keeps single-valued edits from piling up in the queue.
   */
  private Change getOrCreateChange(SyncChangeType changeType) throws ThoughtDataException {
    final List<Change> existingChanges;
    Change resultingChange;

    if (this.thought == null) {
      throw new ThoughtDataException("Thought mus exist to create or reuse change.");
    }

    // A null result from the DAO is treated the same as an empty list.
    existingChanges = this.changeDao.listChangesOfTypeFrom(changeType, this.thought.getId());
    if ((existingChanges == null) || (existingChanges.isEmpty())) {
      resultingChange = this.newChange(this.thought, changeType);
    } else if (existingChanges.size() > 1) {
      // More than one pending change of a reusable type breaks the one-per-type rule, so the call
      // fails instead of choosing one.
      throw new ThoughtDataException("Reuse changes exist multiple times.");
    } else {
      resultingChange = existingChanges.get(0);
    }

    return resultingChange;
  }

  /**
   * Builds an unsaved change for a thought; nothing is written until saveChange.
   */
  private Change newChange(Thought thought, SyncChangeType syncChangeType) {
    Change newChange;
    long timeNow;

    timeNow = (new Date()).getTime();
    newChange = new Change();
    // INVALID_ID marks the change as not yet stored, which makes saveChange insert it instead of
    // updating it.
    newChange.setChangeId(SyncHelper.INVALID_ID);
    newChange.setChangeDate(new Timestamp(timeNow));
    newChange.setThoughtId(thought.getId());
    newChange.setChangeType(syncChangeType.getValue());
    // The collection id is copied from the thought so that saveChange can check whether that
    // collection is in sync.
    newChange.setCollectionId(thought.getCollectionId());

    return newChange;
  }

  /**
   * Like newChange, but not tied to a thought: the thought id is INVALID_ID and the collection is
   * given directly.
   */
  private Change newCollectionChange(long collectionId, SyncChangeType syncChangeType) {
    Change newChange;
    long timeNow;

    timeNow = (new Date()).getTime();
    newChange = new Change();
    newChange.setChangeId(SyncHelper.INVALID_ID);
    newChange.setChangeDate(new Timestamp(timeNow));
    newChange.setThoughtId(SyncHelper.INVALID_ID);
    newChange.setChangeType(syncChangeType.getValue());
    newChange.setCollectionId(collectionId);

    return newChange;
  }
  /**
   * Changes for collections that SyncHelper does not report as in sync are silently dropped,
   * including reused changes, whose edits are then not written back.
   */
  private void saveChange(Change change) {
    if (SyncHelper.isCollectionInSync(change.getCollectionId())) {
      // New changes still carry INVALID_ID and are inserted; changes that came from
      // getOrCreateChange already have a stored id and are updated in place.
      if (change.getChangeId() == SyncHelper.INVALID_ID) {
        this.changeDao.saveChange(change);
      } else {
        this.changeDao.updateChange(change);
      }
    }
  }

  private String formatTimestamp(Timestamp timestamp) {
    if (timestamp != null) {
      return String.valueOf(timestamp.getTime());
    } else {
      return "";
    }
  }

  /**
   * Dates become epoch milliseconds as decimal text, for example new Date(0) gives "0"; a null
   * date gives an empty string, not a missing key.
   */
  private String formatDate(Date date) {
    if (date != null) {
      return String.valueOf(date.getTime());
    } else {
      return "";
    }
  }
}
