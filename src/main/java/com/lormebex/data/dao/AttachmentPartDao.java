package com.lormebex.data.dao;

import com.ibatis.dao.client.Dao;
import com.lormebex.data.model.AttachmentPart;

import java.util.List;

/**
 * Parts are grouped by parent attachment id; the by-name methods act on every part sharing it.
 */
public interface AttachmentPartDao extends Dao {

	Long saveAttachmentPart(AttachmentPart attachmentPart);
	AttachmentPart getAttachmentPart(long attachmentId);
	List<AttachmentPart> listAttachmentPartsByName(String parentId);
	void deleteAttachmentPart(long attachmentId);
	void deleteAttachmentPartsByName(String parentId);
	/**
	 * Takes no argument, so it acts on parts of every parent attachment.
	 */
	void clearAttachmentParts();
	long countAttachmentPartsByName(String parentId);
}
