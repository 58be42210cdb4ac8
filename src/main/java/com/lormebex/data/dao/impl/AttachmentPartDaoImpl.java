/*
 * Stores and removes AttachmentPart rows through statements in the AttachmentPart namespace,
 * addressing parts either one at a time by numeric id or as a group by a String parent id. Each
 * method runs a single statement and converts a DaoException into a ThoughtDataException. A group
 * can be listed, counted or deleted through the same parent id, and clearAttachmentParts removes
 * parts of every parent at once.
 */
package com.lormebex.data.dao.impl;

import com.ibatis.dao.client.DaoException;
import com.ibatis.dao.client.DaoManager;
import com.ibatis.dao.client.template.SqlMapDaoTemplate;
import com.lormebex.data.ThoughtDataException;
import com.lormebex.data.dao.AttachmentPartDao;
import com.lormebex.data.model.AttachmentPart;

import java.util.List;

public class AttachmentPartDaoImpl extends SqlMapDaoTemplate implements AttachmentPartDao {

    public AttachmentPartDaoImpl(DaoManager manager) {
        super(manager);
    }

    @Override
    public Long saveAttachmentPart(AttachmentPart part) {
        try {
            // Returns the key produced by insertAttachmentPart, cast to Long, which is null if the
            // statement reports none.
            return (Long) insert("AttachmentPart.insertAttachmentPart", part);
        } catch (DaoException e) {
            throw new ThoughtDataException(e);
        }
    }

    @Override
    public AttachmentPart getAttachmentPart(long id) {
        try {
            return (AttachmentPart) queryForObject("AttachmentPart.selectAttachmentPartById", id);
        } catch (DaoException e) {
            throw new ThoughtDataException(e);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<AttachmentPart> listAttachmentPartsByName(String parentId) {
        try {
            // The String is matched as a parent id, so several parts can come back, and an unknown
            // parent gives an empty list.
            return queryForList("AttachmentPart.selectAttachmentPartByParentId", parentId);
        } catch (DaoException e) {
            throw new ThoughtDataException(e);
        }
    }

    @Override
    public void deleteAttachmentPart(long id) {
        try {
            delete("AttachmentPart.deleteAttachmentPartById", id);
        } catch (DaoException e) {
            throw new ThoughtDataException(e);
        }
    }

    @Override
    public void deleteAttachmentPartsByName(String parentId) {
        try {
            // Removes every part under the parent id in one statement rather than looping over the
            // listed parts.
            delete("AttachmentPart.deleteAttachmentPartOfParent", parentId);
        } catch (DaoException e) {
            throw new ThoughtDataException(e);
        }
    }

    @Override
    public long countAttachmentPartsByName(String parentId) {
        try {
            // A null count would be unboxed into the long return and throw a NullPointerException,
            // which the catch does not convert.
            return (Long) queryForObject("AttachmentPart.countAttachmentPartsOfParentId", parentId);
        } catch (DaoException e) {
            throw new ThoughtDataException(e);
        }
    }

    @Override
    public void clearAttachmentParts() {
        try {
            // deleteAll takes no parameter and clears parts for all parents.
            delete("AttachmentPart.deleteAll");
        } catch (DaoException e) {
            throw new ThoughtDataException(e);
        }        
    }
}
