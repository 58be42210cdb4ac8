package com.lormebex.data.dao;

import com.ibatis.dao.client.Dao;
import com.lormebex.data.model.AttachmentPart;

import java.util.List;

/**
 * Parts are grouped by filename; the by-name methods act on every part sharing that name.
 */
public interface AttachmentPartDao extends Dao {

	Long saveAttachmentPart(AttachmentPart attachmentPart);
	AttachmentPart getAttachmentPart(long attachmentId);
	List<AttachmentPart> listAttachmentPartsByName(String filename);
	void deleteAttachmentPart(long attachmentId);
	void deleteAttachmentPartsByName(String filename);
	/**
	 * Takes no argument, so it acts on parts of every filename.
	 */
	void clearAttachmentParts();
	long countAttachmentPartsByName(String filename);
}
