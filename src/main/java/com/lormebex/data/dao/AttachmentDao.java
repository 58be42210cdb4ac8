/*
 * iBATIS DAO contract for attachments, resolved at run time through DaoService.getDao2.
 * Attachments are looked up by a long attachment id, by a String externalId, or listed by thought
 * id or collection id. The AttachmentWithoutPayload type has its own getters and listings and is
 * written through saveAttachmentMetadata and updateAttachmentMetadata. Payload data is fetched
 * separately through getAttachmentPayload.
 */
package com.lormebex.data.dao;

import com.ibatis.dao.client.Dao;
import com.lormebex.data.model.Attachment;
import com.lormebex.data.model.AttachmentName;
import com.lormebex.data.model.AttachmentPayload;
import com.lormebex.data.model.AttachmentWithoutPayload;

import java.util.List;

public interface AttachmentDao extends Dao {

	/**
	 * Returns a boxed Long, so a caller that unboxes it must be ready for null.
	 */
	Long saveAttachment(Attachment attachment);
	Attachment getAttachment(long attachmentId);
	Attachment getAttachmentByName(String externalId);
	AttachmentWithoutPayload getAttachmentWithoutPayload(long attachmentId);
	AttachmentWithoutPayload getAttachmentWithoutPayloadByName(String externalId);
	List<Attachment> listAttachments(long thoughtId);
	void updateAttachment(Attachment attachment);
	void deleteAttachment(long attachmentId);
	long countAttachments(long thoughtId);
	long getAttachmentSize(long thoughtId);
	long getPayloadLength(long attachmentId);
	long getPayloadChecksum(long thoughtId);
	List<AttachmentName> listAttachmentNames(long thoughtId);
	AttachmentPayload getAttachmentPayload(long attachmentId);
	List<AttachmentWithoutPayload> listAttachmentsWithoutPayload(long thoughtId);
	/**
	 * Unlike the other listings, this one takes a collection id rather than a thought id.
	 */
	List<AttachmentWithoutPayload> listAttachmentSummaries(long collectionId);
	void saveAttachmentMetadata(AttachmentWithoutPayload attachment);
	void updateAttachmentMetadata(AttachmentWithoutPayload attachment);
}
