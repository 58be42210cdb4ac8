/*
 * iBATIS DAO contract for saved versions of a thought. Listing returns SimpleThoughtVersion
 * summaries for a thought, while a single full ThoughtVersion is fetched by internal id or by
 * date.
 */
package com.lormebex.data.dao;

import com.ibatis.dao.client.Dao;
import com.lormebex.data.model.SimpleThoughtVersion;
import com.lormebex.data.model.ThoughtVersion;

import java.util.List;

public interface ThoughtVersionDao extends Dao {

	/**
	 * Returns a boxed Long, so an unboxing caller must be ready for null.
	 */
	Long saveThoughtVersion(ThoughtVersion thoughtVersion);
	List<SimpleThoughtVersion> listThoughtVersions(long thoughtId);
	ThoughtVersion getThoughtVersion(long internalId);
	/**
	 * The parameter is named thoughtVersionId, while pruneThoughtVersions takes a thought id.
	 */
	void deleteThoughtVersions(long thoughtVersionId);
	void pruneThoughtVersions(long thoughtId);		
	int countAllThoughtVersions();
	int countThoughtVersions(long thoughtId);
	/**
	 * Takes the thought id and a date in milliseconds since the epoch.
	 */
	ThoughtVersion getThoughtVersionAt(long thoughtMasterId, long beforeDate);
}
