/*
 * Maps attachment operations onto named iBATIS SQL map statements in the Attachment namespace. It
 * uses the insert, queryForObject, queryForList, update and delete methods inherited from
 * SqlMapDaoTemplate, which work through the DaoManager given to the constructor. Every method runs
 * exactly one statement and rethrows a DaoException as a ThoughtDataException, so callers only
 * ever see that one exception type. Each statement has its own result type: full Attachment rows,
 * AttachmentWithoutPayload rows, AttachmentPayload or AttachmentName. Scalar queries come back as
 * Object and are cast to Long before being returned.
 */
package com.lormebex.data.dao.impl;

import com.ibatis.dao.client.DaoException;
import com.ibatis.dao.client.DaoManager;
import com.ibatis.dao.client.template.SqlMapDaoTemplate;
import com.lormebex.data.ThoughtDataException;
import com.lormebex.data.dao.AttachmentDao;
import com.lormebex.data.model.Attachment;
import com.lormebex.data.model.AttachmentName;
import com.lormebex.data.model.AttachmentPayload;
import com.lormebex.data.model.AttachmentWithoutPayload;

import java.util.List;

public class AttachmentDaoImpl extends SqlMapDaoTemplate implements AttachmentDao {

    /**
     * The inherited template methods get their SQL map executor and transaction context through
     * this manager.
     */
    public AttachmentDaoImpl(DaoManager manager) {
        super(manager);
    }

    @Override
    public Long saveAttachment(Attachment attachment) {
        try {
            // insert hands back whatever key insertAttachment produces, cast to Long, so a
            // statement that reports no key yields null instead of an id.
            return (Long) insert("Attachment.insertAttachment", attachment);
        } catch (DaoException e) {
            throw new ThoughtDataException(e);
        }
    }

    @Override
    public Attachment getAttachment(long id) {
        try {
            // queryForObject gives null when no row has this id, so callers must handle a missing
            // attachment.
            return (Attachment) queryForObject("Attachment.selectAttachmentById", id);
        } catch (DaoException e) {
            throw new ThoughtDataException(e);
        }
    }

    @Override
    public Attachment getAttachmentByName(String externalId) {
        try {
            // The String argument is passed to the external-id statement and matched as an
            // external id, and no match gives null.
            return (Attachment) queryForObject("Attachment.selectAttachmentByExternalId", externalId);
        } catch (DaoException e) {
            throw new ThoughtDataException(e);
        }
    }
    
    @Override
    public AttachmentWithoutPayload getAttachmentWithoutPayload(long id) {
        try {
            // This is the payload-free result type looked up by numeric id, and it is null when
            // absent.
            return (AttachmentWithoutPayload) queryForObject("Attachment.selectAttachmentWithoutPayloadById", id);
        } catch (DaoException e) {
            throw new ThoughtDataException(e);
        }
    }

    @Override
    public AttachmentWithoutPayload getAttachmentWithoutPayloadByName(String externalId) {
        try {
            // Same payload-free lookup as above, but keyed by external id.
            return (AttachmentWithoutPayload) queryForObject("Attachment.selectAttachmentWithoutPayloadByExternalId", externalId);
        } catch (DaoException e) {
            throw new ThoughtDataException(e);
        }
    }

