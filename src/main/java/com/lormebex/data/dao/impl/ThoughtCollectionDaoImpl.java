/*
 * Stores and reads thought collections through the "ThoughtCollection." statements, rethrowing
 * iBATIS DaoException as ThoughtDataException. Besides single-statement create, read, update,
 * delete and count, getDefaultThoughtCollection looks for the collection whose external id is
 * "-1". When there is none, it saves a placeholder with that external id and reads it back, so
 * later calls find the stored row.
 */
package com.lormebex.data.dao.impl;

import com.ibatis.dao.client.DaoException;
import com.ibatis.dao.client.DaoManager;
import com.ibatis.dao.client.template.SqlMapDaoTemplate;
import com.lormebex.data.ThoughtDataException;
import com.lormebex.data.dao.ThoughtCollectionDao;
import com.lormebex.data.model.ThoughtCollection;

import java.util.List;

public class ThoughtCollectionDaoImpl extends SqlMapDaoTemplate implements ThoughtCollectionDao, NameSpaceConstants {

	public ThoughtCollectionDaoImpl(DaoManager daoManager) {
		super(daoManager);
	}

	@Override
	public List<ThoughtCollection> listThoughtCollections() {
		try {
			return queryForList(thoughtCollectionNamespace + "selectAllCollections");
		} catch (DaoException daoEx) {
			throw new ThoughtDataException(daoEx);
		}
	}

	@Override
	public ThoughtCollection getThoughtCollection(long colId) {
		try {
			return (ThoughtCollection) queryForObject(thoughtCollectionNamespace + "selectCollectionById", colId);
		} catch (DaoException daoEx) {
			throw new ThoughtDataException(daoEx);
		}
	}

	@Override
	public ThoughtCollection getThoughtCollectionByName(String externalColId) {
		try {
			// The argument is matched as the external collection id by the
			// "selectCollectionByExternalId" statement.
			return (ThoughtCollection) queryForObject(thoughtCollectionNamespace + "selectCollectionByExternalId",
					externalColId);
		} catch (DaoException daoEx) {
			throw new ThoughtDataException(daoEx);
		}
	}

	@Override
	public Long saveThoughtCollection(ThoughtCollection col) {
		try {
			// The inserted key is cast to Long and returned boxed, so a statement that yields no
			// key gives callers null.
			return (Long) insert(thoughtCollectionNamespace + "insertCollection", col);
		} catch (DaoException daoEx) {
			throw new ThoughtDataException(daoEx);
		}
	}

	@Override
	public void deleteThoughtCollection(long colId) {
		try {
			delete(thoughtCollectionNamespace + "deleteCollectionById", colId);
		} catch (DaoException daoEx) {
			throw new ThoughtDataException(daoEx);
		}
	}

	@Override
	public void updateThoughtCollection(ThoughtCollection col) {
		try {
			update(thoughtCollectionNamespace + "updateCollection", col);
		} catch (DaoException daoEx) {
			throw new ThoughtDataException(daoEx);
		}
	}

	@Override
	public int countThoughtCollections() {
		try {
			// The count is cast to Integer, so the statement's result type has to be Integer for
			// this cast to succeed.
			return (Integer) queryForObject(thoughtCollectionNamespace + "countCollection");
		} catch (DaoException daoEx) {
			throw new ThoughtDataException(daoEx);
		}
	}

	@Override
	public ThoughtCollection getDefaultThoughtCollection() {

		// if missing make an "invalid" collection with Id = -1
		ThoughtCollection col = getThoughtCollectionByName(String.valueOf(-1));

		// The placeholder is built only when the lookup for external id "-1" returns null.
		if (col == null) {
			ThoughtCollection tempCol = new ThoughtCollection();
			// Collection id -1 and the "invalid" strings mark the placeholder, which is flagged as
			// in sync and unlocked.
			tempCol.setCollectionId(-1L);
			tempCol.setColName("invalid");
			tempCol.setColUsername("invalid");
			tempCol.setColPass("invalid");
			tempCol.setExternalColId(String.valueOf(-1));
			tempCol.setInSync(true);
			tempCol.setLocked(false);

			// The id returned here is ignored; the row is read again below, so the caller gets the
			// stored row and not tempCol.
			saveThoughtCollection(tempCol);

			col = getThoughtCollectionByName(String.valueOf(-1));
		}

		return col;

	}

}
