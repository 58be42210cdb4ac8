package com.lormebex.data.dao;

import com.ibatis.dao.client.Dao;
import com.lormebex.data.model.sync.Change;
import com.lormebex.data.model.sync.SyncChangeType;

import java.util.List;

/**
 * Changes are looked up by internal id, collection, device, type or thought.
 */
public interface ChangeDao extends Dao {

	Change getChange(long internalChangeId);
	List<Change> listPendingChanges(long collectionId);
	/**
	 * Takes the collection id and the device id as a String.
	 */
	List<Change> listChangesForEntity(long collectionId, String deviceId);
	List<Change> listAllChanges();
	List<Change> listChangesOfType(SyncChangeType changeType, long collectionId);
	List<Change> listChangesAfter(long thoughtId);
	List<Change> listChangesOfTypeFrom(SyncChangeType changeType, long thoughtId);
	void deleteChange(long internalChangeId);
	void deleteAllChanges();
	void deleteChangesBefore(long collectionId);
	/**
	 * Uses the same collection id and String device id as listChangesForEntity.
	 */
	void deleteChangesForEntity(long collectionId, String deviceId);
	long saveChange(Change change);
	void updateChange(Change change);
	long countChanges();
}
