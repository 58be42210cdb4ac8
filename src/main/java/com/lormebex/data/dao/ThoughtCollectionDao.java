/*
 * iBATIS DAO contract for thought collections. Collections can be fetched by long id, by a String
 * external id, or as the default collection, and can be listed, counted, saved, updated and
 * deleted.
 */
package com.lormebex.data.dao;

import com.ibatis.dao.client.Dao;
import com.lormebex.data.model.ThoughtCollection;

import java.util.List;

public interface ThoughtCollectionDao extends Dao {

	List<ThoughtCollection> listThoughtCollections();	
	ThoughtCollection getThoughtCollection(long id);
	ThoughtCollection getThoughtCollectionByName(String externalColId);
	/**
	 * Returns a boxed Long id, so an unboxing caller must be ready for null.
	 */
	Long saveThoughtCollection(ThoughtCollection collection);
	void deleteThoughtCollection(long collectionId);
	void updateThoughtCollection(ThoughtCollection collection);
	int countThoughtCollections();
	ThoughtCollection getDefaultThoughtCollection();
}