    @Override
    public void deleteAttachment(long id) {
        try {
            // The affected-row count returned by delete is discarded, so an id with no row passes
            // without error.
            delete("Attachment.deleteAttachmentById", id);
        } catch (DaoException e) {
            throw new ThoughtDataException(e);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<Attachment> listAttachments(long thoughtId) {
        try {
            // iBATIS returns a raw List, hence the unchecked suppression, and no matching thought
            // gives an empty list rather than null.
            return queryForList("Attachment.selectAttachmentsByThoughtId", thoughtId);
        } catch (DaoException e) {
            throw new ThoughtDataException(e);
        }
    }

    /**
     * A null result is unboxed into the primitive return and throws NullPointerException, which is
     * not converted. getAttachmentSize maps null to zero instead.
     */
    @Override
    public long countAttachments(long thoughtId) {
        try {
            return (Long) queryForObject("Attachment.countAllAttachments", thoughtId);
        } catch (DaoException e) {
            throw new ThoughtDataException(e);
        }
    }

    @Override
    public long getAttachmentSize(long thoughtId) {
        try {
            // no result counts as zero attachments
            long count = 0L;
            // The result is kept as Object so null can be tested before unboxing; for example, a
            // null result leaves count at 0 and 0 is returned.
            Object result = queryForObject("Attachment.countAllAttachmentsByThoughtId", thoughtId);
            if (result != null) {
                // The cast requires the statement's result class to be Long; an Integer result
                // would throw ClassCastException here.
                count = (Long) result;
            }
            return count;
        } catch (DaoException e) {
            throw new ThoughtDataException(e);
        }
    }

    @Override
    public void updateAttachment(Attachment attachment) {
        try {
            // The whole Attachment is written through updateAttachment, and the row count is
            // dropped, so an unknown id changes nothing and raises nothing.
            update("Attachment.updateAttachment", attachment);
        } catch (DaoException e) {
            throw new ThoughtDataException(e);
        }
    }

    @Override
    public long getPayloadLength(long id) {
        try {
            // The conditional turns a null sumFileSize result into 0 and otherwise unboxes the
            // Long; for example, no matching rows gives 0.
            Object result = queryForObject("Attachment.sumFileSize", id);
            return result == null ? 0 : (Long) result;
        } catch (DaoException e) {
            throw new ThoughtDataException(e);
        }
    }

    @Override
    public long getPayloadChecksum(long thoughtId) {
        try {
            // Returns the result of sumFileSizeByThoughtId for the thought, with the same
            // null-to-zero rule as getPayloadLength.
            Object result = queryForObject("Attachment.sumFileSizeByThoughtId", thoughtId);
            return result == null ? 0 : (Long) result;
        } catch (DaoException e) {
            throw new ThoughtDataException(e);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<AttachmentName> listAttachmentNames(long thoughtId) {
        try {
            // Returns one AttachmentName per row of the thought, or an empty list when there are
            // none.
            return queryForList("Attachment.selectAttachmentFileNamesByThoughtId", thoughtId);
        } catch (DaoException e) {
            throw new ThoughtDataException(e);
        }
    }

    @Override
    public AttachmentPayload getAttachmentPayload(long attachmentId) {
        try {
            // Gives null when no payload exists for the attachment id.
            return (AttachmentPayload) queryForObject("Attachment.selectPayloadByAttachmentId", attachmentId);
        } catch (DaoException e) {
            throw new ThoughtDataException(e);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<AttachmentWithoutPayload> listAttachmentsWithoutPayload(long thoughtId) {
        try {
            // Returns the payload-free rows of one thought.
            return queryForList("Attachment.selectAttachmentsByThoughtIdWithoutPayload", thoughtId);
        } catch (DaoException e) {
            throw new ThoughtDataException(e);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<AttachmentWithoutPayload> listAttachmentSummaries(long collectionId) {
        try {
            // The argument is a collection id rather than a thought id, passed to
            // selectAllAttachmentsWithoutPayload.
            return queryForList("Attachment.selectAllAttachmentsWithoutPayload", collectionId);
        } catch (DaoException e) {
            throw new ThoughtDataException(e);
        }
    }

    @Override
    public void saveAttachmentMetadata(AttachmentWithoutPayload attachment) {
        try {
            // Runs updateExternalAttachmentId, so despite "save" it only updates an existing row
            // and never inserts one.
            update("Attachment.updateExternalAttachmentId", attachment);
        } catch (DaoException e) {
            throw new ThoughtDataException(e);
        }        
    }

    @Override
    public void updateAttachmentMetadata(AttachmentWithoutPayload attachment) {
    	try {
    		// Runs updateAttachmentDescription on the same payload-free object that
    		// saveAttachmentMetadata takes, but through a different statement.
    		update("Attachment.updateAttachmentDescription", attachment);
    	} catch (DaoException e) {
    		throw new ThoughtDataException(e);
    	}
    }
}
