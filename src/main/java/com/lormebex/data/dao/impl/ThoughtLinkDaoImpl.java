/*
 * Stores, looks up and removes directed links between thoughts through named iBATIS SQL map
 * statements, one statement per method. linkThoughts, getThoughtLinkId and unlinkThoughts pass
 * their two ids as a ThoughtLink built by newLink. linkThoughts first asks getThoughtLinkId
 * whether the pair exists, so a repeated call inserts nothing. The list methods and
 * deleteThoughtLinks pass the single thought id straight to their statement.
 */
package com.lormebex.data.dao.impl;

import com.ibatis.dao.client.DaoException;
import com.ibatis.dao.client.DaoManager;
import com.ibatis.dao.client.template.SqlMapDaoTemplate;
import com.lormebex.data.ThoughtDataException;
import com.lormebex.data.dao.ThoughtLinkDao;
import com.lormebex.data.model.Thought;
import com.lormebex.data.model.ThoughtLink;

import java.util.List;

/**
 * Data access for directional thought links, built on iBATIS SQL maps. Every DaoException is
 * rethrown wrapped in a ThoughtDataException.
 */
public class ThoughtLinkDaoImpl extends SqlMapDaoTemplate implements ThoughtLinkDao {

    public ThoughtLinkDaoImpl(DaoManager daoManager) {
        super(daoManager);
    }

    /**
     * Linking is idempotent: an existing link from the thought to the linked thought is kept and
     * nothing is inserted.
     */
    @Override
    public void linkThoughts(long thoughtId, long linkedThoughtId) {
        try {
            // newLink keeps the argument order, so linking 5 to 9 looks only for a 5-to-9 row, and
            // an existing 9-to-5 link still leads to an insert.
            if (getThoughtLinkId(thoughtId, linkedThoughtId) == null) {
                insert("ThoughtLink.insertThoughtLink", newLink(thoughtId, linkedThoughtId));
            }
        } catch (DaoException daoException) {
            throw new ThoughtDataException(daoException);
        }
    }

    /**
     * Returns null when the two thoughts are not linked in this direction.
     */
    @Override
    public Long getThoughtLinkId(long startThoughtId, long endThoughtId) {
        try {
            // iBATIS returns null when no row matches, and linkThoughts relies on that null to
            // decide whether to insert.
            return (Long) queryForObject("ThoughtLink.selectThoughtLinkId", newLink(startThoughtId, endThoughtId));
        } catch (DaoException daoException) {
            throw new ThoughtDataException(daoException);
        }
    }

    @Override
    public void unlinkThoughts(long thoughtId, long linkedThoughtId) {
        try {
            // The link is matched by the same from and to pair that linkThoughts stores.
            delete("ThoughtLink.deleteThoughtLink", newLink(thoughtId, linkedThoughtId));
        } catch (DaoException daoException) {
            throw new ThoughtDataException(daoException);
        }
    }

    /**
     * Removes the links in both directions.
     */
    @Override
    public void deleteThoughtLinks(long thoughtId) {
        try {
            delete("ThoughtLink.deleteThoughtLinksOfThought", thoughtId);
        } catch (DaoException daoException) {
            throw new ThoughtDataException(daoException);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<Thought> listLinkedThoughts(long thoughtId) {
        try {
            // This statement comes from the Thought map, so the result holds thoughts rather than
            // link rows, unlike listThoughtLinks.
            return queryForList("Thought.selectLinkedThoughts", thoughtId);
        } catch (DaoException daoException) {
            throw new ThoughtDataException(daoException);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<ThoughtLink> listThoughtLinks(long thoughtId) {
        try {
            return queryForList("ThoughtLink.selectThoughtLinksFrom", thoughtId);
        } catch (DaoException daoException) {
            throw new ThoughtDataException(daoException);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<Thought> listBacklinkedThoughts(long thoughtId) {
        try {
            // Also a Thought map statement, giving thoughts rather than ThoughtLink rows.
            return queryForList("Thought.selectBacklinkedThoughts", thoughtId);
        } catch (DaoException daoException) {
            throw new ThoughtDataException(daoException);
        }
    }

    /**
     * Shared parameter object for the insert, select and delete statements: fromId is the start of
     * the link and toId its end.
     */
    private ThoughtLink newLink(long fromId, long toId) {
        ThoughtLink link = new ThoughtLink();
        link.setFromId(fromId);
        link.setToId(toId);
        return link;
    }
}
