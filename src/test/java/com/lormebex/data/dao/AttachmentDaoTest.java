/*
 * Exercises the attachment DAO against the shared test database. One test stores three attachments
 * on two thoughts of a fresh collection, then checks reads with and without payload, lists,
 * counts, metadata updates and deletion. The other stores parts keyed by a parent id string, then
 * checks listing, counting and deletion. Helpers set each attachment's size to its payload length
 * and mark every part as one of 2.
 */
package com.lormebex.data.dao;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lormebex.data.TestDatabase;
import com.lormebex.data.model.Attachment;
import com.lormebex.data.model.AttachmentPart;
import com.lormebex.data.model.AttachmentWithoutPayload;
import com.lormebex.data.model.Thought;

import java.sql.Timestamp;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class AttachmentDaoTest {

	static {
		// Runs before the instance fields fetch their DAOs, so the database directory and tables
		// are in place first.
		TestDatabase.init();
	}

	private final ThoughtDao thoughtDao = DaoService.getDao2(ThoughtDao.class);
	private final AttachmentDao dao = DaoService.getDao2(AttachmentDao.class);

	@Test
	void storesAttachmentsWithAndWithoutPayload() {
		long col = TestDatabase.newCollection("attachments", false).getCollectionId();
		long thought = thoughtDao.saveThought(new Thought("with files", col));
		long other = thoughtDao.saveThought(new Thought("other", col));
		long letter = dao.saveAttachment(attachment(thought, col, "letter.txt", "ext-letter", new byte[] {1, 2, 3}));
		long photo = dao.saveAttachment(attachment(thought, col, "photo.png", "ext-photo", new byte[] {9, 8}));
		// This attachment belongs to the other thought and has no external id. It counts only in
		// the collection-wide summary, which is why that list has 3 while the thought's lists have
		// 2.
		dao.saveAttachment(attachment(other, col, "notes.txt", null, new byte[] {7}));

		assertArrayEquals(new byte[] {1, 2, 3}, dao.getAttachment(letter).getPayload());
		assertEquals(photo, dao.getAttachmentByName("ext-photo").getAttachmentId());
		AttachmentWithoutPayload summary = dao.getAttachmentWithoutPayload(letter);
		// The payload-free lookup must return the base type, not an Attachment carrying bytes.
		assertFalse(summary instanceof Attachment);
		assertEquals("letter.txt", summary.getFilename());
		assertEquals(letter, dao.getAttachmentWithoutPayloadByName("ext-letter").getAttachmentId());
		assertArrayEquals(new byte[] {9, 8}, dao.getAttachmentPayload(photo).getPayload());
		assertEquals(2, dao.listAttachments(thought).size());
		assertEquals(List.of("letter.txt", "photo.png"), dao.listAttachmentNames(thought).stream()
				.map(n -> n.getFilename()).collect(Collectors.toList()));
		assertEquals(2, dao.listAttachmentsWithoutPayload(thought).size());
		assertEquals(3, dao.listAttachmentSummaries(col).size());
		assertEquals(2, dao.countAttachments(thought));
		assertEquals(2, dao.getAttachmentSize(thought));
		// getPayloadLength(letter) must be 3, the letter's byte count. getPayloadChecksum(thought)
		// must be 5, the same as the two payload lengths 3 and 2 added.
		assertEquals(3, dao.getPayloadLength(letter));
		assertEquals(5, dao.getPayloadChecksum(thought));

		summary.setExternalAttachmentId("ext-renamed");
		// saveAttachmentMetadata changes the external id and updateAttachmentMetadata the
		// description; the lookup by the new external id must then return the new description.
		dao.saveAttachmentMetadata(summary);
		summary.setDescription("a letter");
		dao.updateAttachmentMetadata(summary);
		assertEquals("a letter", dao.getAttachmentByName("ext-renamed").getDescription());
		Attachment full = dao.getAttachment(photo);
		full.setFilename("photo.jpg");
		full.setPayload(new byte[] {4});
		dao.updateAttachment(full);
		assertEquals("photo.jpg", dao.getAttachment(photo).getFilename());
		assertArrayEquals(new byte[] {4}, dao.getAttachment(photo).getPayload());

		dao.deleteAttachment(letter);
		assertNull(dao.getAttachment(letter));
		assertNull(dao.getAttachmentByName("ext-letter"));
		// After deletion the lookups return null and the payload length reads 0 rather than
		// failing.
		assertEquals(0, dao.getPayloadLength(letter));
		assertEquals(1, dao.countAttachments(thought));
	}

	@Test
	void keepsAttachmentPartsByParentId() {
		AttachmentPartDao parts = DaoService.getDao2(AttachmentPartDao.class);
		// Part 2 is saved before part 1, yet the list below must read first then second, so it
		// does not follow save order.
		long second = parts.saveAttachmentPart(part("ext-big", 2, new byte[] {3, 4}));
		long first = parts.saveAttachmentPart(part("ext-big", 1, new byte[] {1, 2}));
		parts.saveAttachmentPart(part("ext-small", 1, new byte[] {5}));

		assertEquals(2, parts.countAttachmentPartsByName("ext-big"));
		assertEquals(List.of(first, second), parts.listAttachmentPartsByName("ext-big").stream()
				.map(AttachmentPart::getAttachmentPartId).collect(Collectors.toList()));
		assertArrayEquals(new byte[] {3, 4}, parts.getAttachmentPart(second).getPartData());
		assertEquals(2, parts.getAttachmentPart(second).getPartOf());
		// An id of -5 matches no part and yields null, and an unknown parent id counts 0.
		assertNull(parts.getAttachmentPart(-5));
		assertEquals(0, parts.countAttachmentPartsByName("ext-unknown"));

		parts.deleteAttachmentPart(first);
		assertEquals(1, parts.countAttachmentPartsByName("ext-big"));
		parts.deleteAttachmentPartsByName("ext-big");
		assertTrue(parts.listAttachmentPartsByName("ext-big").isEmpty());
		assertEquals(1, parts.countAttachmentPartsByName("ext-small"));
		// Clearing also removes the ext-small part, which this call does not name.
		parts.clearAttachmentParts();
		assertEquals(0, parts.countAttachmentPartsByName("ext-small"));
	}

	private static Attachment attachment(long thoughtId, long collectionId, String filename, String externalId,
			byte[] payload) {
		Attachment attachment = new Attachment();
		attachment.setThoughtId(thoughtId);
		attachment.setCollectionId(collectionId);
		attachment.setFilename(filename);
		attachment.setExternalAttachmentId(externalId);
		attachment.setPayload(payload);
		attachment.setSize(payload.length);
		attachment.setAttachedDate(new Timestamp(System.currentTimeMillis()));
		return attachment;
	}

	private static AttachmentPart part(String parentId, long number, byte[] data) {
		AttachmentPart part = new AttachmentPart();
		part.setParentAttachmentId(parentId);
		part.setPartNumber(number);
		// Every part, even the lone ext-small one, is marked as one of 2.
		part.setPartOf(2);
		part.setPartData(data);
		return part;
	}
}
